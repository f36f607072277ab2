/*
 * Mutable holder for a class object bounded to TordenorObjectBase together with two Integer
 * counts. The constructor fills all three values, and each value can then be read or replaced
 * through its own getter and setter.
 */
package ru.tordenor.clearing.swt.exporter.util;

import ru.tordenor.platform.classes.base.TordenorObjectBase;

public class ConvertionContext {
    private Class<? extends TordenorObjectBase> clazz;
    /**
     * Both counts are boxed Integers, so either may hold null, and nothing here keeps
     * countOfRecord at or below totalCountOfRecords.
     */
    private Integer countOfRecord;
    private Integer totalCountOfRecords;

    public ConvertionContext(Class<? extends TordenorObjectBase> clazz, Integer countOfRecord, Integer totalCountOfRecords) {
        this.clazz = clazz;
        this.countOfRecord = countOfRecord;
        this.totalCountOfRecords = totalCountOfRecords;
    }

    public Class<? extends TordenorObjectBase> getClazz() {
        return clazz;
    }

    public void setClazz(Class<? extends TordenorObjectBase> clazz) {
        this.clazz = clazz;
    }

    public Integer getCountOfRecord() {
        return countOfRecord;
    }

    public void setCountOfRecord(Integer countOfRecord) {
        this.countOfRecord = countOfRecord;
    }

    public Integer getTotalCountOfRecords() {
        return totalCountOfRecords;
    }

    public void setTotalCountOfRecords(Integer totalCountOfRecords) {
        this.totalCountOfRecords = totalCountOfRecords;
    }
}
