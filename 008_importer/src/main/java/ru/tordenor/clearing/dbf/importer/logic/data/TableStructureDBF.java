/*
 * Maps column names to their column structures and adds a case-insensitive lookup beside exact-key
 * map access.
 */
package ru.tordenor.clearing.dbf.importer.logic.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Модель структуры таблицы DBF-файла
 *
 * columns - список колонок таблицы
 */
public class TableStructureDBF {
	private Map<String, ColumnStructureDBF> columns = new HashMap<>();

	public Map<String, ColumnStructureDBF> getColumns() {
		return columns;
	}

	public void setColumns(Map<String, ColumnStructureDBF> columns) {
		this.columns = columns;
	}

	/**
	 * Scans every entry in turn; if keys differ only by case, the one HashMap iterates first wins.
	 * A null or unmatched name returns null.
	 */
	public ColumnStructureDBF getIgnoreCase(String columnName) {
		for (final Map.Entry<String, ColumnStructureDBF> entry : columns.entrySet()) {
			String currColumnName = entry.getKey();
			if (currColumnName.equalsIgnoreCase(columnName)) {
				return entry.getValue();
			}
		}
		return null;
	}
}
