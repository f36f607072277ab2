/*
 * Maps rows of table S_DF55 to SDf55 objects and back for the map named "Map_sDf55", filling in
 * the hooks of the inherited TemplateMapStore. getFields names the columns and objectToField gives
 * the values for them in the same order. objectReader builds one object from the current row of a
 * ResultSet, reading columns by name. loadAllKeys returns the ids of rows whose GENERATION_TIME
 * falls on the current calendar day, so only that day's rows are offered as keys. Every column
 * except ID, GENERATION_TIME and GENERATION_ID is carried as a String.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.sdf.SDf55;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.log.ExceptionUtils;
import ru.tordenor.platform.utils.time.TimeUtil;

/**
 * Registered as a Spring bean; the single constructor lets Spring inject the JdbcTemplate without
 * further annotation.
 */
@Component
public class SDf55MapStore extends TemplateMapStore<SDf55> {

    /**
     * Hands the JdbcTemplate to the base class; loadAllKeys later queries through the inherited
     * jdbcTemplate field.
     */
    public SDf55MapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }                           

    /**
     * Constant name of the map this store serves; it must match the map name the rest of the
     * program uses for SDf55 entries.
     */
    @Override
    public String getMapName() {
        return "Map_sDf55";
    }    

    /**
     * Table name that loadAllKeys concatenates straight into its SQL, so it must stay a plain,
     * valid identifier.
     */
    @Override
    public String getTableName() {
        return "S_DF55";
    }   

    /**
     * Column names in the exact order objectToField emits values: position i here pairs with
     * position i there, so adding, removing or moving a column means changing both lists together.
     */
    @Override
    public String[] getFields() {
        // A fresh array is built on every call, so a caller that modifies the result cannot affect
        // later calls.
        return new String[] {"ID",
                            "SEG_TYPE",
                            "DOC_TYPE",
                            "DOCNM_REF",
                            "DOCNMPREV",
                            "SBANKCODE",
                            "C_ACC_DEB",
                            "SBANKNAM1",
                            "SBANKNAM2",
                            "SBANKNAM3",
                            "SBANKNAM4",
                            "SBANKNAM5",
                            "RBANKCODE",
                            "C_ACC_CRED",
                            "RBANKNAM1",
                            "RBANKNAM2",
                            "RBANKNAM3",
                            "RBANKNAM4",
                            "RBANKNAM5",
                            "OP_TYPE",
                            "OP_ORDER",
                            "PAY_DATE",
                            "PAY_VAL",
                            "SUM_DEB",
                            "SCLIENTN1",
                            "SCLIENTN2",
                            "SCLIENTN3",
                            "SCLIENTN4",
                            "INN_DEB",
                            "KPP_DEB",
                            "ACC_DEB",
                            "RCLIENTN1",
                            "RCLIENTN2",
                            "RCLIENTN3",
                            "RCLIENTN4",
                            "INN_CRED",
                            "KPP_CRED",
                            "ACC_KR_1",
                            "SPECIF_1",
                            "SEND_TYPE",
                            "DOC_RESULT",
                            "FILE_NAME",
                            "GENERATION_TIME",
                            "GENERATION_ID",
                            "_DOC__NUM",
                            "_DOC__DATE",
                            "_VALUE_DATE",
                            "_SWIFT_BEN",
                            "_SWIFT_INT",
                            };
    }

    /**
     * Returns only today's keys, not every id in the table; rows from earlier days are never
     * listed by this method.
     */
    @Override
    public Iterable<Long> loadAllKeys() {
        log.debug("loadAllKeys from " + getTableName());
        try {
            // The cutoff is LocalDate.now() in the JVM's default time zone and is compared with
            // generation_time cut down to a date. For example, on a run during 10 March a row
            // generated at 23:59 on 9 March is skipped and one generated at 00:01 on 10 March is
            // included. An empty result gives an empty list, and a NULL id would come back as 0
            // because ResultSet.getLong maps SQL NULL to 0.
            List<Long> keys = jdbcTemplate.query("select id from " + getTableName() + " where cast(generation_time as date) = ?", new Object[]{LocalDate.now()}, (resultSet, i) -> resultSet.getLong("id"));
            return keys;
        }
        catch (Throwable e) {
            log.error("{}", ExceptionUtils.getStackTrace(e));
            throw e;
        }
    }

    /**
     * Reads exactly one row at the cursor the caller has already positioned; it does not advance
     * the ResultSet. Each column is fetched by name, so the column order in the query does not
     * matter, but every name listed here must be present in it.
     */
    @Override
    public SDf55 objectReader(ResultSet resultSet) throws SQLException {
        SDf55 object = new SDf55();
        // getObject with Long.class returns null for SQL NULL, where getLong would return 0, so a
        // missing id stays distinguishable.
        object.setId(resultSet.getObject("ID", Long.class)); 
        object.setSeg_type(resultSet.getObject("SEG_TYPE", String.class)); 
        object.setDoc_type(resultSet.getObject("DOC_TYPE", String.class)); 
        object.setDocnm_ref(resultSet.getObject("DOCNM_REF", String.class)); 
        object.setDocnmprev(resultSet.getObject("DOCNMPREV", String.class)); 
        object.setSbankcode(resultSet.getObject("SBANKCODE", String.class)); 
        object.setC_acc_deb(resultSet.getObject("C_ACC_DEB", String.class)); 
        object.setSbanknam1(resultSet.getObject("SBANKNAM1", String.class)); 
        object.setSbanknam2(resultSet.getObject("SBANKNAM2", String.class)); 
        object.setSbanknam3(resultSet.getObject("SBANKNAM3", String.class)); 
        object.setSbanknam4(resultSet.getObject("SBANKNAM4", String.class)); 
        object.setSbanknam5(resultSet.getObject("SBANKNAM5", String.class)); 
        object.setRbankcode(resultSet.getObject("RBANKCODE", String.class)); 
        object.setC_acc_cred(resultSet.getObject("C_ACC_CRED", String.class)); 
        object.setRbanknam1(resultSet.getObject("RBANKNAM1", String.class)); 
        object.setRbanknam2(resultSet.getObject("RBANKNAM2", String.class)); 
        object.setRbanknam3(resultSet.getObject("RBANKNAM3", String.class)); 
        object.setRbanknam4(resultSet.getObject("RBANKNAM4", String.class)); 
        object.setRbanknam5(resultSet.getObject("RBANKNAM5", String.class)); 
        object.setOp_type(resultSet.getObject("OP_TYPE", String.class)); 
        object.setOp_order(resultSet.getObject("OP_ORDER", String.class)); 
        // Date-like and amount-like columns such as PAY_DATE, PAY_VAL and SUM_DEB are copied as
        // raw strings with no parsing or validation.
        object.setPay_date(resultSet.getObject("PAY_DATE", String.class)); 
        object.setPay_val(resultSet.getObject("PAY_VAL", String.class));
        object.setSum_deb(resultSet.getObject("SUM_DEB", String.class)); 
        object.setSclientn1(resultSet.getObject("SCLIENTN1", String.class)); 
        object.setSclientn2(resultSet.getObject("SCLIENTN2", String.class)); 
        object.setSclientn3(resultSet.getObject("SCLIENTN3", String.class)); 
        object.setSclientn4(resultSet.getObject("SCLIENTN4", String.class)); 
        object.setInn_deb(resultSet.getObject("INN_DEB", String.class)); 
        object.setKpp_deb(resultSet.getObject("KPP_DEB", String.class)); 
        object.setAcc_deb(resultSet.getObject("ACC_DEB", String.class)); 
        object.setRclientn1(resultSet.getObject("RCLIENTN1", String.class)); 
        object.setRclientn2(resultSet.getObject("RCLIENTN2", String.class)); 
        object.setRclientn3(resultSet.getObject("RCLIENTN3", String.class)); 
        object.setRclientn4(resultSet.getObject("RCLIENTN4", String.class)); 
        object.setInn_cred(resultSet.getObject("INN_CRED", String.class)); 
        object.setKpp_cred(resultSet.getObject("KPP_CRED", String.class)); 
        object.setAcc_kr_1(resultSet.getObject("ACC_KR_1", String.class)); 
        object.setSpecif_1(resultSet.getObject("SPECIF_1", String.class)); 
        object.setSend_type(resultSet.getObject("SEND_TYPE", String.class)); 
        object.setDoc_result(resultSet.getObject("DOC_RESULT", String.class)); 
        object.setFileName(resultSet.getObject("FILE_NAME", String.class)); 
        // GENERATION_TIME is the only column that goes through the inherited
        // getInstantFromTimestamp helper; all others use getObject directly.
        object.setGenerationTime(getInstantFromTimestamp(resultSet, "GENERATION_TIME")); 
        // Read as a nullable Long for the same reason as ID.
        object.setGenerationId(resultSet.getObject("GENERATION_ID", Long.class)); 
        object.setDoc_Num(resultSet.getObject("_DOC__NUM", String.class)); 
        object.setDoc_Date(resultSet.getObject("_DOC__DATE", String.class)); 
        object.setValue_date(resultSet.getObject("_VALUE_DATE", String.class)); 
        object.setSwift_ben(resultSet.getObject("_SWIFT_BEN", String.class)); 
        object.setSwift_int(resultSet.getObject("_SWIFT_INT", String.class));

        return object;
    }

    /**
     * Builds the value array for one object, the reverse of objectReader.
     */
    @Override
    public Object[] objectToField(SDf55 object) {

        // The order must match getFields entry for entry; GENERATION_TIME is the one value
        // converted, from the object's Instant to a date value via TimeUtil.toDateFromInstant, and
        // all other getters pass through as they are.
        Object[] args = new Object[]{object.getId(),
                    object.getSeg_type(),
                    object.getDoc_type(),
                    object.getDocnm_ref(),
                    object.getDocnmprev(),
                    object.getSbankcode(),
                    object.getC_acc_deb(),
                    object.getSbanknam1(),
                    object.getSbanknam2(),
                    object.getSbanknam3(),
                    object.getSbanknam4(),
                    object.getSbanknam5(),
                    object.getRbankcode(),
                    object.getC_acc_cred(),
                    object.getRbanknam1(),
                    object.getRbanknam2(),
                    object.getRbanknam3(),
                    object.getRbanknam4(),
                    object.getRbanknam5(),
                    object.getOp_type(),
                    object.getOp_order(),
                    object.getPay_date(),
                    object.getPay_val(),
                    object.getSum_deb(),
                    object.getSclientn1(),
                    object.getSclientn2(),
                    object.getSclientn3(),
                    object.getSclientn4(),
                    object.getInn_deb(),
                    object.getKpp_deb(),
                    object.getAcc_deb(),
                    object.getRclientn1(),
                    object.getRclientn2(),            
                    object.getRclientn3(),
                    object.getRclientn4(),
                    object.getInn_cred(),
                    object.getKpp_cred(),
                    object.getAcc_kr_1(),
                    object.getSpecif_1(),
                    object.getSend_type(),
                    object.getDoc_result(),
                    object.getFileName(),
                    TimeUtil.toDateFromInstant(object.getGenerationTime()),
                    object.getGenerationId(),
                    object.getDoc_Num(),
                    object.getDoc_Date(),
                    object.getValue_date(),
                    object.getSwift_ben(),
                    object.getSwift_int()
        };

        // A new array is returned on every call, one slot per column name from getFields.
        return args;
    }

}
