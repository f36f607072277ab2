/*
 * Builds an SDf13 entity from the tag values 20, 21, 76 and 77A of one SWTRecord rather than from
 * a table row; the inherited insert stores it in Map_SDf13.
 */
package ru.tordenor.clearing.swt.importer.logic.data.tables;

import java.time.Instant;

import ru.zennonia.classes.statics.data.sdf.SDf13;
import ru.tordenor.clearing.swt.importer.logic.data.enums.ETable;
import ru.tordenor.clearing.swt.importer.readers.SWTRecord;

public class SDf13Table extends AbstractTable<SDf13> {

    private final static String PREFIX = ETable.S_DF_13.name();
    private final static Class<SDf13> CLAZZ = SDf13.class;
    private final static String NAME_OF_HZ_MAP = "Map_SDf13";

    public SDf13Table() {
        super(PREFIX, CLAZZ, NAME_OF_HZ_MAP);
    }

    @Override
    public SDf13 getEntity(SWTRecord swtRecord) {

        SDf13 result = new SDf13();

        // filename and fileId come from the setters, so if they are not set before this runs the
        // entity gets nulls.
        result.setFileName(filename);

        result.setOutDocument(swtRecord.getValFor20Tag());
        result.setInDocument(swtRecord.getValFor21Tag());
        result.setResult(swtRecord.getValFor76Tag());
        result.setTextError(swtRecord.getValFor77ATag());

        result.setGenerationTime(Instant.now());
        result.setGenerationId(fileId);

        return result;
    }


}
