/*
 * Converts an SDf03 entity into a 21-column DBF row of character fields. The sender and receiver
 * name blocks each have five 35-character lines, and the row's currency is taken from pay_val.
 */
package ru.tordenor.clearing.dbf.exporter.services.converters;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;

import java.util.LinkedList;
import java.util.List;

import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.sdf.SDf03;

@Service
public class S_DF03_Converter extends DFConverter<SDf03> {

	public S_DF03_Converter() {
		super(SDf03.class);
	}

	/**
	 * The order must match getDBFHeaders index for index. The five SBANKNAM values sit between
	 * C_ACC_DEB and C_ACC_CRED, and the five RBANKNAM values follow C_ACC_CRED.
	 */
	@Override
	public Object[] toObjectArray(SDf03 entity) {
		List<Object> values = new LinkedList<>();
		values.add(typeMatch(entity.getSeg_type()));
		values.add(typeMatch(entity.getDoc_type()));
		values.add(typeMatch(entity.getDocnm_ref()));
		values.add(typeMatch(entity.getDocnmprev()));
		values.add(typeMatch(entity.getC_acc_deb()));
		// Five fixed-width columns hold the sender name block, with SBANKNAM1 first.
		values.add(typeMatch(entity.getSbanknam1()));
		values.add(typeMatch(entity.getSbanknam2()));
		values.add(typeMatch(entity.getSbanknam3()));
		values.add(typeMatch(entity.getSbanknam4()));
		values.add(typeMatch(entity.getSbanknam5()));
		values.add(typeMatch(entity.getC_acc_cred()));
		values.add(typeMatch(entity.getRbanknam1()));
		values.add(typeMatch(entity.getRbanknam2()));
		values.add(typeMatch(entity.getRbanknam3()));
		values.add(typeMatch(entity.getRbanknam4()));
		values.add(typeMatch(entity.getRbanknam5()));
		values.add(typeMatch(entity.getPay_date()));
		values.add(typeMatch(entity.getPay_val()));
		values.add(typeMatch(entity.getSum_deb()));
		values.add(typeMatch(entity.getSpecif_1()));
		values.add(typeMatch(entity.getImp_result()));
		return values.toArray(Object[]::new);
	}

	/**
	 * All 21 columns are CHARACTER. SPECIF_1 is 254 wide, the largest length a DBF character field
	 * can hold. PAY_DATE is kept as 8 characters of text, not as a DATE field.
	 */
	@Override
	public DBFField[] getDBFHeaders() {
		List<DBFField> dbfFields = new LinkedList<>();
		dbfFields.add(new DBFField("SEG_TYPE", DBFDataType.CHARACTER, 1));
		dbfFields.add(new DBFField("DOC_TYPE", DBFDataType.CHARACTER, 4));
		dbfFields.add(new DBFField("DOCNM_REF", DBFDataType.CHARACTER, 16));
		dbfFields.add(new DBFField("DOCNMPREV", DBFDataType.CHARACTER, 16));
		dbfFields.add(new DBFField("C_ACC_DEB", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("SBANKNAM1", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("SBANKNAM2", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("SBANKNAM3", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("SBANKNAM4", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("SBANKNAM5", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("C_ACC_CRED", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("RBANKNAM1", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("RBANKNAM2", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("RBANKNAM3", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("RBANKNAM4", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("RBANKNAM5", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("PAY_DATE", DBFDataType.CHARACTER, 8));
		dbfFields.add(new DBFField("PAY_VAL", DBFDataType.CHARACTER, 12));
		dbfFields.add(new DBFField("SUM_DEB", DBFDataType.CHARACTER, 22));
		// At 254 characters, this column alone takes more than a third of the row's total
		// character width.
		dbfFields.add(new DBFField("SPECIF_1", DBFDataType.CHARACTER, 254));
		dbfFields.add(new DBFField("IMP_RESULT", DBFDataType.CHARACTER, 3));
		return dbfFields.toArray(DBFField[]::new);
	}

	/**
	 * The currency is the PAY_VAL column's value, so every row can report its own currency.
	 */
	@Override
	public String getCurrency(SDf03 entity) {
		return entity.getPay_val();
	}
}
