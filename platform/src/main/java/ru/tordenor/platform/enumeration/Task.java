package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Scheduled (launcher) tasks. The key is the task code kept in planner entries and in the task dictionary; a constant named xxx_CODE has the key CODE. The scheduler fires a task by sending to its topic, "launcher-" + key.
 * <p>
 * Keys: accrualOfBalance=ACBL, additionOrDeleteOfBalance=ADBL, checkSdfPair=CSDP, createDealsReport_GREF=GREF, createDealsReport_GRET=GRET, createOrder=CROR, createOrderConfirm=CROC, createRegistry_ETRS=ETRS, createRegistry_GBRR=GBRR, createRegistry_GRYT=GRYT, createRegistry_STRS=STRS, createReport_GREP=GREP, dbfExport_OUTV=OUTV, endTime_EDEP=EDEP, getAllBalance=GABL, getBalance=GTBL, getCurrencyRates=GCRR, getOfTrades=GTTR, getVerification=GVRF, loadIssue_LOSC=LOSC, loadParty_LOCM=LOCM, makeFiles_MTCR=MTCR, sdf05WithCode9Final=S05F, startOfClearing=SCLR, startTime_SDEP=SDEP, unloadingSession_LIMC=LIMC, unloadingSession_LIMM=LIMM, unloadingSession_LIMS=LIMS.
 */
public enum Task implements IEnumKey {
    accrualOfBalance("ACBL"),
    additionOrDeleteOfBalance("ADBL"),
    checkSdfPair("CSDP"),
    createDealsReport_GREF("GREF"),
    createDealsReport_GRET("GRET"),
    createOrder("CROR"),
    createOrderConfirm("CROC"),
    createRegistry_ETRS("ETRS"),
    createRegistry_GBRR("GBRR"),
    createRegistry_GRYT("GRYT"),
    createRegistry_STRS("STRS"),
    createReport_GREP("GREP"),
    dbfExport_OUTV("OUTV"),
    endTime_EDEP("EDEP"),
    getAllBalance("GABL"),
    getBalance("GTBL"),
    getCurrencyRates("GCRR"),
    getOfTrades("GTTR"),
    getVerification("GVRF"),
    loadIssue_LOSC("LOSC"),
    loadParty_LOCM("LOCM"),
    makeFiles_MTCR("MTCR"),
    sdf05WithCode9Final("S05F"),
    startOfClearing("SCLR"),
    startTime_SDEP("SDEP"),
    unloadingSession_LIMC("LIMC"),
    unloadingSession_LIMM("LIMM"),
    unloadingSession_LIMS("LIMS");

    private final String key;

    Task(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    /** Prefix of the launcher topics. */
    public static final String TOPIC_PREFIX = "launcher-";

    /** The Kafka topic the task is launched on, "launcher-" + key (e.g. "launcher-SCLR" for startOfClearing). */
    public String topic() {
        return TOPIC_PREFIX + key;
    }
}
