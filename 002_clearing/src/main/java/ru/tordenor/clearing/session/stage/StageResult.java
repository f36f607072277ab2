/*
 * Carries a stage's outcome: a success flag, an EnumMessage error for failures, and an optional
 * typed payload. The constructor sets only the flag and the error, so the payload stays null until
 * setStageResult is called.
 */
package ru.tordenor.clearing.session.stage;

import ru.tordenor.platform.utils.enumeration.EnumMessage;

public class StageResult<T> {

    EnumMessage error;
    boolean success;
    T stageResult;

    public StageResult(EnumMessage error, boolean success) {
        this.error = error;
        this.success = success;
    }

    public EnumMessage getError() {
        return error;
    }

    public void setError(EnumMessage error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getStageResult() {
        return stageResult;
    }

    public void setStageResult(T stageResult) {
        this.stageResult = stageResult;
    }
}
