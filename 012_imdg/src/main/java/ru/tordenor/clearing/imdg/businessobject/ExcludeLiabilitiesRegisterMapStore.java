/*
 * Maps ExcludeLiabilitiesRegister objects to and from EXCLUDE_LIABILITIES_REGISTER rows, serving
 * the map Map_ExcludeLiabilitiesRegister. getFields fixes sixteen columns. objectReader builds an
 * object from one ResultSet row by column label. objectToField produces a value array in the same
 * order for writing. Two timestamp columns map to Instants, and three date columns (the validity
 * range and the settlement date) map to LocalDates.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.register.ExcludeLiabilitiesRegister;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ExcludeLiabilitiesRegisterMapStore extends TemplateMapStore<ExcludeLiabilitiesRegister> {

    /**
     * Spring injects the JdbcTemplate here, and the constructor only forwards it to the
     * superclass.
     */
    public ExcludeLiabilitiesRegisterMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ExcludeLiabilitiesRegister";
    }

    @Override
    public String getTableName() {
        return "EXCLUDE_LIABILITIES_REGISTER";
    }

    @Override
    public String[] getFields() {
        // Sixteen entries, and objectToField returns exactly sixteen values in this order. For
        // example, SUM_LIABILITIES is fifteenth in both, and SETTLEMENT_DATE is last in both.
        return new String[]{
                "ID",
                "CREATED_AT",
                "UPDATED_AT",
                "SESSION_ID",
                "VALID_FROM_DATE",
                "VALID_TO_DATE",
                "COMPANY_ID",
                "COMPANY_FULL_NAME",
                "INN",
                "SEGMENT",
                "REGISTRY_CODE",
                "ACCOUNT",
                "REGISTRY_STATUS",
                "CURRENCY",
                "SUM_LIABILITIES",
                "SETTLEMENT_DATE"
        };
    }

    @Override
    public ExcludeLiabilitiesRegister objectReader(ResultSet resultSet) throws SQLException {
        ExcludeLiabilitiesRegister object = new ExcludeLiabilitiesRegister();
                // Reading is by label, so reordering getFields does not change this method, but it
                // does require reordering objectToField.
                object.setId(resultSet.getObject("ID", Long.class));
                object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
                object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
                object.setSessionId(resultSet.getObject("SESSION_ID", Long.class));
                // The validity bounds are read as dates, not timestamps. The LocalDate results
                // keep no time of day.
                object.setValidFromDate(getLocalDateFromSqlDate(resultSet, "VALID_FROM_DATE"));
                object.setValidToDate(getLocalDateFromSqlDate(resultSet, "VALID_TO_DATE"));
                object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
                object.setCompanyFullName(resultSet.getObject("COMPANY_FULL_NAME", String.class));
                // INN, SEGMENT, REGISTRY_CODE, ACCOUNT, REGISTRY_STATUS and CURRENCY are all taken
                // as Strings, and a NULL column leaves the field null.
                object.setInn(resultSet.getObject("INN", String.class));
                object.setSegment(resultSet.getObject("SEGMENT", String.class));
                object.setRegistryCode(resultSet.getObject("REGISTRY_CODE", String.class));
                object.setAccount(resultSet.getObject("ACCOUNT", String.class));
                object.setRegistryStatus(resultSet.getObject("REGISTRY_STATUS", String.class));
                object.setCurrency(resultSet.getObject("CURRENCY", String.class));
                // The liabilities sum is read as a BigDecimal, so its scale and precision come
                // through as the driver reports them and are not rounded to a double.
                object.setSumLiabilities(resultSet.getObject("SUM_LIABILITIES", java.math.BigDecimal.class));
                object.setSettlementDate(getLocalDateFromSqlDate(resultSet, "SETTLEMENT_DATE"));

        return object;
    }

    @Override
    public Object[] objectToField(ExcludeLiabilitiesRegister object) {
        // The three LocalDate fields and the two Instants are converted through TimeUtil.
        // Everything else is placed as is at the index of its column in getFields.
        Object[] args = new Object[]{
                object.getId(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()),
                object.getSessionId(),
                TimeUtil.toDateFromLocalDate(object.getValidFromDate()),
                TimeUtil.toDateFromLocalDate(object.getValidToDate()),
                object.getCompanyId(),
                object.getCompanyFullName(),
                object.getInn(),
                object.getSegment(),
                object.getRegistryCode(),
                object.getAccount(),
                object.getRegistryStatus(),
                object.getCurrency(),
                object.getSumLiabilities(),
                TimeUtil.toDateFromLocalDate(object.getSettlementDate())
        };

        return args;
    }
}
