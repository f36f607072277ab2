/*
 * Carries a file comparison outcome. The no-argument constructor means the files are equal, and
 * the list constructor means they differ and keeps the given errors.
 */
package ru.tordenor.clearing.tester.models;

import java.util.List;

public class CheckerResponse {

    private boolean isFilesEqual;

    private List<String> errors;

    public CheckerResponse(List<String> errors) {
        this.isFilesEqual = false;
        this.errors = errors;
    }
    
    /**
     * The error list stays null here, so read isFilesEqual before getErrors.
     */
    public CheckerResponse() {
        this.isFilesEqual = true;
    }

    public boolean isFilesEqual() {
        return isFilesEqual;
    }

    public void setFilesEqual(boolean filesEqual) {
        isFilesEqual = filesEqual;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }
}
