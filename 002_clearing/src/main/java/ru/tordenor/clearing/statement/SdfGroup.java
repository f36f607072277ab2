/*
 * Maps SDF tables to named groups of tables that must be processed together; groupByTable returns
 * the first constant whose name does not start with "session" and whose group contains the table.
 */
package ru.tordenor.clearing.statement;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import ru.tordenor.platform.enumeration.SdfTable;

public enum SdfGroup {

	;
	private final Collection<SdfTable> group;

	SdfGroup(SdfTable... group) {
		this.group = List.of(group);
	}

	public Collection<SdfTable> getGroup() {
		return group;
	}

	public static Optional<SdfGroup> groupByTable(SdfTable t) {
		return Arrays.stream(values())
				.filter(g -> !g.name().startsWith("session"))
				.filter(g -> g.getGroup().contains(t))
				.findFirst();
	}
}
