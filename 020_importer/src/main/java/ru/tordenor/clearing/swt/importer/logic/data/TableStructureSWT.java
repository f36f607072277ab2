/*
 * Maps column names to column structures for one table, with an exact-key map and a
 * case-insensitive lookup.
 */
package ru.tordenor.clearing.swt.importer.logic.data;

import java.util.HashMap;
import java.util.Map;

public class TableStructureSWT {
	private Map<String, ColumnStructureSWT> columns = new HashMap<>();

	public Map<String, ColumnStructureSWT> getColumns() {
		return columns;
	}

	public void setColumns(Map<String, ColumnStructureSWT> columns) {
		this.columns = columns;
	}

	/**
	 * Linear scan returning the first key equal ignoring case, or null when none matches or
	 * columnName is null; if keys differ only in case, HashMap iteration order decides which one
	 * is returned.
	 */
	public ColumnStructureSWT getIgnoreCase(String columnName) {
		for (Map.Entry<String, ColumnStructureSWT> entry : columns.entrySet()) {
			String currColumnName = entry.getKey();
			if (currColumnName.equalsIgnoreCase(columnName)) {
				return entry.getValue();
			}
		}

		return null;
	}
}
