/*
 * Converts an SDf53 entity into a seven-column DBF row of account, deal, date, status and result
 * fields. The date is kept as 8-character text and the status as a single-digit numeric value. The
 * currency is always the fixed rouble code.
 */
package ru.tordenor.clearing.dbf.exporter.services.converters;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;

import java.util.LinkedList;
import java.util.List;

import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.sdf.SDf53;

@Service
public class S_DF53_Converter extends DFConverter<SDf53> {

	public S_DF53_Converter() {
		super(SDf53.class);
	}

	/**
	 * The order must match getDBFHeaders index for index. Note that ACC_TYPE comes last, after
	 * RESULT, not next to ACC_NAME.
	 */
	@Override
	public Object[] toObjectArray(SDf53 entity) {
		List<Object> values = new LinkedList<>();
		values.add(typeMatch(entity.getAccount()));
		values.add(typeMatch(entity.getAccName()));
		values.add(typeMatch(entity.getDeal()));
		values.add(typeMatch(entity.getDate()));
		values.add(typeMatch(entity.getStatus()));
		values.add(typeMatch(entity.getResult()));
		values.add(typeMatch(entity.getAccType()));
		return values.toArray(Object[]::new);
	}

	@Override
	public DBFField[] getDBFHeaders() {
		List<DBFField> dbfFields = new LinkedList<>();
		dbfFields.add(new DBFField("ACCOUNT", DBFDataType.CHARACTER, 25));
		dbfFields.add(new DBFField("ACC_NAME", DBFDataType.CHARACTER, 30));
		dbfFields.add(new DBFField("DEAL", DBFDataType.CHARACTER, 4));
		dbfFields.add(new DBFField("DATE", DBFDataType.CHARACTER, 8));
		// STATUS is numeric with width 1 and no decimals, so it holds one digit from 0 to 9.
		dbfFields.add(new DBFField("STATUS", DBFDataType.NUMERIC, 1, 0));
		dbfFields.add(new DBFField("RESULT", DBFDataType.CHARACTER, 10));
		dbfFields.add(new DBFField("ACC_TYPE", DBFDataType.CHARACTER, 3));
		return dbfFields.toArray(DBFField[]::new);
	}

	@Override
	public String getCurrency(SDf53 entity) {
		// The entity has no currency column, so the shared constant is returned.
		return ruCurrency;
	}
}
