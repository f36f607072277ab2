/*
 * Builds SDf21 entities from tagged SWTRecord fields and inserts them into Map_SDf21. It overrides
 * injectEntity to query the map first and skips any entity whose transaction number and operation
 * code already appear together in one stored entry.
 */
package ru.tordenor.clearing.swt.importer.logic.data.tables;

import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.sdf.SDf21;
import ru.tordenor.clearing.swt.importer.logic.data.enums.ETable;
import ru.tordenor.clearing.swt.importer.readers.SWTRecord;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

public class SDf21Table extends AbstractTable<SDf21> {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final static String PREFIX = ETable.S_DF_21.name();
    private final static Class<SDf21> CLAZZ = SDf21.class;
    private final static String NAME_OF_HZ_MAP = "Map_SDf21";

    public SDf21Table() {
        super(PREFIX, CLAZZ, NAME_OF_HZ_MAP);
    }

    @Override
    public SDf21 getEntity(SWTRecord swtRecord) {

        SDf21 result = new SDf21();

        result.setOutDocument(swtRecord.getValFor20Tag());
        result.setInDocument(swtRecord.getValFor21Tag());
        // Tag 35B must split into at least three parts and tag 83D into at least two, or the
        // indexing throws.
        result.setSecurityCode(swtRecord.getValFor35BTag()[0]);
        result.setSecurityName(swtRecord.getValFor35BTag()[1]);
        result.setSecurityType(swtRecord.getValFor35BTag()[2]);
        result.setOpenBalance(swtRecord.getValFor60ATag());
        result.setDepoCodeCl(swtRecord.getValFor83DTag()[0]);
        result.setNameCl(swtRecord.getValFor83DTag()[1]);
        result.setQuantity(swtRecord.getValFor35ATag());
        result.setOperationCode(swtRecord.getValFor66ATag());
        result.setDepoCodeCorr(swtRecord.getValFor87DTag());
        result.setOperationDate(swtRecord.getValFor30Tag());
        result.setCloseBalance(swtRecord.getValFor62ATag());
        result.setFileName(filename);
        result.setGenerationTime(Instant.now());
        result.setGenerationId(fileId);
        result.setTransactionNumber(swtRecord.getValFor23Tag());

        return result;
    }

    @Override
    public void injectEntity(SDf21 obj) {
        // The predicate builder below comes from the map, so the lazy lookup has to run first.
        if (null == map) bootMap();

        ImdgPredicateBuilder pb = map.predicateBuilder();
        // Both fields must match. With (T1, A) already stored, an incoming (T1, A) is skipped but
        // (T1, B) is inserted.
        ImdgPredicate sameTransactionNumberAndOperationCode =
                pb.and(
                        pb.equals("transactionNumber", obj.getTransactionNumber()),
                        pb.equals("operationCode", obj.getOperationCode())
                );
        SDf21 firstObjectBySQL = (SDf21) map.getFirstObjectByPredicate(sameTransactionNumberAndOperationCode);

        // A duplicate only logs a warning and returns normally, so ImportToDB still counts it as
        // stored and carries on.
        if (firstObjectBySQL != null) {
            log.warn("Skip insert by {}, sdf21.transactionNumber: {}", PREFIX, obj.getTransactionNumber());
        } else {
            map.insert(obj);
        }
    }
}
