/*
 * Maps one tabular SWTRecord row into an SDf08 entity, which the inherited injectEntity stores in
 * Map_SDf08.
 */
package ru.tordenor.clearing.swt.importer.logic.data.tables;

import java.time.Instant;

import ru.zennonia.classes.statics.data.sdf.SDf08;
import ru.tordenor.clearing.swt.importer.logic.data.enums.ETable;
import ru.tordenor.clearing.swt.importer.readers.SWTRecord;

public class SDf08Table extends AbstractTable<SDf08> {

    private final static String PREFIX = ETable.S_DF_08.name();
    private final static Class<SDf08> CLAZZ = SDf08.class;
    private final static String NAME_OF_HZ_MAP = "Map_SDf08";

    public SDf08Table() {
        super(PREFIX, CLAZZ, NAME_OF_HZ_MAP);
    }

    @Override
    public SDf08 getEntity(SWTRecord swtRecord) {

        SDf08 result = new SDf08();
        // Columns are read by fixed position (0, 1, 2 and 5), so a row with fewer than six cells
        // throws ArrayIndexOutOfBoundsException.
        String[] entity = swtRecord.getTableRow();

        result.setOutDocument(swtRecord.getValFor20Tag());
        result.setDepoCode(entity[0]);
        result.setQuantity(entity[1]);
        result.setSecurityCode(entity[2]);
        result.setClientName(entity[5]);

        result.setFileName(filename);
        // The timestamp is taken per record, so entities from one file can differ slightly;
        // generationId is what ties them to the file.
        result.setGenerationTime(Instant.now());
        result.setGenerationId(fileId);

        return result;
    }
}
