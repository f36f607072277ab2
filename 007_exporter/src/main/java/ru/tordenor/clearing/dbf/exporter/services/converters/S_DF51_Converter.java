/*
 * Converts an SDf51 entity into a two-column DBF row: a 10-character number and a 13-digit numeric
 * datetime. The datetime string is parsed to a Long before writing, and the currency is always the
 * fixed rouble code.
 */
package ru.tordenor.clearing.dbf.exporter.services.converters;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;

import java.time.format.DateTimeFormatter;
import java.util.LinkedList;
import java.util.List;

import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.sdf.SDf51;

@Service
public class S_DF51_Converter extends DFConverter<SDf51> {

	public S_DF51_Converter() {
		super(SDf51.class);
	}

	@Override
	public Object[] toObjectArray(SDf51 entity) {
		List<Object> values = new LinkedList<>();
		values.add(typeMatch(entity.getNumber()));
		// The datetime arrives as a string and is parsed to Long for the NUMERIC column. For
		// example, "123" becomes 123. A null value stays null, and non-digit text throws
		// NumberFormatException.
		values.add(typeMatch(convertStrToLong(entity.getDatetime())));
		return values.toArray(Object[]::new);
	}

	@Override
	public DBFField[] getDBFHeaders() {
		List<DBFField> dbfFields = new LinkedList<>();
		dbfFields.add(new DBFField("NUMBER", DBFDataType.CHARACTER, 10));
		// The width of 13 limits the parsed Long to 13 characters of digits.
		dbfFields.add(new DBFField("DATETIME", DBFDataType.NUMERIC, 13));
		return dbfFields.toArray(DBFField[]::new);
	}

	@Override
	public String getCurrency(SDf51 entity) {
		// The entity has no currency column, so the shared constant is returned.
		return ruCurrency;
	}

	private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	private static final DateTimeFormatter DATE_TIME_FMT = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
}
