package ru.tordenor.clearing.converter.service.components;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one conversion: the converted file, or the errors that stopped it.
 */
public class WorkResult {
    private File result;
    private final List<String> errors = new ArrayList<>();

    public File getResult() {
        return result;
    }

    public void setResult(File result) {
        this.result = result;
    }

    public List<String> getErrors() {
        return errors;
    }
}
