// Stand-in for the speech SDK's local grammar compiler (not served): "builds" a grammar text into the output file
// (the text itself, as no compiler exists) and reports the file as the network the local ASR loads.
package com.quavador.export.engines;

import com.quavador.AIError;
import com.quavador.export.listeners.AILocalGrammarListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class AILocalGrammarEngine {
    private AILocalGrammarListener listener;
    private String res;
    private String outputPath;

    public static AILocalGrammarEngine createInstance() {
        return new AILocalGrammarEngine();
    }

    public void setRes(String res) {
        this.res = res;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void init(AILocalGrammarListener listener) {
        this.listener = listener;
        listener.onInit(0);
    }

    public void buildGrammar(String grammar) {
        AILocalGrammarListener l = listener;
        if (l == null) return;
        if (grammar == null || outputPath == null) {
            l.onError(new AIError(70500, "no grammar or output path"));
            return;
        }
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            out.write(grammar.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            l.onError(new AIError(70500, "cannot write " + outputPath));
            return;
        }
        l.onBuildCompleted(outputPath);
    }

    public void destroy() {
        listener = null;
    }
}
