/*
 * Tests the securities gateway topics, one per security kind: bond, equity, money market and
 * currency pair. Each test wraps a plain new-request in a gateway request, sends it, checks
 * success, then reads the stored security and the rows linked to it by security id from the grid
 * maps. The bond and money market tests send the request a second time after changing fields and
 * check that the stored values follow the second send. Each test ends by switching to a fresh
 * symbol with one field made invalid and expecting RequiredFieldIsEmpty. Request objects are
 * changed in place between sends, so every later send carries the earlier settings as well.
 */
package ru.tordenor.clearing.securities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.tordenor.clearing.platform.messaging.domain.cud.company.EquitySecurityGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.FixedIncomeGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CouponPeriodNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.EquitySecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeCashFlowNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.ListingNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityNewGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.security.CurrencyPairSecurityNewGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.security.CurrencyPairSecurityNewRequest;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.zennonia.classes.statics.data.instrument.issue.CouponPeriod;
import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurity;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeCashFlow;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurity;
import ru.zennonia.classes.statics.data.misc.Listing;
import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.zennonia.classes.statics.data.security.MoneyMarketSecurity;

/** Jobs 22-24: the gateway's upserts of securities with their listings, coupon periods and cash flows. */
class GatewayJobsTest extends SecuritiesTestBase {

    /**
     * Sets only the market and a lot size of one; every other listing field is left unset.
     */
    static ListingNewRequest listing(String market) {
        ListingNewRequest listing = new ListingNewRequest();
        listing.setMarket(market);
        listing.setLotSize(BigDecimal.ONE);
        return listing;
    }

    @Test
    void bondGateway() throws Exception {
        FixedIncomeSecurityNewRequest bond = new FixedIncomeSecurityNewRequest();
        bond.setSecuritySymbol("GWBOND");
        bond.setShortName("Bond");
        bond.setInstrumentType("BOND");
        FixedIncomeGatewayRequest req = new FixedIncomeGatewayRequest(bond);
        // The issuer is given by uuid, and the stored bond is expected to carry COMPANY_ID as its
        // issuerId.
        req.setUuid(COMPANY_UUID);
        req.setSecurityType("BOND");
        req.setListing(List.of(listing("FOND")));
        CouponPeriodNewRequest coupon = new CouponPeriodNewRequest();
        coupon.setNumber(1L);
        coupon.setCouponRate(BigDecimal.TEN);
        req.setCouponPeriods(List.of(coupon));
        FixedIncomeCashFlowNewRequest cashFlow = new FixedIncomeCashFlowNewRequest();
        cashFlow.setNumber(1L);
        cashFlow.setNominalValue(new BigDecimal("1000"));
        req.setFixedIncomesCashFlow(List.of(cashFlow));
        assertSuccess(send("security-bond-gateway-request-new", req));
        // Same symbol on the second send, with a new short name and coupon rate; both sends must
        // succeed.
        bond.setShortName("Bond renamed");
        coupon.setCouponRate(BigDecimal.ONE);
        assertSuccess(send("security-bond-gateway-request-new", req));

        FixedIncomeSecurity stored = find("Map_FixedIncomeSecurity", "securitySymbol", "GWBOND");
        assertEquals("Bond renamed", stored.getShortName());
        assertEquals(COMPANY_ID, stored.getIssuerId());
        assertEquals("FOND", this.<Listing>find("Map_Listing", "securityId", stored.getId()).getMarket());
        // A coupon rate of ONE shows that the second send's coupon values are what is stored.
        assertEquals(BigDecimal.ONE, this.<CouponPeriod>find("Map_CouponPeriod", "securityId", stored.getId()).getCouponRate());
        assertEquals(1L, this.<FixedIncomeCashFlow>find("Map_FixedIncomeCashFlow", "securityId", stored.getId()).getNumber());

        // A new symbol is used so the refusal comes only from the empty instrument type.
        bond.setSecuritySymbol("GWBOND2");
        bond.setInstrumentType(null);
        assertRefused(SecuritiesError.RequiredFieldIsEmpty, send("security-bond-gateway-request-new", req));
    }

    @Test
    void equityGateway() throws Exception {
        EquitySecurityNewRequest equity = new EquitySecurityNewRequest();
        equity.setSecuritySymbol("GWEQ");
        equity.setShortName("Share");
        equity.setInstrumentType("EQTY");
        EquitySecurityGatewayRequest req = new EquitySecurityGatewayRequest(equity);
        req.setUuid(COMPANY_UUID);
        req.setSecurityType("EQTY");
        req.setListing(List.of(listing("FOND")));
        assertSuccess(send("security-eqty-gateway-request-new", req));
        EquitySecurity stored = find("Map_EquitySecurity", "securitySymbol", "GWEQ");
        assertEquals(COMPANY_ID, stored.getIssuerId());
        // The listing's symbolCode is expected to equal the security symbol.
        assertEquals("GWEQ", this.<Listing>find("Map_Listing", "securityId", stored.getId()).getSymbolCode());

        equity.setSecuritySymbol("GWEQ2");
        // A blank short name must be refused like an empty one.
        equity.setShortName(" ");
        assertRefused(SecuritiesError.RequiredFieldIsEmpty, send("security-eqty-gateway-request-new", req));
    }

    @Test
    void moneyMarketGateway() throws Exception {
        MoneyMarketSecurityNewRequest mms = new MoneyMarketSecurityNewRequest();
        mms.setSecuritySymbol("GWDEP");
        mms.setShortName("Deposit");
        mms.setInstrumentType("RATE");
        mms.setNominalCurrency("RUB");
        mms.setLotSize(BigDecimal.ONE);
        MoneyMarketSecurityNewGatewayRequest req = new MoneyMarketSecurityNewGatewayRequest();
        req.setUuid(COMPANY_UUID);
        req.setMoneyMarketSecurityNewRequest(mms);
        assertSuccess(send("money-gateway-market-security", req));
        // The lot size change is checked on the listing, not on the security.
        mms.setLotSize(BigDecimal.TEN);
        assertSuccess(send("money-gateway-market-security", req));
        MoneyMarketSecurity stored = find("Map_MoneyMarketSecurity", "securitySymbol", "GWDEP");
        assertEquals(COMPANY_ID, stored.getIssuerId());
        assertEquals(BigDecimal.TEN, this.<Listing>find("Map_Listing", "securityId", stored.getId()).getLotSize());

        mms.setSecuritySymbol("GWDEP2");
        // A missing nominal currency must be refused.
        mms.setNominalCurrency(null);
        assertRefused(SecuritiesError.RequiredFieldIsEmpty, send("money-gateway-market-security", req));
    }

    @Test
    void currencyPairGateway() throws Exception {
        CurrencyPairSecurityNewRequest pair = new CurrencyPairSecurityNewRequest();
        pair.setInstrumentType("CRNC");
        pair.setSecuritySymbol("USD000UTSTOM");
        pair.setShortName("USDRUB_TOM");
        pair.setFullName("USD/RUB TOM");
        pair.setBaseUnitSize(BigDecimal.ONE);
        pair.setSettlementType("T1");
        pair.setWorkflowStatus("ACTV");
        pair.setLotSize(new BigDecimal("1000"));
        CurrencyPairSecurityNewGatewayRequest req = new CurrencyPairSecurityNewGatewayRequest();
        // No uuid here: the pair is given by trade mode and the two letter codes, and the stored
        // security is expected to point at CURRENCY_PAIR_ID.
        req.setTradeMode("CURR");
        req.setLotCurrencyLetterCode("USD");
        req.setMatchedCurrencyLetterCode("RUB");
        req.setCurrencySecurityNewRequest(pair);
        assertSuccess(send("currency-pair-securities-gateway-new", req));
        CurrencyPairSecurity stored = find("Map_CurrencyPairSecurity", "securitySymbol", "USD000UTSTOM");
        assertEquals(CURRENCY_PAIR_ID, stored.getCurrencyPairId());
        Listing listing = find("Map_Listing", "securityId", stored.getId());
        // The listing market is expected to equal the trade mode, and the trading currency the
        // matched letter code.
        assertEquals("CURR", listing.getMarket());
        assertEquals("RUB", listing.getTradingCurrency());

        pair.setSecuritySymbol("EUR000UTSTOM");
        // An unknown matched letter code must be refused with RequiredFieldIsEmpty.
        req.setMatchedCurrencyLetterCode("XXX");
        assertRefused(SecuritiesError.RequiredFieldIsEmpty, send("currency-pair-securities-gateway-new", req));
    }
}
