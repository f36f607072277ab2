/*
 * Maps PairSdf objects to and from rows of the PAIR_SDF table for the map Map_PairSdf. The
 * TemplateMapStore base takes the names and column list from the overrides, reads rows with
 * objectReader and writes the positional values from objectToField. Those values must keep the
 * getFields order.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.register.PairSdf;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class PairSdfMapStore extends TemplateMapStore<PairSdf> {
    public PairSdfMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_PairSdf";
    }

    @Override
    public String getTableName() {
        return "PAIR_SDF";
    }

    @Override
    public String[] getFields() {
        // objectToField must follow this order exactly, from ID through OUT_S_DF.
        return new String[]{
            "ID",
            "CREATED_AT",
            "UPDATED_AT",
            "IN_S_DF_ID",
            "IN_S_DF",
            "OUT_S_DF_ID",
            "OUT_S_DF"
        };
    }

    @Override
    public PairSdf objectReader(ResultSet resultSet) throws SQLException {
        PairSdf object = new PairSdf();
            object.setId(resultSet.getObject("ID", Long.class));
            object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
            object.setUpdated(getInstantFromTimestamp(resultSet,"UPDATED_AT"));
            // Only ID is read as Long. All four IN_ and OUT_ columns are read as String, including
            // the ones ending in _ID.
            object.setInSDfId(resultSet.getObject("IN_S_DF_ID", String.class));
            object.setInSDf(resultSet.getObject("IN_S_DF", String.class));
            object.setOutSDfId(resultSet.getObject("OUT_S_DF_ID", String.class));
            object.setOutSDf(resultSet.getObject("OUT_S_DF", String.class));
        return object;
    }

    @Override
    public Object[] objectToField(PairSdf object) {
        // Only the two timestamps are converted with TimeUtil; the rest are bound as read.
        Object[] args = {
            object.getId(),
            TimeUtil.toDateFromInstant(object.getCreated()),
            TimeUtil.toDateFromInstant(object.getUpdated()),
            object.getInSDfId(),
            object.getInSDf(),
            object.getOutSDfId(),
            object.getOutSDf()
        };
        return args;
    }

}
