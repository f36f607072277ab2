/*
 * Pairs a TaskType with a typed payload; both are set once in the constructor and have no setters.
 */
package ru.tordenor.clearing.session.stage;

public class Task<T> {

    private TaskType taskType;
    private T data;

    public Task(TaskType taskType, T data) {
        this.taskType = taskType;
        this.data = data;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public T getData() {
        return data;
    }
}
