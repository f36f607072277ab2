package ru.tordenor.clearing.dbf.exporter.services.converters;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;

import java.util.LinkedList;
import java.util.List;

import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.sdf.SDf54;

/**
 * DF-54: the payment orders built from payment instructions, one column per SDf54 field, all text.
 */
@Service
public class S_DF54_Converter extends DFConverter<SDf54> {

	public S_DF54_Converter() {
		super(SDf54.class);
	}

	@Override
	public Object[] toObjectArray(SDf54 entity) {
		List<Object> values = new LinkedList<>();
		values.add(typeMatch(entity.getSeg_type()));
		values.add(typeMatch(entity.getDoc_type()));
		values.add(typeMatch(entity.getDocnm_ref()));
		values.add(typeMatch(entity.getSbankcode()));
		values.add(typeMatch(entity.getC_acc_deb()));
		values.add(typeMatch(entity.getSbanknam1()));
		values.add(typeMatch(entity.getSbanknam2()));
		values.add(typeMatch(entity.getSbanknam3()));
		values.add(typeMatch(entity.getSbanknam4()));
		values.add(typeMatch(entity.getSbanknam5()));
		values.add(typeMatch(entity.getRbankcode()));
		values.add(typeMatch(entity.getC_acc_cred()));
		values.add(typeMatch(entity.getRbanknam1()));
		values.add(typeMatch(entity.getRbanknam2()));
		values.add(typeMatch(entity.getRbanknam3()));
		values.add(typeMatch(entity.getRbanknam4()));
		values.add(typeMatch(entity.getRbanknam5()));
		values.add(typeMatch(entity.getOp_type()));
		values.add(typeMatch(entity.getOp_order()));
		values.add(typeMatch(entity.getPay_date()));
		values.add(typeMatch(entity.getPay_val()));
		values.add(typeMatch(entity.getSum_deb()));
		values.add(typeMatch(entity.getSclientn1()));
		values.add(typeMatch(entity.getSclientn2()));
		values.add(typeMatch(entity.getSclientn3()));
		values.add(typeMatch(entity.getSclientn4()));
		values.add(typeMatch(entity.getInn_deb()));
		values.add(typeMatch(entity.getKpp_deb()));
		values.add(typeMatch(entity.getAcc_deb()));
		values.add(typeMatch(entity.getRclientn1()));
		values.add(typeMatch(entity.getRclientn2()));
		values.add(typeMatch(entity.getRclientn3()));
		values.add(typeMatch(entity.getRclientn4()));
		values.add(typeMatch(entity.getInn_cred()));
		values.add(typeMatch(entity.getKpp_cred()));
		values.add(typeMatch(entity.getAcc_kr_1()));
		values.add(typeMatch(entity.getSpecif_1()));
		values.add(typeMatch(entity.getSend_type()));
		values.add(typeMatch(entity.getDoc_num()));
		values.add(typeMatch(entity.getDoc_date()));
		values.add(typeMatch(entity.getValue_date()));
		values.add(typeMatch(entity.getSwift_ben()));
		values.add(typeMatch(entity.getSwift_int()));
		return values.toArray(Object[]::new);
	}

	@Override
	public DBFField[] getDBFHeaders() {
		List<DBFField> dbfFields = new LinkedList<>();
		dbfFields.add(new DBFField("SEG_TYPE", DBFDataType.CHARACTER, 1));
		dbfFields.add(new DBFField("DOC_TYPE", DBFDataType.CHARACTER, 4));
		dbfFields.add(new DBFField("DOCNM_REF", DBFDataType.CHARACTER, 16));
		dbfFields.add(new DBFField("SBANKCODE", DBFDataType.CHARACTER, 12));
		dbfFields.add(new DBFField("C_ACC_DEB", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("SBANKNAM1", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("SBANKNAM2", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("SBANKNAM3", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("SBANKNAM4", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("SBANKNAM5", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("RBANKCODE", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("C_ACC_CRED", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("RBANKNAM1", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("RBANKNAM2", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("RBANKNAM3", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("RBANKNAM4", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("RBANKNAM5", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("OP_TYPE", DBFDataType.CHARACTER, 2));
		dbfFields.add(new DBFField("OP_ORDER", DBFDataType.CHARACTER, 1));
		dbfFields.add(new DBFField("PAY_DATE", DBFDataType.CHARACTER, 8));
		dbfFields.add(new DBFField("PAY_VAL", DBFDataType.CHARACTER, 12));
		dbfFields.add(new DBFField("SUM_DEB", DBFDataType.CHARACTER, 22));
		dbfFields.add(new DBFField("SCLIENTN1", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("SCLIENTN2", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("SCLIENTN3", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("SCLIENTN4", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("INN_DEB", DBFDataType.CHARACTER, 12));
		dbfFields.add(new DBFField("KPP_DEB", DBFDataType.CHARACTER, 9));
		dbfFields.add(new DBFField("ACC_DEB", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("RCLIENTN1", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("RCLIENTN2", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("RCLIENTN3", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("RCLIENTN4", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("INN_CRED", DBFDataType.CHARACTER, 12));
		dbfFields.add(new DBFField("KPP_CRED", DBFDataType.CHARACTER, 9));
		dbfFields.add(new DBFField("ACC_KR_1", DBFDataType.CHARACTER, 35));
		dbfFields.add(new DBFField("SPECIF_1", DBFDataType.CHARACTER, 254));
		dbfFields.add(new DBFField("SEND_TYPE", DBFDataType.CHARACTER, 10));
		dbfFields.add(new DBFField("DOC_NUM", DBFDataType.CHARACTER, 6));
		dbfFields.add(new DBFField("DOC_DATE", DBFDataType.CHARACTER, 8));
		dbfFields.add(new DBFField("VALUE_DATE", DBFDataType.CHARACTER, 8));
		dbfFields.add(new DBFField("SWIFT_BEN", DBFDataType.CHARACTER, 11));
		dbfFields.add(new DBFField("SWIFT_INT", DBFDataType.CHARACTER, 11));
		return dbfFields.toArray(DBFField[]::new);
	}

	@Override
	public String getCurrency(SDf54 entity) {
		return entity.getPay_val();
	}
}
