/*
 * Maps AdmittedLiabilitiesRegister entries to the ADMITTED_LIABILITIES_REGISTER table for the
 * TemplateMapStore base. getFields, objectReader and objectToField share one order of twelve
 * columns, which starts with descriptive columns and puts ID ninth, so no value may be assumed to
 * sit at position zero. Three values need conversion: two Instant timestamps and one LocalDate
 * clearing date.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.register.AdmittedLiabilitiesRegister;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class AdmittedLiabilitiesRegisterMapStore extends TemplateMapStore<AdmittedLiabilitiesRegister> {
    public AdmittedLiabilitiesRegisterMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_AdmittedLiabilitiesRegister";
    }

    /**
     * @return the tableName
     */
    @Override
    public String getTableName() {
        return "ADMITTED_LIABILITIES_REGISTER";
    }

    @Override
    public String[] getFields() {
        // objectToField returns its values in exactly this sequence, e.g. index 8 is ID and index
        // 11 is CLEARING_DATE.
        return new String[]{
                "COMPANY_FULL_NAME"
                ,"SESSION_ID"
                ,"SECURITY_SYMBOL"
                ,"SECURITY_FULL_NAME"
                ,"COMPANY_ID"
                ,"CLEARING_CODE"
                ,"ACCOUNT"
                ,"AMOUNT"
                ,"ID"
                ,"CREATED_AT"
                ,"UPDATED_AT"
                ,"CLEARING_DATE"

        };
    }

    @Override
    public AdmittedLiabilitiesRegister objectReader(ResultSet resultSet) throws SQLException{
        final AdmittedLiabilitiesRegister object = new AdmittedLiabilitiesRegister();

        object.setCompanyFullName(resultSet.getObject("COMPANY_FULL_NAME", String.class));
        object.setSessionId(resultSet.getObject("SESSION_ID", Long.class));
        object.setSecuritySymbol(resultSet.getObject("SECURITY_SYMBOL", String.class));
        object.setSecurityFullName(resultSet.getObject("SECURITY_FULL_NAME", String.class));
        object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        object.setClearingCode(resultSet.getObject("CLEARING_CODE", String.class));
        object.setAccount(resultSet.getObject("ACCOUNT", String.class));
        // AMOUNT is read as BigDecimal, so the exact decimal value is kept rather than a
        // floating-point approximation.
        object.setAmount(resultSet.getObject("AMOUNT", BigDecimal.class));
        object.setId(resultSet.getObject("ID", Long.class));
        object.setCreated(getInstantFromTimestamp(resultSet,"CREATED_AT"));
        object.setUpdated(getInstantFromTimestamp(resultSet,"UPDATED_AT"));
        // CLEARING_DATE is a date without time and is read as a LocalDate, whereas CREATED_AT and
        // UPDATED_AT become Instants.
        object.setClearingDate(getLocalDateFromSqlDate(resultSet,"CLEARING_DATE"));


        return object;
    }

    @Override
    public Object[] objectToField(AdmittedLiabilitiesRegister object) {
        // The clearing date is written back with TimeUtil.toDateFromLocalDate and the timestamps
        // with toDateFromInstant, each in the same slot as its column in getFields.
        Object[] args = new Object[]{
                object.getCompanyFullName()
                , object.getSessionId()
                , object.getSecuritySymbol()
                , object.getSecurityFullName()
                , object.getCompanyId()
                , object.getClearingCode()
                , object.getAccount()
                , object.getAmount()
                , object.getId()
                , TimeUtil.toDateFromInstant(object.getCreated())
                , TimeUtil.toDateFromInstant(object.getUpdated())
                , TimeUtil.toDateFromLocalDate(object.getClearingDate())

        };
        return args;
    }
}
