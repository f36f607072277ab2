/*
 * Converts an SDf05 entity into a four-column DBF row made up of a 2-digit numeric type, a DATE
 * column and two short text columns. The currency is always the fixed rouble code.
 */
package ru.tordenor.clearing.dbf.exporter.services.converters;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.sdf.SDf05;

@Service
public class S_DF05_Converter extends DFConverter<SDf05> {

	public S_DF05_Converter() {
		super(SDf05.class);
	}

	@Override
	public Object[] toObjectArray(SDf05 entity) {
		List<Object> values = new LinkedList<>();
		values.add(typeMatch(entity.getTp()));
		// If dt is a LocalDate, typeMatch turns it into a java.sql.Date, the form expected by the
		// DATE field declared for DT.
		values.add(typeMatch(entity.getDt()));
		values.add(typeMatch(entity.getTm()));
		values.add(typeMatch(entity.getPr()));
		return values.toArray(Object[]::new);
	}

	@Override
	public DBFField[] getDBFHeaders() {
		List<DBFField> dbfFields = new LinkedList<>();
		Date date = new Date();
		dbfFields.add(new DBFField("TP", DBFDataType.NUMERIC, 2));
		// DATE fields take no explicit length, unlike the other three columns.
		dbfFields.add(new DBFField("DT", DBFDataType.DATE));
		dbfFields.add(new DBFField("TM", DBFDataType.CHARACTER, 8));
		dbfFields.add(new DBFField("PR", DBFDataType.CHARACTER, 1));
		return dbfFields.toArray(DBFField[]::new);
	}

	@Override
	public String getCurrency(SDf05 entity) {
		// The entity has no currency column, so the shared constant is returned.
		return ruCurrency;
	}
}
