package ru.tordenor.clearing.dbf.importer.logic.data.tables;

import java.time.Instant;

import ru.zennonia.classes.statics.data.sdf.SDf01;

/**
 * DF-01 columns: CURR_CODE, ACCOUNT, REMAINDER, DEAL, ACC_CODE, DAT, MARKET, ACC_NAME, ACC_TYPE,
 * SUMENGAGE, SUMUNBLOK, FILE_TYPE.
 */
public class SDf01Table extends AbstractTable<SDf01> {

    private final static Class<SDf01> CLAZZ = SDf01.class;
    private final static String NAME_OF_HZ_MAP = "Map_SDf01";

    public SDf01Table() {
        super(CLAZZ, NAME_OF_HZ_MAP);
    }

    @Override
    public SDf01 getEntity(Object[] dbfRecord) {

        SDf01 result = new SDf01();

        result.setCurr_code(str(dbfRecord[0]));
        result.setAccount(str(dbfRecord[1]));
        result.setRemainder(str(dbfRecord[2]));
        result.setDeal(str(dbfRecord[3]));
        result.setAcc_code(str(dbfRecord[4]));
        result.setDat(str(dbfRecord[5]));
        result.setMarket(str(dbfRecord[6]));
        result.setAcc_name(str(dbfRecord[7]));
        result.setAcc_type(str(dbfRecord[8]));
        result.setSumengage(str(dbfRecord[9]));
        result.setSumunblock(str(dbfRecord[10]));
        result.setFile_type(str(dbfRecord[11]));

        result.setFileName(filename);
        result.setGenerationTime(Instant.now());
        result.setGenerationId(fileId);

        return result;
    }
}
