/*
 * Moves the incoming document journal between IN_DOCUMENT_JOURNAL and the grid map
 * Map_InDocumentJournal, reading rows into InDocumentJournal objects and flattening objects back
 * into column values. The fifteen columns in getFields drive both directions: objectReader fetches
 * each one by name, and objectToField emits values in the same order as that list. On read, the
 * dates and the registration time go through base-class helpers; on write, they go through
 * TimeUtil.
 */
package ru.tordenor.clearing.imdg.object;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.journal.InDocumentJournal;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class InDocumentJournalMapStore extends TemplateMapStore<InDocumentJournal> {

    public InDocumentJournalMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() { return "Map_InDocumentJournal";}

    @Override
    public String getTableName() {
        return "IN_DOCUMENT_JOURNAL";
    }

    @Override
    public String[] getFields() {
        // COMMENT comes before RECEIPT_DATE and RESULT_STATUS is last; any column added here needs
        // a value at the same index in objectToField.
        String fields[] = {"ID"
                ,"REGISTRATION_DATE"
                ,"REGISTRATION_TIME"
                ,"REGISTRATION_NUMBER"
                ,"DOCUMENT_NAME"
                ,"SENDER"
                ,"QUANTITY"
                ,"CLEARING_CODE"
                ,"COURIER_TYPE"
                ,"EMAIL_DATE"
                ,"AMOUNT"
                ,"DOSSIER_NUMBER"
                ,"COMMENT"
                ,"RECEIPT_DATE"
                ,"RESULT_STATUS"
        };
        return fields;
    }

    @Override
    public InDocumentJournal objectReader(ResultSet resultSet) throws SQLException {
        // Columns are looked up by name, so the setter order need not follow getFields, and
        // reading RESULT_STATUS before COMMENT has no effect. The typed getObject calls give null,
        // not 0, for NULL numeric columns such as QUANTITY.
        InDocumentJournal obj = new InDocumentJournal();
        obj.setId(resultSet.getObject("ID", Long.class));
        obj.setRegistrationDate(getLocalDateFromSqlDate(resultSet, "REGISTRATION_DATE"));
        // REGISTRATION_TIME is a separate time-of-day column, read into a LocalTime by the base
        // helper, apart from REGISTRATION_DATE.
        obj.setRegistrationTime(getLocalTimeFromSqlTime(resultSet, "REGISTRATION_TIME"));
        obj.setRegistrationNumber(resultSet.getObject("REGISTRATION_NUMBER", Long.class));
        obj.setDocumentName(resultSet.getObject("DOCUMENT_NAME", String.class));
        obj.setSender(resultSet.getObject("SENDER", String.class));
        obj.setQuantity(resultSet.getObject("QUANTITY", Long.class));
        obj.setClearingCode(resultSet.getObject("CLEARING_CODE", String.class));
        obj.setCourierType(resultSet.getObject("COURIER_TYPE", String.class));
        obj.setEmailDate(getLocalDateFromSqlDate(resultSet, "EMAIL_DATE"));
        obj.setAmount(resultSet.getObject("AMOUNT", BigDecimal.class));
        obj.setDossierNumber(resultSet.getObject("DOSSIER_NUMBER", String.class));
        obj.setResultStatus(resultSet.getObject("RESULT_STATUS", String.class));
        obj.setComment(resultSet.getObject("COMMENT", String.class));
        obj.setReceiptDate(getLocalDateFromSqlDate(resultSet, "RECEIPT_DATE"));
        return obj;
    }

    @Override
    public Object[] objectToField(InDocumentJournal object) {
        // Positions mirror getFields: the registration time goes out through toDateFromLocalTime,
        // the three dates through toDateFromLocalDate, and all other values unchanged.
        Object[] args = {
            object.getId()
            ,TimeUtil.toDateFromLocalDate(object.getRegistrationDate())
            ,TimeUtil.toDateFromLocalTime(object.getRegistrationTime())
            ,object.getRegistrationNumber()
            ,object.getDocumentName()
            ,object.getSender()
            ,object.getQuantity()
            ,object.getClearingCode()
            ,object.getCourierType()
            ,TimeUtil.toDateFromLocalDate(object.getEmailDate())
            ,object.getAmount()
            ,object.getDossierNumber()
            ,object.getComment()
            ,TimeUtil.toDateFromLocalDate(object.getReceiptDate())
            ,object.getResultStatus()
        };
        return args;
    }
}
