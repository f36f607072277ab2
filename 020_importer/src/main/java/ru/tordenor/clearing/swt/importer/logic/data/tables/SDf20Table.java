/*
 * Builds an SDf20 entity from the tagged fields of one SWTRecord, and the inherited insert stores
 * it in Map_SDf20 without any duplicate check.
 */
package ru.tordenor.clearing.swt.importer.logic.data.tables;

import java.time.Instant;

import ru.zennonia.classes.statics.data.sdf.SDf20;
import ru.tordenor.clearing.swt.importer.logic.data.enums.ETable;
import ru.tordenor.clearing.swt.importer.readers.SWTRecord;

public class SDf20Table extends AbstractTable<SDf20> {

    private final static String PREFIX = ETable.S_DF_20.name();
    private final static Class<SDf20> CLAZZ = SDf20.class;
    private final static String NAME_OF_HZ_MAP = "Map_SDf20";

    public SDf20Table() {
        super(PREFIX, CLAZZ, NAME_OF_HZ_MAP);
    }

    @Override
    public SDf20 getEntity(SWTRecord swtRecord) {

        SDf20 result = new SDf20();

        result.setOutDocument(swtRecord.getValFor20Tag());
        result.setInDocument(swtRecord.getValFor21Tag());

        // getValFor35BTag is used as an array of at least three parts (index 0 here, 1 and 2
        // further down); a shorter array throws.
        result.setSecurity(swtRecord.getValFor35BTag()[0]);
        result.setOpenBalance(swtRecord.getValFor60ATag());
        // getValFor83DTag supplies two parts: index 0 is the client depo code set here, and index
        // 1 is the name set further down.
        result.setDepoCodeCl(swtRecord.getValFor83DTag()[0]);
        result.setQuantity(swtRecord.getValFor35ATag());
        result.setOperationCode(swtRecord.getValFor66ATag());
        result.setDepoCodeCorr(swtRecord.getValFor87DTag());
        result.setOperationDate(swtRecord.getValFor30Tag());
        result.setCloseBalance(swtRecord.getValFor62ATag());
        result.setTransactionNumber(swtRecord.getValFor23Tag());

        // The import stage sets the file name and id before reading starts.
        result.setFileName(filename);
        result.setGenerationTime(Instant.now());
        result.setGenerationId(fileId);

        result.setSecurityName(swtRecord.getValFor35BTag()[1]);
        result.setSecurityType(swtRecord.getValFor35BTag()[2]);
        result.setNameCl(swtRecord.getValFor83DTag()[1]);
        result.setTransactionNumber(swtRecord.getValFor23Tag());

        return result;
    }
}
