/*
 * Builds SDf10 entities from tabular SWTRecord rows, much as SDf08Table does, but takes the client
 * name from column 3 and strips its prefix.
 */
package ru.tordenor.clearing.swt.importer.logic.data.tables;

import java.time.Instant;

import ru.zennonia.classes.statics.data.sdf.SDf10;
import ru.tordenor.clearing.swt.importer.logic.data.enums.ETable;
import ru.tordenor.clearing.swt.importer.readers.SWTRecord;

public class SDf10Table extends AbstractTable<SDf10> {

    private final static String PREFIX = ETable.S_DF_10.name();
    private final static Class<SDf10> CLAZZ = SDf10.class;
    private final static String NAME_OF_HZ_MAP = "Map_SDf10";

    public SDf10Table() {
        super(PREFIX, CLAZZ, NAME_OF_HZ_MAP);
    }

    @Override
    public SDf10 getEntity(SWTRecord swtRecord) {

        SDf10 result = new SDf10();
        String[] entity = swtRecord.getTableRow();

        result.setOutDocument(swtRecord.getValFor20Tag());
        // Columns 0 to 3 are read, so each row needs at least four cells.
        result.setDepoCode(entity[0]);
        result.setQuantity(entity[1]);
        result.setSecurityCode(entity[2]);

        String clientName = entity[3];
        int colonIndex;
        // Keeps only the text after the last colon: "A:B:Client" becomes "Client". A null value or
        // one with no colon is stored unchanged, and a trailing colon leaves an empty string.
        if (clientName != null && (colonIndex = clientName.lastIndexOf(":")) != -1) {
            clientName = clientName.substring(colonIndex + 1);
        }
        result.setClientName(clientName);

        result.setFileName(filename);
        result.setGenerationTime(Instant.now());
        result.setGenerationId(fileId);

        return result;
    }
}
