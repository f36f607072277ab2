package ru.tordenor.clearing.dbf.importer.logic.data.tables;

import java.time.Instant;

import ru.zennonia.classes.statics.data.sdf.SDf55;

/**
 * DF-55 columns, as in S_DF55: SEG_TYPE, DOC_TYPE, DOCNM_REF, DOCNMPREV, SBANKCODE, C_ACC_DEB, SBANKNAM1-5,
 * RBANKCODE, C_ACC_CRED, RBANKNAM1-5, OP_TYPE, OP_ORDER, PAY_DATE, PAY_VAL, SUM_DEB, SCLIENTN1-4, INN_DEB,
 * KPP_DEB, ACC_DEB, RCLIENTN1-4, INN_CRED, KPP_CRED, ACC_KR_1, SPECIF_1, SEND_TYPE, DOC_RESULT, DOC_NUM, DOC_DATE,
 * VALUE_DATE, SWIFT_BEN, SWIFT_INT.
 */
public class SDf55Table extends AbstractTable<SDf55> {

    private final static Class<SDf55> CLAZZ = SDf55.class;
    private final static String NAME_OF_HZ_MAP = "Map_sDf55";

    public SDf55Table() {
        super(CLAZZ, NAME_OF_HZ_MAP);
    }

    @Override
    public SDf55 getEntity(Object[] dbfRecord) {

        SDf55 result = new SDf55();

        result.setSeg_type(str(dbfRecord[0]));
        result.setDoc_type(str(dbfRecord[1]));
        result.setDocnm_ref(str(dbfRecord[2]));
        result.setDocnmprev(str(dbfRecord[3]));
        result.setSbankcode(str(dbfRecord[4]));
        result.setC_acc_deb(str(dbfRecord[5]));
        result.setSbanknam1(str(dbfRecord[6]));
        result.setSbanknam2(str(dbfRecord[7]));
        result.setSbanknam3(str(dbfRecord[8]));
        result.setSbanknam4(str(dbfRecord[9]));
        result.setSbanknam5(str(dbfRecord[10]));
        result.setRbankcode(str(dbfRecord[11]));
        result.setC_acc_cred(str(dbfRecord[12]));
        result.setRbanknam1(str(dbfRecord[13]));
        result.setRbanknam2(str(dbfRecord[14]));
        result.setRbanknam3(str(dbfRecord[15]));
        result.setRbanknam4(str(dbfRecord[16]));
        result.setRbanknam5(str(dbfRecord[17]));
        result.setOp_type(str(dbfRecord[18]));
        result.setOp_order(str(dbfRecord[19]));
        result.setPay_date(str(dbfRecord[20]));
        result.setPay_val(str(dbfRecord[21]));
        result.setSum_deb(str(dbfRecord[22]));
        result.setSclientn1(str(dbfRecord[23]));
        result.setSclientn2(str(dbfRecord[24]));
        result.setSclientn3(str(dbfRecord[25]));
        result.setSclientn4(str(dbfRecord[26]));
        result.setInn_deb(str(dbfRecord[27]));
        result.setKpp_deb(str(dbfRecord[28]));
        result.setAcc_deb(str(dbfRecord[29]));
        result.setRclientn1(str(dbfRecord[30]));
        result.setRclientn2(str(dbfRecord[31]));
        result.setRclientn3(str(dbfRecord[32]));
        result.setRclientn4(str(dbfRecord[33]));
        result.setInn_cred(str(dbfRecord[34]));
        result.setKpp_cred(str(dbfRecord[35]));
        result.setAcc_kr_1(str(dbfRecord[36]));
        result.setSpecif_1(str(dbfRecord[37]));
        result.setSend_type(str(dbfRecord[38]));
        result.setDoc_result(str(dbfRecord[39]));
        result.setDoc_Num(str(dbfRecord[40]));
        result.setDoc_Date(str(dbfRecord[41]));
        result.setValue_date(str(dbfRecord[42]));
        result.setSwift_ben(str(dbfRecord[43]));
        result.setSwift_int(str(dbfRecord[44]));

        result.setFileName(filename);
        result.setGenerationTime(Instant.now());
        result.setGenerationId(fileId);

        return result;
    }
}
