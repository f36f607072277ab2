package ru.tordenor.clearing.dbf.importer.logic.data.tables;

import java.time.Instant;

import ru.zennonia.classes.statics.data.sdf.SDf04;

/**
 * DF-04 columns, the DF-03 ones with IMP_RESULT filled: SEG_TYPE, DOC_TYPE, DOCNM_REF, DOCNMPREV,
 * C_ACC_DEB, SBANKNAM1-5, C_ACC_CRED, RBANKNAM1-5, PAY_DATE, PAY_VAL, SUM_DEB, SPECIF_1, IMP_RESULT.
 */
public class SDf04Table extends AbstractTable<SDf04> {

    private final static Class<SDf04> CLAZZ = SDf04.class;
    private final static String NAME_OF_HZ_MAP = "Map_SDf04";

    public SDf04Table() {
        super(CLAZZ, NAME_OF_HZ_MAP);
    }

    @Override
    public SDf04 getEntity(Object[] dbfRecord) {

        SDf04 result = new SDf04();

        result.setSeg_type(str(dbfRecord[0]));
        result.setDoc_type(str(dbfRecord[1]));
        result.setDocnm_ref(str(dbfRecord[2]));
        result.setDocnmprev(str(dbfRecord[3]));
        result.setC_acc_deb(str(dbfRecord[4]));
        result.setSbanknam1(str(dbfRecord[5]));
        result.setSbanknam2(str(dbfRecord[6]));
        result.setSbanknam3(str(dbfRecord[7]));
        result.setSbanknam4(str(dbfRecord[8]));
        result.setSbanknam5(str(dbfRecord[9]));
        result.setC_acc_cred(str(dbfRecord[10]));
        result.setRbanknam1(str(dbfRecord[11]));
        result.setRbanknam2(str(dbfRecord[12]));
        result.setRbanknam3(str(dbfRecord[13]));
        result.setRbanknam4(str(dbfRecord[14]));
        result.setRbanknam5(str(dbfRecord[15]));
        result.setPay_date(str(dbfRecord[16]));
        result.setPay_val(str(dbfRecord[17]));
        result.setSum_deb(str(dbfRecord[18]));
        result.setSpecif_1(str(dbfRecord[19]));
        result.setImp_result(str(dbfRecord[20]));

        result.setFileName(filename);
        result.setGenerationTime(Instant.now());
        result.setGenerationId(fileId);

        return result;
    }
}
