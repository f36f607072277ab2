/*
 * Carries one export task's state through the Processor's stages: createNewTask makes it with a
 * table and a fresh uuid, and stages then fill it through setters. Processor records each stage
 * outcome in lastStageResult. FilenameTemplate reads the table, registration time, member code,
 * group id and source name to build the output file name. Every field other than table and uuid
 * starts as null.
 */
package ru.tordenor.clearing.dbf.exporter.logic.data;

import java.io.File;
import java.time.LocalDateTime;
import java.util.UUID;

import ru.tordenor.clearing.dbf.exporter.logic.data.enums.StageResult;
import ru.tordenor.clearing.dbf.exporter.logic.data.enums.Table;

public class ResultContainer {
    private String sourceName;
    private UUID uuid;
    private Table tableForExport;
    private File fileForExport;
    private Long groupId;
    private StageResult lastStageResult;
    private LocalDateTime registrationDateTime;
    private String memberCode;

    /**
     * Protected, so code outside this package and its subclasses makes tasks through
     * createNewTask, which always sets a uuid.
     */
    protected ResultContainer() {
    }

    /**
     * Each call returns a new container with a random version 4 UUID, which tags the task's log
     * lines in Processor; tableForExport is not checked for null.
     */
    public static ResultContainer createNewTask(Table tableForExport) {
        var container = new ResultContainer();
        container.tableForExport = tableForExport;
        container.uuid = UUID.randomUUID();
        return container;
    }

    public Table getTableForExport() {
        return tableForExport;
    }

    public void setTableForExport(Table tableForExport) {
        this.tableForExport = tableForExport;
    }

    public File getFileForExport() {
        return fileForExport;
    }

    public void setFileForExport(File fileForExport) {
        this.fileForExport = fileForExport;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }


    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public StageResult getLastStageResult() {
        return lastStageResult;
    }

    public void setLastStageResult(StageResult lastStageResult) {
        this.lastStageResult = lastStageResult;
    }

    public LocalDateTime getRegistrationDateTime() {
        return registrationDateTime;
    }

    public void setRegistrationDateTime(LocalDateTime registrationDateTime) {
        this.registrationDateTime = registrationDateTime;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }
}
