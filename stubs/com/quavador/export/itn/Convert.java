// Stand-in for the speech SDK's text-normalisation settings (not served): the skills whose vocabulary is converted.
package com.quavador.export.itn;

import java.util.LinkedHashSet;
import java.util.Set;

public class Convert {
    private static final Convert INSTANCE = new Convert();

    private final Advanced advanced = new Advanced();

    public static Convert getInstance() { return INSTANCE; }

    public Advanced getAdvanced() { return advanced; }

    public static class Advanced {
        private final Set<String> skillIds = new LinkedHashSet<>();

        public void addSkillId(String skillId) { skillIds.add(skillId); }

        public Set<String> getSkillIds() { return skillIds; }
    }
}
