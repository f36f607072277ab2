/*
 * Lists the exportable tables, each constant binding a file-name prefix, a Hazelcast map name and
 * an entity class. FilenameTemplate upper-cases the prefix when writing names and compares it
 * ignoring case when counting earlier files.
 */
package ru.tordenor.clearing.dbf.exporter.logic.data.enums;

import ru.zennonia.classes.statics.data.sdf.SDf02;
import ru.zennonia.classes.statics.data.sdf.SDf03;
import ru.zennonia.classes.statics.data.sdf.SDf05;
import ru.zennonia.classes.statics.data.sdf.SDf07;
import ru.zennonia.classes.statics.data.sdf.SDf51;
import ru.zennonia.classes.statics.data.sdf.SDf53;
import ru.zennonia.classes.statics.data.sdf.SDf54;
import ru.zennonia.classes.statics.data.sdf.SDf56;
import ru.tordenor.platform.classes.base.TordenorObjectBase;

/**
 * Данные таблицы
 */
public enum Table {
    /**
     * The arguments are prefix, map name and entity class, in that order. A prefix must contain no
     * underscore, because countSameFilesInDir splits file names on _ and takes the first part as
     * the prefix.
     */
    S_DF02(
            "DF-02",
            "Map_SDf02",
            SDf02.class
    ),

    S_DF03(
            "DF-03",
            "Map_SDf03",
            SDf03.class
    ),

    S_DF05(
            "DF-05",
            "Map_SDf05",
            SDf05.class
    ),

    S_DF07(
            "DF-07",
            "Map_SDf07",
            SDf07.class
    ),

    /**
     * From here on the map names start with Map_sDf instead of Map_SDf, and the getter returns
     * them exactly as written.
     */
    S_DF51(
            "DF-51",
            "Map_sDf51",
            SDf51.class
    ),

    S_DF53(
            "DF-53",
            "Map_sDf53",
            SDf53.class
    ),

    S_DF54(
            "DF-54",
            "Map_sDf54",
            SDf54.class
    ),

    S_DF56(
            "DF-56",
            "Map_sDf56",
            SDf56.class
    )
    ;


    /**
     * Префикс имени файла
     */
    private final String filePrefix;

    /**
     * Имя хранилища по таблицам
     */
    private final String hazelcastMapName;

    /**
     * Класс сущности
     */
    private final Class<? extends TordenorObjectBase> entityClass;

    Table(String filePrefix, String hazelcastMapName, Class<? extends TordenorObjectBase> entityClass) {
        this.filePrefix = filePrefix;
        this.hazelcastMapName = hazelcastMapName;
        this.entityClass = entityClass;
    }

    public String getHazelcastMapName() {
        return hazelcastMapName;
    }

    public String getFilePrefix() {
        return filePrefix;
    }

    public Class<? extends TordenorObjectBase> getEntityClass() {
        return entityClass;
    }
}
