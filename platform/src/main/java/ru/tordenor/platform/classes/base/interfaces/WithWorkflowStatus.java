package ru.tordenor.platform.classes.base.interfaces;

/**
 * An object that carries a workflow status key (see Status / WorkflowStatus keys).
 */
public interface WithWorkflowStatus {
    String getWorkflowStatus();
}
