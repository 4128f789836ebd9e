// Stand-in for the speech SDK's cloud vocabulary (not served): a named word list and how to apply it.
package com.quavador.export;

import java.util.ArrayList;
import java.util.List;

public class Vocab {
    private final Builder b;

    private Vocab(Builder b) { this.b = b; }

    public String getAction() { return b.action; }

    public String getName() { return b.name; }

    public boolean isUseSegment() { return b.useSegment; }

    public List<String> getContents() { return b.contents; }

    public static class Builder {
        String action, name;
        boolean useSegment;
        final List<String> contents = new ArrayList<>();

        public Builder setAction(String v) { action = v; return this; }

        public Builder setName(String v) { name = v; return this; }

        public Builder setUseSegment(boolean v) { useSegment = v; return this; }

        public Builder addContent(String v) { contents.add(v); return this; }

        public Vocab build() { return new Vocab(this); }
    }
}
