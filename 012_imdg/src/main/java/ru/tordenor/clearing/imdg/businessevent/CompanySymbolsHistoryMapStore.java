/*
 * Converts each CompanySymbolsHistory event into an 8-value row for COMPANY_SYMBOLS_HISTORY,
 * holding the company id, symbol and symbol value.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.company.CompanySymbolsHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class CompanySymbolsHistoryMapStore extends TemplateEventMapStore<CompanySymbolsHistory> {

    public CompanySymbolsHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_CompanySymbolsHistory";
    }

    @Override
    public String getTableName() {
        return "COMPANY_SYMBOLS_HISTORY";
    }

    @Override
    public String[] getFields() {
        // Mixed case: the four event columns are upper case like the sibling stores, the four
        // symbol columns lower case; objectToField follows this order.
        return new String[]{"ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE", "company_symbols_id", "company_id", "company_symbol",
                "company_symbol_value"};
    }

    @Override
    public Object[] objectToField(CompanySymbolsHistory historyLog) {
        // Event id, converted time, user id and type, then symbol id, company id, symbol and
        // value, eight values in total.
        CompanySymbols object = historyLog.getObject();
        return new Object[]{
                historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()), historyLog.getUserId(),
                historyLog.getEventType(), object.getId(), object.getCompanyId(),
                object.getCompanySymbol(), object.getCompanySymbolValue()
        };
    }
}
