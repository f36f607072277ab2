/*
 * Maps rows of table S_DF57 to SDf57 objects and back for the map "Map_sDf57" through the
 * inherited TemplateMapStore hooks. getFields and objectToField list the columns and values in the
 * same order, which here starts with GENERATION_TIME rather than ID. objectReader fills one object
 * from the current ResultSet row by column name. Unlike the S_DF55 and S_DF56 stores, loadAllKeys
 * applies no date filter and returns every id in the table.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.sdf.SDf57;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.log.ExceptionUtils;
import ru.tordenor.platform.utils.time.TimeUtil;

/**
 * Spring bean built through its single constructor, which receives the JdbcTemplate.
 */
@Component
public class SDf57MapStore extends TemplateMapStore<SDf57> {

    /**
     * Passes the JdbcTemplate to the base class; loadAllKeys uses the inherited jdbcTemplate
     * field.
     */
    public SDf57MapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }                           
 
    /**
     * Map name this store serves; it must match what the rest of the program uses for SDf57
     * entries.
     */
    @Override
    public String getMapName() {
        return "Map_sDf57";
    }    

    /**
     * Table name that is concatenated into the loadAllKeys SQL.
     */
    @Override
    public String getTableName() {
        return "S_DF57";
    }   

    /**
     * GENERATION_TIME comes first and ID second; objectToField follows the same order, so any
     * reordering must be made in both places.
     */
    @Override
    public String[] getFields() {
        return new String[] {"GENERATION_TIME",
                            "ID",
                            "DBF_ID",
                            "DEAL_DEB",
                            "DEAL_CRED",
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
                            "PAY_DATE",
                            "EXT_DATE",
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
                            "ACC_KR",
                            "SPECIF",
                            "FILE_NAME",
                            "GENERATION_ID",
                            "_DOC__NUM",
                            "_DOC__DATE",
                            "DT_IN",
                            "KT_IN",
                            "DT_OUT",
                            "KT_OUT",
                            };
    }

    /**
     * Returns every id in S_DF57 regardless of generation_time, so the key count grows with the
     * whole table rather than with one day's rows.
     */
    @Override
    public Iterable<Long> loadAllKeys() {
        log.debug("loadAllKeys from " + getTableName());
        try {
            // No bind parameters are needed because there is no WHERE clause. An empty table
            // yields an empty list, and a NULL id would be read as 0 by getLong.
            List<Long> keys = jdbcTemplate.query("select id from " + getTableName(), (resultSet, i) -> resultSet.getLong("id"));
            return keys;
        }
        catch (Throwable e) {
            log.error("{}", ExceptionUtils.getStackTrace(e));
            throw e;
        }
    }

    /**
     * Reads one row at the cursor the caller has positioned; columns are looked up by name, so
     * every name used here must be present in the query that produced the row.
     */
    @Override
    public SDf57 objectReader(ResultSet resultSet) throws SQLException {
        SDf57 object = new SDf57();
        // Converted through the inherited getInstantFromTimestamp helper; this is the only
        // non-direct read.
        object.setGenerationTime(getInstantFromTimestamp(resultSet, "GENERATION_TIME")); 
        object.setId(resultSet.getObject("ID", Long.class)); 
        // DBF_ID is read as a nullable Long like ID and GENERATION_ID; every other column is read
        // as a String.
        object.setDbfId(resultSet.getObject("DBF_ID", Long.class)); 
        object.setDeal_deb(resultSet.getObject("DEAL_DEB", String.class)); 
        object.setDeal_cred(resultSet.getObject("DEAL_CRED", String.class)); 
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
        // PAY_DATE, EXT_DATE, PAY_VAL and SUM_DEB stay unparsed strings, so any format checks
        // belong to the code that consumes them.
        object.setPay_date(resultSet.getObject("PAY_DATE", String.class)); 
        object.setExt_date(resultSet.getObject("EXT_DATE", String.class)); 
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
        object.setAcc_kr(resultSet.getObject("ACC_KR", String.class)); 
        object.setSpecif(resultSet.getObject("SPECIF", String.class)); 
        object.setFileName(resultSet.getObject("FILE_NAME", String.class)); 
        object.setGenerationId(resultSet.getObject("GENERATION_ID", Long.class));
        object.setDoc_Num(resultSet.getObject("_DOC__NUM", String.class)); 
        object.setDoc_Date(resultSet.getObject("_DOC__DATE", String.class)); 
        // The DT_IN, KT_IN, DT_OUT and KT_OUT columns are copied as strings with no conversion.
        object.setDt_in(resultSet.getObject("DT_IN", String.class)); 
        object.setKt_in(resultSet.getObject("KT_IN", String.class)); 
        object.setDt_out(resultSet.getObject("DT_OUT", String.class)); 
        object.setKt_out(resultSet.getObject("KT_OUT", String.class));

        return object;
    }

    /**
     * Reverse of objectReader: turns one object into column values for the names in getFields.
     */
    @Override
    public Object[] objectToField(SDf57 object) {

        // Starts with GENERATION_TIME converted from Instant to a date value via TimeUtil,
        // mirroring its first place in getFields; every following getter lines up with the next
        // column name.
        Object[] args = new Object[]{TimeUtil.toDateFromInstant(object.getGenerationTime()),
                    object.getId(),
                    object.getDbfId(),
                    object.getDeal_deb(),
                    object.getDeal_cred(),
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
                    object.getPay_date(),
                    object.getExt_date(),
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
                    object.getAcc_kr(),
                    object.getSpecif(),
                    object.getFileName(),
                    object.getGenerationId(),
                    object.getDoc_Num(),
                    object.getDoc_Date(),            
                    object.getDt_in(),
                    object.getKt_in(),
                    object.getDt_out(),
                    object.getKt_out(),
        };

        // A new array is returned on each call, one entry per column in getFields.
        return args;
    }

}
