package ru.tordenor.clearing.tester.config.settings;

/**
 * Bound from clearing-tester.store.*: the root of the input tree (input, expected) and of the created output and results.
 */
public class Store {

    private String rootDir;

    public String getRootDir() {
        return rootDir;
    }

    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }
}
