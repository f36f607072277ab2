/*
 * Mutable state for one pipeline run: a fixed list of input directories with a single iterator
 * over it, the files queued for import, the directory currently used for saving, and session
 * flags. Stages take this object in run, so state one writes is visible to any other stage given
 * the same instance.
 */
package ru.tordenor.clearing.tester.models;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PipelineContext {
    private final List<File> allDirsOfContext;
    private final Iterator<File> inputDirectoryIterator;
    private List<File> filesForSentToImport = new ArrayList<>();
    private File currentDirForSaving;
    private boolean isSessionStarted = false;
    private String sessionId;

    public PipelineContext(List<File> allDirsOfContext) {
        this.allDirsOfContext = allDirsOfContext;
        // Created once and returned by the getter on every call, so advancing it anywhere moves
        // the shared position. The list is not copied and must not be structurally changed while
        // iterating.
        this.inputDirectoryIterator = allDirsOfContext.listIterator();
    }

    public List<File> getAllDirsOfContext() {
        // Returns an unmodifiable snapshot; List.copyOf throws NullPointerException if the list
        // holds a null entry.
        return List.copyOf(allDirsOfContext);
    }

    public Iterator<File> getInputDirectoryIterator() {
        return inputDirectoryIterator;
    }

    public File getCurrentDirForSaving() {
        return currentDirForSaving;
    }

    public void setCurrentDirForSaving(File currentDirForSaving) {
        this.currentDirForSaving = currentDirForSaving;
    }

    /**
     * Returns the live list, so callers adding to it change the context directly.
     */
    public List<File> getSentToImportFiles() {
        return filesForSentToImport;
    }

    public void setSentToImportFiles(List<File> filesForSentToImport) {
        this.filesForSentToImport = filesForSentToImport;
    }

    public void addSentToImportFile(File file) {
        this.filesForSentToImport.add(file);
    }

    public boolean isSessionStarted() {
        return isSessionStarted;
    }

    public void setSessionStarted(boolean sessionStarted) {
        isSessionStarted = sessionStarted;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
