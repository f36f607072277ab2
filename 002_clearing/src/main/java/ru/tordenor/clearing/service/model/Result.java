/*
 * Mutable holder for the outcome of one processing run: the collected account request parts, a
 * child generation id, a file name and two flags. It has no logic of its own; callers fill it and
 * read it back through the accessors.
 */
package ru.tordenor.clearing.service.model;

import java.util.ArrayList;
import java.util.List;

import ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01.AccountSdfRequestPart;

public class Result {

    /**
     * Starts as an empty mutable list, so callers can add to it before any setter runs. The setter
     * replaces the reference instead of copying the list.
     */
    private List<AccountSdfRequestPart> accountRequests = new ArrayList<>();

    private Long childGenerationId;

    private String fileName;

    /**
     * Like sessionWasStarted, this flag starts false until a caller sets it.
     */
    private boolean anyHasError;

    private boolean sessionWasStarted = false;

    public List<AccountSdfRequestPart> getAccountRequests() {
        return accountRequests;
    }

    public void setAccountRequests(List<AccountSdfRequestPart> accountRequests) {
        this.accountRequests = accountRequests;
    }

    public Long getChildGenerationId() {
        return childGenerationId;
    }

    public void setChildGenerationId(Long generationId) {
        childGenerationId = generationId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isAnyHasError() {
        return anyHasError;
    }

    public void setAnyHasError(boolean anyHasError) {
        this.anyHasError = anyHasError;
    }

    public boolean isSessionWasStarted() {
        return sessionWasStarted;
    }

    public void setSessionWasStarted(boolean sessionWasStarted) {
        this.sessionWasStarted = sessionWasStarted;
    }
}
