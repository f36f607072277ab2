/*
 * Carries one DBF file through the processing stages: its matched table type, the file, a random
 * UUID that tags log lines, the raw bytes and the last stage status. createNewTask fills in the
 * type, file and UUID. The bytes and the status start null and are set later through setters.
 */
package ru.tordenor.clearing.dbf.importer.logic.data;

import java.io.File;
import java.util.UUID;

import ru.tordenor.clearing.dbf.importer.logic.data.enums.ETable;
import ru.tordenor.clearing.dbf.importer.logic.data.enums.StageResult;

/**
 * Контейнер с основной инфой по получаемому файлу
 */
public class ResultContainer {

	private UUID uuid;
	private ETable dbfTable;
	private File dbfFile;
	/**
	 * Null before the first stage runs; Processor treats null as a non-final status, so the first
	 * stage is never skipped.
	 */
	private StageResult lastStageStatus;

	/**
	 * The getter returns this same array, not a copy, so a change made by one stage is seen by the
	 * stages after it.
	 */
	private byte[] dbfSource;

	/**
	 * Protected, so code outside the package and subclasses must use createNewTask and get a UUID.
	 */
	protected ResultContainer() {}

	public static ResultContainer createNewTask(ETable dbfTable, File dbfFile) {
		ResultContainer container = new ResultContainer();
		container.dbfTable = dbfTable;
		container.dbfFile = dbfFile;
		container.uuid = UUID.randomUUID();
		return container;
	}

	public ETable getDbfTable() {
		return dbfTable;
	}

	public void setDbfTable(ETable dbfTable) {
		this.dbfTable = dbfTable;
	}

	public byte[] getDbfSource() {
		return dbfSource;
	}

	public void setDbfSource(byte[] dbfSource) {
		this.dbfSource = dbfSource;
	}

	public File getDbfFile() {
		return dbfFile;
	}

	public void setDbfFile(File dbfFile) {
		this.dbfFile = dbfFile;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public StageResult getLastStageStatus() {
		return lastStageStatus;
	}

	public void setLastStageStatus(StageResult lastStageRes) {
		this.lastStageStatus = lastStageRes;
	}
}
