/*
 * Builds a Listing record for a newly created security on the mkrs market with Active workflow
 * status. Callers obtain a builder from builder(), then call append once with the stored security
 * to copy its id, creation time, symbol and names, and once with the matching new-request to copy
 * the lot size. build() then copies every collected field into a fresh Listing. The market and
 * status come from constants, so no append can change them.
 */
package ru.tordenor.clearing.securities.component;

import java.math.BigDecimal;
import java.time.Instant;

import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurity;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurity;
import ru.zennonia.classes.statics.data.misc.Listing;
import ru.zennonia.classes.statics.data.security.MoneyMarketSecurity;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.EquitySecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityNewRequest;
import ru.tordenor.platform.enumeration.Market;
import ru.tordenor.platform.enumeration.Status;

/**
 * Mutable and not synchronized, so one instance serves a single build. Each append overwrites only
 * the fields it sets, so when two security appends are made the later one wins, and fields no
 * append touched stay null in the Listing.
 */
public class ListingBuilder {
    private Instant created;
    private Long securityId;
    private BigDecimal lotSize;
    private final String market = Market.mkrs.getKey();
    private String symbolCode;
    private String symbolName;
    private String tradingCurrency;
    private final String workflowStatus = Status.Active.getKey();

    public static ListingBuilder builder(){
        return new ListingBuilder();
    }
    private ListingBuilder(){}

    /**
     * Copies the security-side fields but not lotSize, which only the request overloads set, so a
     * Listing also needs the matching request append.
     */
    public ListingBuilder append (MoneyMarketSecurity mms) {
        created =  mms.getCreated();
        securityId = mms.getId();
        symbolCode = mms.getSecuritySymbol();
        symbolName = mms.getFullName();
        tradingCurrency = mms.getNominalCurrency();

        return this;
    }

    public ListingBuilder append (MoneyMarketSecurityNewRequest mmsReq) {
        lotSize = mmsReq.getLotSize();

        return this;
    }

    /**
     * Unlike the money-market and fixed-income overloads, leaves tradingCurrency untouched, so it
     * keeps any value set by an earlier append or stays null.
     */
    public ListingBuilder append (EquitySecurity equitySecurity) {
        created =  equitySecurity.getCreated();
        securityId = equitySecurity.getId();
        symbolCode = equitySecurity.getSecuritySymbol();
        symbolName = equitySecurity.getFullName();

        return this;
    }

    public ListingBuilder append (EquitySecurityNewRequest request) {
        lotSize = request.getLotSize();

        return this;
    }

    public ListingBuilder append (FixedIncomeSecurity fixedIncomeSecurity) {
        created =  fixedIncomeSecurity.getCreated();
        securityId = fixedIncomeSecurity.getId();
        symbolCode = fixedIncomeSecurity.getSecuritySymbol();
        symbolName = fixedIncomeSecurity.getFullName();
        tradingCurrency = fixedIncomeSecurity.getNominalCurrency();

        return this;
    }

    public ListingBuilder append (FixedIncomeSecurityNewRequest request) {
        lotSize = request.getLotSize();

        return this;
    }

    /**
     * Can be called at any point; every call creates a new Listing from the current field values,
     * so repeated calls yield separate objects with the same content.
     */
    public Listing build() {
        Listing listing = new Listing();

        listing.setCreated(created);
        listing.setSecurityId(securityId);
        listing.setLotSize(lotSize);
        listing.setMarket(market);
        listing.setSymbolCode(symbolCode);
        listing.setSymbolName(symbolName);
        listing.setTradingCurrency(tradingCurrency);
        listing.setWorkflowStatus(workflowStatus);

        return listing;
    }
}
