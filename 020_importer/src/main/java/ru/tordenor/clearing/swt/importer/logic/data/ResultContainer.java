/*
 * Carries one import task between pipeline stages: its table, source file, a random UUID used in
 * log lines, the last stage status and the raw source bytes.
 */
package ru.tordenor.clearing.swt.importer.logic.data;

import java.io.File;
import java.util.UUID;

import ru.tordenor.clearing.swt.importer.logic.data.enums.ETable;
import ru.tordenor.clearing.swt.importer.logic.data.enums.StageResult;

/**
 * Класс, содержащий все необходимые данные в процессе переноса записей из файла в БД.
 * Используется для сохранения результатов выполнения этапов.
 */
public class ResultContainer {
    private UUID uuid;
	private ETable swtTable;
	private File swtFile;
	private StageResult lastStageStatus;
	private byte[] swtSource;

    /**
     * Protected, so outside the package and subclasses tasks are built through createNewTask.
     */
    protected ResultContainer() {
    }

    /**
     * Sets only table, file and a fresh random UUID; lastStageStatus and swtSource stay null until
     * stages fill them, so Processor treats a new task as not yet final.
     */
    public static ResultContainer createNewTask(ETable swtTable, File swtFile) {
        ResultContainer container = new ResultContainer();

        container.swtTable = swtTable;
        container.swtFile = swtFile;
        container.uuid = UUID.randomUUID();

		return container;
	}

	public ETable getSwtTable() {
		return swtTable;
	}

	public void setSwtTable(ETable swtTable) {
		this.swtTable = swtTable;
	}

	public byte[] getSwtSource() {
		return swtSource;
	}

	public void setSwtSource(byte[] swtSource) {
		this.swtSource = swtSource;
	}

	public File getSwtFile() {
		return swtFile;
	}

	public void setSwtFile(File swtFile) {
		this.swtFile = swtFile;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public StageResult getLastStageStatus() {
		return this.lastStageStatus;
	}

	public void setLastStageStatus(StageResult lastStageRes) {
		this.lastStageStatus = lastStageRes;
	}

}
