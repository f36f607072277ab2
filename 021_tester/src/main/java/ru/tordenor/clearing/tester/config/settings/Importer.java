/*
 * Holds an input directory path and returns it slash-terminated, e.g. "in" becomes "in/".
 */
package ru.tordenor.clearing.tester.config.settings;

public class Importer {

    private String inDir;

    public String getInDir() {
        if (!inDir.endsWith("/")) {
            return inDir + "/";
        }
        return inDir;
    }

    public void setInDir(String inDir) {
        this.inDir = inDir;
    }
}
