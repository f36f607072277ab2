/*
 * Converts an SDf07 entity into a 14-column DBF row that mixes character and numeric fields. INN
 * and BIC are forced into strings first, and the row's currency is taken from pay_val.
 */
package ru.tordenor.clearing.dbf.exporter.services.converters;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;

import java.util.LinkedList;
import java.util.List;

import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.sdf.SDf07;

@Service
public class S_DF07_Converter extends DFConverter<SDf07> {

	public S_DF07_Converter() {
		super(SDf07.class);
	}

	/**
	 * The order must match getDBFHeaders index for index. INN and BIC pass through anyAsString
	 * before typeMatch because their columns are CHARACTER.
	 */
	@Override
	public Object[] toObjectArray(SDf07 entity) {
		List<Object> values = new LinkedList<>();
		values.add(typeMatch(entity.getAccount()));
		values.add(typeMatch(entity.getSum()));
		values.add(typeMatch(entity.getMarket()));
		values.add(typeMatch(entity.getType()));
		values.add(typeMatch(entity.getDeal()));
		values.add(typeMatch(entity.getClientN()));
		values.add(typeMatch(anyAsString(entity.getInn())));
		values.add(typeMatch(anyAsString(entity.getBic())));
		values.add(typeMatch(entity.getSpec()));
		values.add(typeMatch(entity.getNumber()));
		values.add(typeMatch(entity.getResult()));
		values.add(typeMatch(entity.getDoc_Num()));
		values.add(typeMatch(entity.getDoc_Date()));
		values.add(typeMatch(entity.getPay_val()));
		return values.toArray(Object[]::new);
	}

	/**
	 * Null stays null, strings pass through, and any other value becomes its String.valueOf text.
	 * For example, a numeric INN of 7701234567 becomes "7701234567", which fits the 12-character
	 * INN column.
	 */
	String anyAsString(Object value) {
		if (value == null) {
			return null;
		} else if (value instanceof String) {
			return (String) value;
		} else {
			return String.valueOf(value);
		}
	}

	@Override
	public DBFField[] getDBFHeaders() {
		List<DBFField> dbfFields = new LinkedList<>();
		dbfFields.add(new DBFField("ACCOUNT", DBFDataType.CHARACTER, 20));
		// SUM is numeric with width 20 and 2 decimal places. NUMBER (width 10) and RESULT (width
		// 1) are whole-number numeric columns.
		dbfFields.add(new DBFField("SUM", DBFDataType.NUMERIC, 20, 2));
		dbfFields.add(new DBFField("MARKET", DBFDataType.CHARACTER, 1));
		dbfFields.add(new DBFField("TYPE", DBFDataType.CHARACTER, 2));
		dbfFields.add(new DBFField("DEAL", DBFDataType.CHARACTER, 10));
		dbfFields.add(new DBFField("CLIENTN", DBFDataType.CHARACTER, 254));
		dbfFields.add(new DBFField("INN", DBFDataType.CHARACTER, 12));
		dbfFields.add(new DBFField("BIC", DBFDataType.CHARACTER, 9));
		dbfFields.add(new DBFField("SPEC", DBFDataType.CHARACTER, 254));
		dbfFields.add(new DBFField("NUMBER", DBFDataType.NUMERIC, 10));
		dbfFields.add(new DBFField("RESULT", DBFDataType.NUMERIC, 1));
		// DOC_DATE is stored as 8-character text, not as a DATE field.
		dbfFields.add(new DBFField("DOC_NUM", DBFDataType.CHARACTER, 3));
		dbfFields.add(new DBFField("DOC_DATE", DBFDataType.CHARACTER, 8));
		dbfFields.add(new DBFField("PAY_VAL", DBFDataType.CHARACTER, 12));
		return dbfFields.toArray(DBFField[]::new);
	}

	@Override
	public String getCurrency(SDf07 entity) {
		// The currency is the PAY_VAL column's value, so it can vary from row to row.
		return entity.getPay_val();
	}


}
