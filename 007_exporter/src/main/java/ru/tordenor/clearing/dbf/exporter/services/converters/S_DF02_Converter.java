/*
 * Converts an SDf02 entity into a 13-column DBF row in which every field is character data. The
 * row's currency is read from the entity's own currency code.
 */
package ru.tordenor.clearing.dbf.exporter.services.converters;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;

import java.util.LinkedList;
import java.util.List;

import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.sdf.SDf02;

@Service
public class S_DF02_Converter extends DFConverter<SDf02> {

	public S_DF02_Converter() {
		super(SDf02.class);
	}

	/**
	 * Values are added in the same order as getDBFHeaders, because each value is written into the
	 * field at the same index. Reordering one list without the other shifts data into the wrong
	 * columns.
	 */
	@Override
	public Object[] toObjectArray(SDf02 entity) {
		List<Object> values = new LinkedList<>();
		values.add(typeMatch(entity.getCurr_code()));
		values.add(typeMatch(entity.getAccount()));
		values.add(typeMatch(entity.getRemainder()));
		values.add(typeMatch(entity.getDeal()));
		values.add(typeMatch(entity.getAcc_code()));
		values.add(typeMatch(entity.getDat()));
		values.add(typeMatch(entity.getMarket()));
		values.add(typeMatch(entity.getAcc_name()));
		values.add(typeMatch(entity.getAcc_type()));
		values.add(typeMatch(entity.getSumengage()));
		values.add(typeMatch(entity.getSumunblock()));
		values.add(typeMatch(entity.getFile_type()));
		values.add(typeMatch(entity.getResult()));
		return values.toArray(Object[]::new);
	}

	/**
	 * Every column is CHARACTER with a fixed width. For example, ACCOUNT holds up to 35 characters
	 * and MARKET only 1. The amount columns REMAINDER, SUMENGAGE and SUMUNBLOCK are stored as
	 * 22-character text, not as numbers.
	 */
	@Override
	public DBFField[] getDBFHeaders() {
		List<DBFField> dbfFields = new LinkedList<>();
		dbfFields.add(new DBFField("CURR_CODE", DBFDataType.CHARACTER, 12));
		dbfFields.add(new DBFField("ACCOUNT", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("REMAINDER", DBFDataType.CHARACTER, 22));
		dbfFields.add(new DBFField("DEAL", DBFDataType.CHARACTER, 10));
		dbfFields.add(new DBFField("ACC_CODE", DBFDataType.CHARACTER, 5));
		dbfFields.add(new DBFField("DAT", DBFDataType.CHARACTER, 8));
		dbfFields.add(new DBFField("MARKET", DBFDataType.CHARACTER, 1));
		dbfFields.add(new DBFField("ACC_NAME", DBFDataType.CHARACTER, 30));
		dbfFields.add(new DBFField("ACC_TYPE", DBFDataType.CHARACTER, 2));
		dbfFields.add(new DBFField("SUMENGAGE", DBFDataType.CHARACTER, 22));
		dbfFields.add(new DBFField("SUMUNBLOCK", DBFDataType.CHARACTER, 22));
		dbfFields.add(new DBFField("FILE_TYPE", DBFDataType.CHARACTER, 1));
		dbfFields.add(new DBFField("RESULT", DBFDataType.CHARACTER, 3));
		return dbfFields.toArray(DBFField[]::new);
	}

	/**
	 * The currency comes from the same curr_code value written into the CURR_CODE column, so it
	 * can differ from row to row.
	 */
	@Override
	public String getCurrency(SDf02 entity) {
		return entity.getCurr_code();
	}


}
