package ru.tordenor.clearing.dbf.importer.logic.data.tables;

import java.time.Instant;

import ru.zennonia.classes.statics.data.sdf.SDf57;

/**
 * DF-57 columns: ID (N), DEAL_DEB, DEAL_CRED, SBANKCODE, C_ACC_DEB, SBANKNAM1-5, RBANKCODE, C_ACC_CRED,
 * RBANKNAM1-5, OP_TYPE, PAY_DATE, EXT_DATE, PAY_VAL, SUM_DEB, SCLIENTN1-4, INN_DEB, KPP_DEB, ACC_DEB, RCLIENTN1-4,
 * INN_CRED, KPP_CRED, ACC_KR, SPECIF, DOC_NUM, DOC_DATE, DT_IN, KT_IN, DT_OUT, KT_OUT.
 */
public class SDf57Table extends AbstractTable<SDf57> {

    private final static Class<SDf57> CLAZZ = SDf57.class;
    private final static String NAME_OF_HZ_MAP = "Map_sDf57";

    public SDf57Table() {
        super(CLAZZ, NAME_OF_HZ_MAP);
    }

    @Override
    public SDf57 getEntity(Object[] dbfRecord) {

        SDf57 result = new SDf57();

        result.setDbfId(number(dbfRecord[0]));
        result.setDeal_deb(str(dbfRecord[1]));
        result.setDeal_cred(str(dbfRecord[2]));
        result.setSbankcode(str(dbfRecord[3]));
        result.setC_acc_deb(str(dbfRecord[4]));
        result.setSbanknam1(str(dbfRecord[5]));
        result.setSbanknam2(str(dbfRecord[6]));
        result.setSbanknam3(str(dbfRecord[7]));
        result.setSbanknam4(str(dbfRecord[8]));
        result.setSbanknam5(str(dbfRecord[9]));
        result.setRbankcode(str(dbfRecord[10]));
        result.setC_acc_cred(str(dbfRecord[11]));
        result.setRbanknam1(str(dbfRecord[12]));
        result.setRbanknam2(str(dbfRecord[13]));
        result.setRbanknam3(str(dbfRecord[14]));
        result.setRbanknam4(str(dbfRecord[15]));
        result.setRbanknam5(str(dbfRecord[16]));
        result.setOp_type(str(dbfRecord[17]));
        result.setPay_date(str(dbfRecord[18]));
        result.setExt_date(str(dbfRecord[19]));
        result.setPay_val(str(dbfRecord[20]));
        result.setSum_deb(str(dbfRecord[21]));
        result.setSclientn1(str(dbfRecord[22]));
        result.setSclientn2(str(dbfRecord[23]));
        result.setSclientn3(str(dbfRecord[24]));
        result.setSclientn4(str(dbfRecord[25]));
        result.setInn_deb(str(dbfRecord[26]));
        result.setKpp_deb(str(dbfRecord[27]));
        result.setAcc_deb(str(dbfRecord[28]));
        result.setRclientn1(str(dbfRecord[29]));
        result.setRclientn2(str(dbfRecord[30]));
        result.setRclientn3(str(dbfRecord[31]));
        result.setRclientn4(str(dbfRecord[32]));
        result.setInn_cred(str(dbfRecord[33]));
        result.setKpp_cred(str(dbfRecord[34]));
        result.setAcc_kr(str(dbfRecord[35]));
        result.setSpecif(str(dbfRecord[36]));
        result.setDoc_Num(str(dbfRecord[37]));
        result.setDoc_Date(str(dbfRecord[38]));
        result.setDt_in(str(dbfRecord[39]));
        result.setKt_in(str(dbfRecord[40]));
        result.setDt_out(str(dbfRecord[41]));
        result.setKt_out(str(dbfRecord[42]));

        result.setFileName(filename);
        result.setGenerationTime(Instant.now());
        result.setGenerationId(fileId);

        return result;
    }
}
