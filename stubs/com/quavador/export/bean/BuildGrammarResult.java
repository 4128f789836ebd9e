// Stand-in for the speech SDK's grammar-build result (not served).
package com.quavador.export.bean;

public class BuildGrammarResult {
    public String path;
    public boolean success;
}
