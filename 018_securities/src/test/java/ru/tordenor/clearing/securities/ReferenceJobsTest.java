/*
 * Tests the reference-data jobs of the securities service: coupon periods, currencies,
 * fixed-income cash flows and listings. A "new" test sends a request, checks the stored row, and
 * then resends or changes the request to trigger one particular SecuritiesError. An "update" or
 * "delete" test first stores a row directly with put under a fixed id, then sends the request and
 * checks the row again by that id. Each test uses its own range of fixed ids and symbols, so tests
 * sharing the grid maps do not collide. Helpers from SecurityJobsTest build the stored securities,
 * listings and delete requests.
 */
package ru.tordenor.clearing.securities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CouponPeriodNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CouponPeriodUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CurrencyNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CurrencyUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeCashFlowNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeCashFlowUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.ListingNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.ListingUpdateRequest;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.zennonia.classes.statics.data.instrument.issue.CouponPeriod;
import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurity;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeCashFlow;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.misc.Listing;
import ru.zennonia.classes.statics.data.security.MoneyMarketSecurity;

/** Jobs 1-4, 11-12 and 16-18: coupon periods, currencies, cash flows and listings. */
class ReferenceJobsTest extends SecuritiesTestBase {

    @Test
    void couponPeriodNew() throws Exception {
        CouponPeriodNewRequest req = new CouponPeriodNewRequest();
        // No security 301 is stored here; the new period is checked through its securityId.
        req.setSecurityId(301L);
        req.setNumber(1L);
        req.setCouponRate(new BigDecimal("5.5"));
        req.setPeriodStartDate(LocalDate.of(2026, 1, 1));
        req.setPeriodEndDate(LocalDate.of(2026, 7, 1));
        assertSuccess(send("coupon_period-new", req));
        assertEquals(new BigDecimal("5.5"), this.<CouponPeriod>find("Map_CouponPeriod", "securityId", 301L).getCouponRate());

        // Sending the identical request again must be refused as CouponPeriodAlreadyExists.
        assertRefused(SecuritiesError.CouponPeriodAlreadyExists, send("coupon_period-new", req));
    }

    @Test
    void couponPeriodUpdate() throws Exception {
        // The stored period has id 302, security 303 and number 2, and the update below repeats
        // all three.
        CouponPeriod stored = new CouponPeriod();
        stored.setId(302L);
        stored.setSecurityId(303L);
        stored.setNumber(2L);
        put("Map_CouponPeriod", stored);
        CouponPeriodUpdateRequest req = new CouponPeriodUpdateRequest();
        req.setId(302L);
        req.setSecurityId(303L);
        req.setNumber(2L);
        req.setCouponRate(BigDecimal.TEN);
        assertSuccess(send("coupon_period-update", req));
        assertEquals(BigDecimal.TEN, this.<CouponPeriod>get("Map_CouponPeriod", 302L).getCouponRate());

        // For security 303 only number 2 is stored, so number 9 must be refused as
        // CouponPeriodNotFound.
        req.setNumber(9L);
        assertRefused(SecuritiesError.CouponPeriodNotFound, send("coupon_period-update", req));
    }

    @Test
    void currencyNew() throws Exception {
        CurrencyNewRequest req = new CurrencyNewRequest();
        req.setCurrencyCode("CHF");
        req.setCountryCode("CH");
        assertSuccess(send("currency-new", req));
        assertEquals("CH", this.<Currency>find("Map_Currency", "currencyCode", "CHF").getCountryCode());

        // A second CHF currency must be refused as CurrencyAlreadyExists.
        assertRefused(SecuritiesError.CurrencyAlreadyExists, send("currency-new", req));
    }

    @Test
    void currencyUpdate() throws Exception {
        Currency stored = new Currency();
        stored.setId(311L);
        stored.setCurrencyCode("JPY");
        put("Map_Currency", stored);
        CurrencyUpdateRequest req = new CurrencyUpdateRequest();
        req.setId(311L);
        req.setCurrencyCode("JPY");
        req.setCountryCode("JP");
        assertSuccess(send("currency-update", req));
        assertEquals("JP", this.<Currency>get("Map_Currency", 311L).getCountryCode());

        // Same id, but code ZZZ: the test expects CurrencyNotFound.
        req.setCurrencyCode("ZZZ");
        assertRefused(SecuritiesError.CurrencyNotFound, send("currency-update", req));
    }

    @Test
    void cashFlowNew() throws Exception {
        FixedIncomeCashFlowNewRequest req = new FixedIncomeCashFlowNewRequest();
        // The symbol "401" is given as text, yet the cash flow is expected under securityId 401L.
        // The non-numeric symbol below is expected to give WrongFieldValue.
        req.setSecuritySymbol("401");
        req.setNumber(1L);
        req.setValueDate(LocalDate.of(2026, 7, 1));
        req.setNominalValue(new BigDecimal("1000"));
        assertSuccess(send("fixed-income-cash-flow-new", req));
        assertEquals(1L, this.<FixedIncomeCashFlow>find("Map_FixedIncomeCashFlow", "securityId", 401L).getNumber());

        req.setSecuritySymbol("SU26238");
        assertRefused(SecuritiesError.WrongFieldValue, send("fixed-income-cash-flow-new", req));
    }

    @Test
    void cashFlowUpdate() throws Exception {
        FixedIncomeCashFlow stored = new FixedIncomeCashFlow();
        stored.setId(411L);
        stored.setSecurityId(402L);
        stored.setNumber(2L);
        put("Map_FixedIncomeCashFlow", stored);
        FixedIncomeCashFlowUpdateRequest req = new FixedIncomeCashFlowUpdateRequest();
        req.setId(411L);
        // "402" matches the securityId of the stored cash flow 411.
        req.setSecuritySymbol("402");
        req.setNominalValue(new BigDecimal("900"));
        assertSuccess(send("fixed-income-cash-flow-update", req));
        assertEquals(new BigDecimal("900"), this.<FixedIncomeCashFlow>get("Map_FixedIncomeCashFlow", 411L).getNominalValue());

        // Id 404 is not stored; the test expects CouponPeriodNotFound.
        req.setId(404L);
        assertRefused(SecuritiesError.CouponPeriodNotFound, send("fixed-income-cash-flow-update", req));
    }

    /**
     * Takes the listing built by SecurityJobsTest.listingOf and sets its market.
     */
    static Listing listingOf(long id, long securityId, String market) {
        Listing listing = SecurityJobsTest.listingOf(id, securityId);
        listing.setMarket(market);
        return listing;
    }

    @Test
    void listingNew() throws Exception {
        // The equity is stored first, and the new listing is expected to take its symbol LSTNEW as
        // symbolCode.
        put("Map_EquitySecurity", SecurityJobsTest.stored(new EquitySecurity(), 421, "EQTY", "LSTNEW"));
        ListingNewRequest req = new ListingNewRequest();
        req.setSecurityId(421L);
        req.setMarket("FOND");
        req.setLotSize(BigDecimal.TEN);
        req.setTradingCurrency("RUB");
        assertSuccess(send("listing-new", req));
        assertEquals("LSTNEW", this.<Listing>find("Map_Listing", "securityId", 421L).getSymbolCode());

        // An unknown market must be refused as MarketNotFound.
        req.setMarket("NOPE");
        assertRefused(SecuritiesError.MarketNotFound, send("listing-new", req));
    }

    @Test
    void listingUpdate() throws Exception {
        put("Map_EquitySecurity", SecurityJobsTest.stored(new EquitySecurity(), 431, "EQTY", "LSTUPD"));
        put("Map_Listing", listingOf(432, 431, "FOND"));
        ListingUpdateRequest req = new ListingUpdateRequest();
        req.setId(432L);
        req.setSecurityId(431L);
        req.setLotSize(new BigDecimal("5"));
        assertSuccess(send("listing-update", req));
        assertEquals(new BigDecimal("5"), this.<Listing>get("Map_Listing", 432L).getLotSize());

        // A listing on a money market security must be refused as ListingOnMMSUpdatedBySystem,
        // while the same request on an equity listing succeeds.
        put("Map_MoneyMarketSecurity", SecurityJobsTest.stored(new MoneyMarketSecurity(), 433, "RATE", "LSTMMS"));
        put("Map_Listing", listingOf(434, 433, "mkrs"));
        req.setId(434L);
        req.setSecurityId(433L);
        assertRefused(SecuritiesError.ListingOnMMSUpdatedBySystem, send("listing-update", req));
    }

    @Test
    void listingDelete() throws Exception {
        // Only the listing is stored; security 436 is not.
        put("Map_Listing", listingOf(435, 436, "FOND"));
        assertSuccess(send("listing-delete", SecurityJobsTest.delete(435L)));
        // A delete sets workflowStatus to BLKD and keeps the row.
        assertEquals("BLKD", this.<Listing>get("Map_Listing", 435L).getWorkflowStatus());

        // Deleting the now BLKD listing again must be refused as InstrumentNotActive.
        assertRefused(SecuritiesError.InstrumentNotActive, send("listing-delete", SecurityJobsTest.delete(435L)));
    }
}
