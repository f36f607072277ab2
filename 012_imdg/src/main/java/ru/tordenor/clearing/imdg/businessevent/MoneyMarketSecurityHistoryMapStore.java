/*
 * Persists money market security history events into MONEY_MARKET_SECURITY_HISTORY for the cache
 * map Map_MoneyMarketSecurityHistory. It builds on ASecurityHistoryMapStore rather than the
 * template base that the other stores here extend directly. The event envelope and the
 * MoneyMarketSecurity snapshot are flattened into one array matching the getFields column order.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.security.MoneyMarketSecurity;
import ru.zennonia.classes.statics.data.security.MoneyMarketSecurityHistory;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class MoneyMarketSecurityHistoryMapStore extends ASecurityHistoryMapStore<MoneyMarketSecurityHistory> {

    public MoneyMarketSecurityHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_MoneyMarketSecurityHistory";
    }

    @Override
    public String getTableName() {
        return "MONEY_MARKET_SECURITY_HISTORY";
    }

    @Override
    public String[] getFields() {
        // Unlike the listing or market stores, there are no CREATED_AT or UPDATED_AT columns; the
        // payload starts with the security's own id followed by its SECURITY_ID.
        return new String[]{"ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE", "MONEY_MARKET_SECURITY_ID",
                "SECURITY_ID", "DESCRIPTION", "START_DATE", "END_DATE", "NOMINAL_VALUE", "NOMINAL_CURRENCY", "TERM_TYPE", "CONVENTION", "CLEARING_ORGANIZATION"};
    }

    @Override
    protected Object[] objectToField(MoneyMarketSecurityHistory historyLog) {
        MoneyMarketSecurity moneyMarketSecurity = historyLog.getObject();
        // START_DATE and END_DATE hold LocalDate values, so they use toDateFromLocalDate, while
        // the event time is an Instant and uses toDateFromInstant.
        Object[] args = new Object[]{historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getUserId(), historyLog.getEventType(), moneyMarketSecurity.getId(), moneyMarketSecurity.getSecurityId(),
                moneyMarketSecurity.getDescription(), TimeUtil.toDateFromLocalDate(moneyMarketSecurity.getStartDate()),
                TimeUtil.toDateFromLocalDate(moneyMarketSecurity.getEndDate()), moneyMarketSecurity.getNominalValue(),
                moneyMarketSecurity.getNominalCurrency(), moneyMarketSecurity.getTermType(), moneyMarketSecurity.getConvention(), moneyMarketSecurity.getClearingOrganization()};
        return args;
    }
}
