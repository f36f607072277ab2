/*
 * Lists the clearing tables the update service can handle, each with its text code, the name of
 * its Hazelcast map and its entity class. Incoming table codes are matched to a constant through
 * canProcess, and the entity class and map name then say where and as what its rows live. The
 * static outTables map ties each output table to a TableProcessor. The processor names the input
 * table whose update event feeds it, and holds two functions that read ids from the entities. Each
 * function casts its argument to one fixed class, so it must be given an entity of that class.
 */
package ru.tordenor.clearing.utility.Enum;

import java.util.Map;
import java.util.function.Function;

import ru.zennonia.classes.statics.data.sdf.SDf01;
import ru.zennonia.classes.statics.data.sdf.SDf02;
import ru.zennonia.classes.statics.data.sdf.SDf03;
import ru.zennonia.classes.statics.data.sdf.SDf04;
import ru.zennonia.classes.statics.data.sdf.SDf06;
import ru.zennonia.classes.statics.data.sdf.SDf07;
import ru.zennonia.classes.statics.data.sdf.SDf52;
import ru.zennonia.classes.statics.data.sdf.SDf53;
import ru.zennonia.classes.statics.data.sdf.SDf54;
import ru.zennonia.classes.statics.data.sdf.SDf55;
import ru.tordenor.platform.classes.base.TordenorObjectBase;

/**
 * Перечисление таблиц БД клиринга, которые может обработать Сервис обновления таблиц клиринга.
 */
@SuppressWarnings("rawtypes")
public enum Table {
    S_DF01("DF-01", "Map_SDf01", SDf01.class),
    S_DF04("DF-04", "Map_SDf04", SDf04.class),
    S_DF06("DF-06", "Map_SDf06", SDf06.class),
    S_DF52("DF-52", "Map_sDf52", SDf52.class),
    S_DF55("DF-55", "Map_sDf55", SDf55.class),
    S_DF02("DF-02", "Map_SDf02", SDf02.class),
    S_DF03("DF-03", "Map_SDf03", SDf03.class),
    S_DF07("DF-07", "Map_SDf07", SDf07.class),
    S_DF53("DF-53", "Map_sDf53", SDf53.class),
    S_DF54("DF-54", "Map_sDf54", SDf54.class);

    /**
     * Map.of builds an immutable map of five output tables. The inGenerationId function casts to
     * the input table's class, while inSdfId casts to the output table's class. For example, for
     * S_DF02 the generation id is read from an SDf01 and the in-id from an SDf02. For S_DF04 and
     * S_DF55 the inSdfId function always yields null.
     */
    public static final Map<Table, TableProcessor> outTables = Map.of(
            S_DF02, new TableProcessor(S_DF01, v -> ((SDf01) v).getGenerationId(), v -> ((SDf02) v).getInSDfId()),
            S_DF04, new TableProcessor(S_DF03, v -> ((SDf03) v).getGenerationId(), v -> null),
            S_DF07, new TableProcessor(S_DF06, v -> ((SDf06) v).getGenerationId(), v -> ((SDf07) v).getInSDfId()),
            S_DF53, new TableProcessor(S_DF52, v -> ((SDf52) v).getGenerationId(), v -> ((SDf53) v).getInSDfId()),
            S_DF55, new TableProcessor(S_DF54, v -> ((SDf54) v).getGenerationId(), v -> null));
    /**
     * Public text code such as "DF-01", as compared by canProcess.
     */
    public final String tableSDf;
    private final String hazelcastMapName;
    private final Class<? extends TordenorObjectBase> entityClass;

    Table(String tableSDf, String hazelcastMapName, Class<? extends TordenorObjectBase> entityClass) {
        this.tableSDf = tableSDf;
        this.hazelcastMapName = hazelcastMapName;
        this.entityClass = entityClass;
    }

    public String getHazelcastMapName() {
        return hazelcastMapName;
    }

    /**
     * Case-sensitive exact match: "DF-01" matches S_DF01 but "df-01" does not, and a null argument
     * returns false rather than throwing.
     */
    public boolean canProcess(String tableSDf) {
        return this.tableSDf.equals(tableSDf);
    }

    public Class<? extends TordenorObjectBase> getEntityClass() {
        return entityClass;
    }

    /**
     * Описатель алгоритма поиска сущности, требуемой для расчёта ВХОДного поля выходной S_DF таблицы клиринга
     * (все выходные таблицы требуют по 2 и более сущности для расчёта своих ВХОДных полей)
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class TableProcessor {
        // Input table whose update event triggers recalculation of the output table keyed to this
        // processor.
        public final Table inTable;
        public final Function<TordenorObjectBase, Long> inGenerationId;
        // May be a function that always returns null, as for S_DF04 and S_DF55.
        public final Function<TordenorObjectBase, Long> inSdfId;

        /**
         * Конструктор
         *
         * @param inTable       Таблица, с которой приходит сообщение-событие обновления входных данных.
         * @param inGenerationId Функция для получения входного GenerationId из объекта, который он присылает.
         */
        public TableProcessor(Table inTable, Function<TordenorObjectBase, Long> inGenerationId,
                              Function<TordenorObjectBase, Long> inSdfId) {
            this.inTable = inTable;
            this.inGenerationId = inGenerationId;
            this.inSdfId = inSdfId;
        }
    }
}
