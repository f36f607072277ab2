package ru.tordenor.clearing.dbf.exporter.services.converters;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;

import java.util.LinkedList;
import java.util.List;

import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.sdf.SDf56;

/**
 * DF-56: a request for the movements of a period. Start and end are epoch milliseconds, written
 * as numbers like DF-51's DATETIME (a DBF column name holds at most 10 characters).
 */
@Service
public class S_DF56_Converter extends DFConverter<SDf56> {

	public S_DF56_Converter() {
		super(SDf56.class);
	}

	@Override
	public Object[] toObjectArray(SDf56 entity) {
		List<Object> values = new LinkedList<>();
		values.add(typeMatch(entity.getNumber()));
		values.add(typeMatch(convertStrToLong(entity.getStart_datetime())));
		values.add(typeMatch(convertStrToLong(entity.getEnd_datetime())));
		values.add(typeMatch(entity.getAccount()));
		values.add(typeMatch(entity.getDeal()));
		return values.toArray(Object[]::new);
	}

	@Override
	public DBFField[] getDBFHeaders() {
		List<DBFField> dbfFields = new LinkedList<>();
		dbfFields.add(new DBFField("NUMBER", DBFDataType.CHARACTER, 10));
		dbfFields.add(new DBFField("START_DT", DBFDataType.NUMERIC, 13));
		dbfFields.add(new DBFField("END_DT", DBFDataType.NUMERIC, 13));
		dbfFields.add(new DBFField("ACCOUNT", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("DEAL", DBFDataType.CHARACTER, 10));
		return dbfFields.toArray(DBFField[]::new);
	}

	@Override
	public String getCurrency(SDf56 entity) {
		return ruCurrency;
	}
}
