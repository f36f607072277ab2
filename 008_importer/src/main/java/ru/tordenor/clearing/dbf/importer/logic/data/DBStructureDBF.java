package ru.tordenor.clearing.dbf.importer.logic.data;

import java.util.EnumMap;
import java.util.Map;

import ru.tordenor.clearing.dbf.importer.logic.data.enums.ETable;

/**
 * Модель структуры данных DBF-файла
 *
 * tables - структуры таблиц по типам файлов
 */
public class DBStructureDBF {
	/**
	 * EnumMap keeps entries in ETable declaration order and rejects null keys.
	 */
	private Map<ETable, TableStructureDBF> tables = new EnumMap<>(ETable.class);

	public Map<ETable, TableStructureDBF> getTables() {
		return tables;
	}

	public void setTables(Map<ETable, TableStructureDBF> tables) {
		this.tables = tables;
	}
}
