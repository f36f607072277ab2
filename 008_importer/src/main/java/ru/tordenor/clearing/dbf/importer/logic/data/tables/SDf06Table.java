package ru.tordenor.clearing.dbf.importer.logic.data.tables;

import java.time.Instant;

import ru.zennonia.classes.statics.data.sdf.SDf06;

/**
 * DF-06 columns: ACCOUNT, SUM (N), MARKET, TYPE, DEAL, CLIENTN, INN, BIC, SPEC, NUMBER (N), DOC_NUM,
 * DOC_DATE, PAY_VAL.
 */
public class SDf06Table extends AbstractTable<SDf06> {

    private final static Class<SDf06> CLAZZ = SDf06.class;
    private final static String NAME_OF_HZ_MAP = "Map_SDf06";

    public SDf06Table() {
        super(CLAZZ, NAME_OF_HZ_MAP);
    }

    @Override
    public SDf06 getEntity(Object[] dbfRecord) {

        SDf06 result = new SDf06();

        result.setAccount(str(dbfRecord[0]));
        result.setSum(decimal(dbfRecord[1]));
        result.setMarket(str(dbfRecord[2]));
        result.setType(str(dbfRecord[3]));
        result.setDeal(str(dbfRecord[4]));
        result.setClientN(str(dbfRecord[5]));
        result.setInn(str(dbfRecord[6]));
        result.setBic(str(dbfRecord[7]));
        result.setSpec(str(dbfRecord[8]));
        result.setNumber(decimal(dbfRecord[9]));
        result.setDoc_Num(str(dbfRecord[10]));
        result.setDoc_Date(str(dbfRecord[11]));
        result.setPay_val(str(dbfRecord[12]));

        result.setFileName(filename);
        result.setGenerationTime(Instant.now());
        result.setGenerationId(fileId);

        return result;
    }
}
