/*
 * Contract for a session stage: submit a Task and get its StageResult.
 */
package ru.tordenor.clearing.session.stage;

public interface ISessionStage {
    StageResult<?> submit(Task<?> task);
}
