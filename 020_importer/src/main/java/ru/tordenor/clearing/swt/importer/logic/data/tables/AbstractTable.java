/*
 * Base for per-table converters that turn one SWTRecord into an entity and insert it into a named
 * IMDG map. Before use, the caller sets the Hazelcast service, the file name and the file id.
 * getEntity reads the file name and id, and injectEntity opens the map lazily on the first insert,
 * so the service must already be set by then.
 */
package ru.tordenor.clearing.swt.importer.logic.data.tables;

import ru.tordenor.clearing.swt.importer.readers.SWTRecord;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.iml.hazelcast.adapter.ImdgHazelcast;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

public abstract class AbstractTable<T extends TordenorObjectBase> {

    private final String prefix;
    private final Class<T> clazz;
    private final String nameOfMap;

    protected HazelcastService hazelcastService;
    /**
     * Null until the first injectEntity call, when bootMap looks it up by nameOfMap and clazz.
     */
    protected ImdgHazelcast<T> map;

    protected String filename;
    protected Long fileId;

    protected AbstractTable(String prefix, Class<T> clazz, String nameOfMap) {
        this.prefix = prefix;
        this.clazz = clazz;
        this.nameOfMap = nameOfMap;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setHazelcastService(HazelcastService hazelcastService) {
        this.hazelcastService = hazelcastService;
    }

    public abstract T getEntity(SWTRecord swtRecord);

    public void injectEntity(T obj) {
        if (null == map) bootMap();
        map.insert(obj);
    }

    protected void bootMap() {
        map = (ImdgHazelcast<T>) hazelcastService.getImdg(nameOfMap, clazz);
    }


}
