/*
 * Spring component that looks up the SdfGroup for a table by delegating to SdfGroup.groupByTable.
 * It also opens the IMDG session map when it is constructed.
 */
package ru.tordenor.clearing.statement;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.misc.Session;
import ru.tordenor.platform.enumeration.SdfTable;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Component
public class SdfGroupManager {

	private final Imdg<Session> sessImdg;

	@Autowired
	public SdfGroupManager(ImdgProvider imdgProvider) {
		this.sessImdg = imdgProvider.getImdg("Map_Session", Session.class);
	}

	public Optional<SdfGroup> getGroup(SdfTable table) {
		return SdfGroup.groupByTable(table);
	}
}
