/*
 * Holds an output directory path and returns it with a trailing slash, e.g. "out" becomes "out/".
 */
package ru.tordenor.clearing.tester.config.settings;

public class Exporter {
    private String outDir;

    public String getOutDir() {
        if (!outDir.endsWith("/")) {
            return outDir + "/";
        }
        return outDir;
    }

    public void setOutDir(String outDir) {
        this.outDir = outDir;
    }
}
