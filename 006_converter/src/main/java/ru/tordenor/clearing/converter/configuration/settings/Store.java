package ru.tordenor.clearing.converter.configuration.settings;

/**
 * Where the converter keeps its files, bound from clearing-converter.store.*: uploads go to root-dir/loaded,
 * results to root-dir/processed.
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
