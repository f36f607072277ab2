package ru.tordenor.clearing.dbf.importer.logic.data.tables;

import java.math.BigDecimal;

import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

/**
 * Base for tables that turn one DBF record (the positional values javadbf returns: String,
 * BigDecimal, Date) into an entity and insert it into the Hazelcast map named by the subclass.
 */
public abstract class AbstractTable<T extends TordenorObjectBase> {

    private final Class<T> clazz;
    private final String nameOfMap;

    protected HazelcastService hazelcastService;
    protected Imdg<T> map;

    protected String filename;
    protected Long fileId;

    protected AbstractTable(Class<T> clazz, String nameOfMap) {
        this.clazz = clazz;
        this.nameOfMap = nameOfMap;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setHazelcastService(HazelcastService hazelcastService) {
        this.hazelcastService = hazelcastService;
    }

    public abstract T getEntity(Object[] dbfRecord);

    public void injectEntity(T obj) {
        // The map is resolved on first insert, after setHazelcastService.
        if (null == map) map = hazelcastService.getImdg(nameOfMap, clazz);
        map.insert(obj);
    }

    protected static String str(Object value) {
        return value == null ? null : value.toString();
    }

    protected static BigDecimal decimal(Object value) {
        return value == null ? null : new BigDecimal(value.toString().trim());
    }

    protected static Long number(Object value) {
        return value == null ? null : decimal(value).longValue();
    }
}
