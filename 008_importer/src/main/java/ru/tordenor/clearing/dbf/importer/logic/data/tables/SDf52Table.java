package ru.tordenor.clearing.dbf.importer.logic.data.tables;

import java.time.Instant;

import ru.zennonia.classes.statics.data.sdf.SDf52;

/**
 * DF-52 columns: ACCOUNT, ACC_NAME, DEAL, DATE, STATUS (N), ACC_TYPE.
 */
public class SDf52Table extends AbstractTable<SDf52> {

    private final static Class<SDf52> CLAZZ = SDf52.class;
    private final static String NAME_OF_HZ_MAP = "Map_sDf52";

    public SDf52Table() {
        super(CLAZZ, NAME_OF_HZ_MAP);
    }

    @Override
    public SDf52 getEntity(Object[] dbfRecord) {

        SDf52 result = new SDf52();

        result.setAccount(str(dbfRecord[0]));
        result.setAcc_name(str(dbfRecord[1]));
        result.setDeal(str(dbfRecord[2]));
        result.setDate(str(dbfRecord[3]));
        result.setStatus(number(dbfRecord[4]));
        result.setAcc_type(str(dbfRecord[5]));

        result.setFileName(filename);
        result.setGenerationTime(Instant.now());
        result.setGenerationId(fileId);

        return result;
    }
}
