/*
 * Moves the outgoing document journal between OUT_DOCUMENT_JOURNAL and Map_OutDocumentJournal. It
 * follows the incoming journal store but carries ADDRESSEE instead of SENDER and POST_DATE instead
 * of RECEIPT_DATE, and has no COMMENT column. getFields lists fourteen columns; objectReader reads
 * each by name into an OutDocumentJournal, and objectToField writes values back at the same
 * positions, converting the dates and the registration time.
 */
package ru.tordenor.clearing.imdg.object;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.journal.OutDocumentJournal;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class OutDocumentJournalMapStore extends TemplateMapStore<OutDocumentJournal> {
    public OutDocumentJournalMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_OutDocumentJournal";
    }

    @Override
    public String getTableName() {
        return "OUT_DOCUMENT_JOURNAL";
    }

    @Override
    public String[] getFields() {
        // POST_DATE comes before RESULT_STATUS, and objectToField keeps exactly this order, so a
        // new column needs an entry at the matching index there.
        String fields[] = {"ID"
                ,"REGISTRATION_DATE"
                ,"REGISTRATION_TIME"
                ,"REGISTRATION_NUMBER"
                ,"DOCUMENT_NAME"
                ,"ADDRESSEE"
                ,"QUANTITY"
                ,"CLEARING_CODE"
                ,"COURIER_TYPE"
                ,"EMAIL_DATE"
                ,"AMOUNT"
                ,"DOSSIER_NUMBER"
                ,"POST_DATE"
                ,"RESULT_STATUS"
        };
        return fields;
    }

    @Override
    public OutDocumentJournal objectReader(ResultSet resultSet) throws SQLException {
        // Lookup is by column name, so reading RESULT_STATUS before POST_DATE does not matter;
        // QUANTITY and REGISTRATION_NUMBER come back as null, not 0, when the column is NULL.
        OutDocumentJournal obj = new OutDocumentJournal();
        obj.setId(resultSet.getObject("ID", Long.class));
        obj.setRegistrationDate(getLocalDateFromSqlDate(resultSet, "REGISTRATION_DATE"));
        obj.setRegistrationTime(getLocalTimeFromSqlTime(resultSet, "REGISTRATION_TIME"));
        obj.setRegistrationNumber(resultSet.getObject("REGISTRATION_NUMBER", Long.class));
        obj.setDocumentName(resultSet.getObject("DOCUMENT_NAME", String.class));
        obj.setAddressee(resultSet.getObject("ADDRESSEE", String.class));
        obj.setQuantity(resultSet.getObject("QUANTITY", Long.class));
        obj.setClearingCode(resultSet.getObject("CLEARING_CODE", String.class));
        obj.setCourierType(resultSet.getObject("COURIER_TYPE", String.class));
        obj.setEmailDate(getLocalDateFromSqlDate(resultSet, "EMAIL_DATE"));
        // Reading AMOUNT as BigDecimal keeps the stored decimal value exactly.
        obj.setAmount(resultSet.getObject("AMOUNT", BigDecimal.class));
        obj.setDossierNumber(resultSet.getObject("DOSSIER_NUMBER", String.class));
        obj.setResultStatus(resultSet.getObject("RESULT_STATUS", String.class));
        obj.setPostDate(getLocalDateFromSqlDate(resultSet, "POST_DATE"));
        return obj;
    }

    @Override
    public Object[] objectToField (OutDocumentJournal object) {
        // REGISTRATION_TIME goes out through toDateFromLocalTime and the three LocalDate fields
        // through toDateFromLocalDate; all other values pass through unchanged.
        Object[] args = {
                object.getId()
                ,TimeUtil.toDateFromLocalDate(object.getRegistrationDate())
                ,TimeUtil.toDateFromLocalTime(object.getRegistrationTime())
                ,object.getRegistrationNumber()
                ,object.getDocumentName()
                ,object.getAddressee()
                ,object.getQuantity()
                ,object.getClearingCode()
                ,object.getCourierType()
                ,TimeUtil.toDateFromLocalDate(object.getEmailDate())
                ,object.getAmount()
                ,object.getDossierNumber()
                ,TimeUtil.toDateFromLocalDate(object.getPostDate())
                ,object.getResultStatus()
        };
        return args;
    }
}
