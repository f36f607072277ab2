/*
 * Holds a table structure per ETable; the default EnumMap iterates in ETable declaration order,
 * but setTables can replace it with any map.
 */
package ru.tordenor.clearing.swt.importer.logic.data;

import java.util.EnumMap;
import java.util.Map;

import ru.tordenor.clearing.swt.importer.logic.data.enums.ETable;

public class DBStructureSWT {
	private Map<ETable, TableStructureSWT> tables = new EnumMap<>(ETable.class);

	public Map<ETable, TableStructureSWT> getTables() {
		return tables;
	}

	public void setTables(Map<ETable, TableStructureSWT> tables) {
		this.tables = tables;
	}
}
