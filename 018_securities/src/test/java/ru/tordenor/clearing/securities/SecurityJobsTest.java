/*
 * Tests the create, update and delete jobs for equity, fixed-income, currency-pair and
 * money-market securities over the shared grid and embedded broker. Each test seeds its own rows
 * straight into the grid and sends one request through the base class's send. It checks the
 * answer, then reads the stored row back to confirm the change. Most tests then alter the same
 * request, or repeat it, to provoke one specific refusal. The grid is static and shared, so every
 * test uses its own row ids and security symbols, which keeps seeded or created rows from
 * colliding across tests.
 */
package ru.tordenor.clearing.securities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.EquitySecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.EquitySecurityUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeSecurityUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.security.CurrencyPairSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.security.CurrencyPairSecurityUpdateRequest;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurity;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurity;
import ru.zennonia.classes.statics.data.misc.Listing;
import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.zennonia.classes.statics.data.security.MoneyMarketSecurity;
import ru.zennonia.classes.statics.data.security.Security;

/** Jobs 5-10, 13-15 and 19-21: new, update and delete of the four kinds of securities. */
class SecurityJobsTest extends SecuritiesTestBase {

    /**
     * Fills the fields a stored security needs to count as active and returns the same object, so
     * it can be passed straight into put. The short name simply repeats the symbol.
     */
    static <T extends Security> T stored(T security, long id, String type, String symbol) {
        security.setId(id);
        security.setInstrumentType(type);
        security.setSecuritySymbol(symbol);
        security.setShortName(symbol);
        security.setWorkflowStatus("ACTV");
        return security;
    }

    /**
     * A delete request carries only the target row's id.
     */
    static CommonDeleteRequest delete(Long id) {
        CommonDeleteRequest req = new CommonDeleteRequest();
        req.setId(id);
        return req;
    }

    @Test
    void equityNew() throws Exception {
        EquitySecurityNewRequest req = new EquitySecurityNewRequest();
        // The surrounding spaces are deliberate: the lookup below searches for "EQNEW", so the
        // stored symbol is expected to be trimmed.
        req.setSecuritySymbol(" EQNEW ");
        req.setShortName("Equity");
        req.setInstrumentType("EQTY");
        req.setIssuerId(COMPANY_ID);
        assertSuccess(send("equity-security-new", req));
        EquitySecurity stored = find("Map_EquitySecurity", "securitySymbol", "EQNEW");
        // A new equity is expected to carry its own row id as its security id.
        assertEquals(stored.getId(), stored.getSecurityId());
        assertEquals("ACTV", stored.getWorkflowStatus());

        // The lower-case symbol is expected to clash with the stored "EQNEW", so the duplicate
        // check must ignore case.
        req.setSecuritySymbol("eqnew");
        assertRefused(SecuritiesError.InstrumentAlreadyExists, send("equity-security-new", req));
        // A fresh symbol makes sure this refusal comes from the role check for user 999, not from
        // the duplicate check.
        req.setSecuritySymbol("EQROLE");
        assertRefused(SecuritiesError.UserVerifyDenial, send("equity-security-new", req, USER_WITHOUT_ROLE));
    }

    @Test
    void equityUpdate() throws Exception {
        put("Map_EquitySecurity", stored(new EquitySecurity(), 201, "EQTY", "EQUPD"));
        EquitySecurityUpdateRequest req = new EquitySecurityUpdateRequest();
        req.setId(201L);
        req.setSecuritySymbol("EQUPD");
        req.setShortName("Renamed");
        req.setInstrumentType("EQTY");
        assertSuccess(send("equity-security-update", req));
        assertEquals("Renamed", this.<EquitySecurity>get("Map_EquitySecurity", 201L).getShortName());

        // No row was seeded under 404, so the same update must fail as not found.
        req.setId(404L);
        assertRefused(SecuritiesError.InstrumentNotFound, send("equity-security-update", req));
    }

    @Test
    void equityDelete() throws Exception {
        put("Map_EquitySecurity", stored(new EquitySecurity(), 202, "EQTY", "EQDEL"));
        assertSuccess(send("equity-security-delete", delete(202L)));
        assertEquals("BLKD", this.<EquitySecurity>get("Map_EquitySecurity", 202L).getWorkflowStatus());

        // The row now has status BLKD, so a repeated delete is refused as not active rather than
        // not found.
        assertRefused(SecuritiesError.InstrumentNotActive, send("equity-security-delete", delete(202L)));
    }

    @Test
    void fixedIncomeNew() throws Exception {
        FixedIncomeSecurityNewRequest req = new FixedIncomeSecurityNewRequest();
        req.setSecuritySymbol("BNEW");
        req.setShortName("Bond");
        req.setInstrumentType("BOND");
        req.setNominalCurrency("RUB");
        assertSuccess(send("fixed-income-security-new", req));
        FixedIncomeSecurity stored = find("Map_FixedIncomeSecurity", "securitySymbol", "BNEW");
        assertEquals("RUB", stored.getNominalCurrency());

        // A fresh symbol isolates the cause: XXX is not among the seeded currencies RUB and USD.
        req.setSecuritySymbol("BNEW2");
        req.setNominalCurrency("XXX");
        assertRefused(SecuritiesError.WrongFieldValue, send("fixed-income-security-new", req));
    }

    @Test
    void fixedIncomeUpdate() throws Exception {
        put("Map_FixedIncomeSecurity", stored(new FixedIncomeSecurity(), 211, "BOND", "BUPD"));
        put("Map_EquitySecurity", stored(new EquitySecurity(), 212, "EQTY", "BUPDEQ"));
        FixedIncomeSecurityUpdateRequest req = new FixedIncomeSecurityUpdateRequest();
        req.setId(211L);
        req.setSecuritySymbol("BUPD");
        req.setInstrumentType("BOND");
        req.setCoupon(new BigDecimal("7.5"));
        assertSuccess(send("fixed-income-security-update", req));
        assertEquals(new BigDecimal("7.5"), this.<FixedIncomeSecurity>get("Map_FixedIncomeSecurity", 211L).getCoupon());

        // Only company 70 is seeded, so an unknown issuer id is refused as a wrong field value.
        req.setIssuerId(404L);
        assertRefused(SecuritiesError.WrongFieldValue, send("fixed-income-security-update", req));
    }

    @Test
    void fixedIncomeDelete() throws Exception {
        put("Map_FixedIncomeSecurity", stored(new FixedIncomeSecurity(), 213, "BOND", "BDEL"));
        assertSuccess(send("fixed-income-security-delete", delete(213L)));
        assertEquals("BLKD", this.<FixedIncomeSecurity>get("Map_FixedIncomeSecurity", 213L).getWorkflowStatus());

        assertRefused(SecuritiesError.InstrumentNotFound, send("fixed-income-security-delete", delete(404L)));
    }

    @Test
    void currencyPairNew() throws Exception {
        CurrencyPairSecurityNewRequest req = new CurrencyPairSecurityNewRequest();
        req.setInstrumentType("CRNC");
        req.setSecuritySymbol("USDRUB_TOM");
        req.setShortName("USD/RUB");
        req.setFullName("USD/RUB TOM");
        // Pair 50 is the one seeded in the base class.
        req.setCurrencyPairId(CURRENCY_PAIR_ID);
        req.setBaseUnitSize(BigDecimal.ONE);
        req.setSettlementType("T1");
        req.setWorkflowStatus("ACTV");
        assertSuccess(send("currency-pair-securities-new", req));
        CurrencyPairSecurity stored = find("Map_CurrencyPairSecurity", "securitySymbol", "USDRUB_TOM");
        assertEquals(CURRENCY_PAIR_ID, stored.getCurrencyPairId());

        // Pair 404 is not seeded, and the expected refusal for it is MarketNotFound.
        req.setCurrencyPairId(404L);
        assertRefused(SecuritiesError.MarketNotFound, send("currency-pair-securities-new", req));
    }

    @Test
    void currencyPairUpdate() throws Exception {
        put("Map_CurrencyPairSecurity", stored(new CurrencyPairSecurity(), 221, "CRNC", "EURRUB_TOM"));
        CurrencyPairSecurityUpdateRequest req = new CurrencyPairSecurityUpdateRequest();
        req.setId(221L);
        req.setInstrumentType("CRNC");
        req.setSecuritySymbol("EURRUB_TOM");
        req.setShortName("EUR/RUB");
        req.setFullName("EUR/RUB TOM");
        req.setCurrencyPairId(CURRENCY_PAIR_ID);
        req.setBaseUnitSize(BigDecimal.TEN);
        req.setSettlementType("T1");
        req.setWorkflowStatus("ACTV");
        assertSuccess(send("currency-pair-securities-update", req));
        assertEquals(BigDecimal.TEN, this.<CurrencyPairSecurity>get("Map_CurrencyPairSecurity", 221L).getBaseUnitSize());

        // Removing one required field from an otherwise valid update must give
        // RequiredFieldIsEmpty.
        req.setSettlementType(null);
        assertRefused(SecuritiesError.RequiredFieldIsEmpty, send("currency-pair-securities-update", req));
    }

    @Test
    void currencyPairDelete() throws Exception {
        put("Map_CurrencyPairSecurity", stored(new CurrencyPairSecurity(), 222, "CRNC", "CNYRUB_TOM"));
        assertSuccess(send("currency-pair-securities-delete", delete(222L)));
        assertEquals("BLKD", this.<CurrencyPairSecurity>get("Map_CurrencyPairSecurity", 222L).getWorkflowStatus());

        // Row 223 exists, but as an equity, so a currency-pair delete must not see it. The lookup
        // is expected to use only the currency-pair map.
        put("Map_EquitySecurity", stored(new EquitySecurity(), 223, "EQTY", "NOTPAIR"));
        assertRefused(SecuritiesError.InstrumentNotFound, send("currency-pair-securities-delete", delete(223L)));
    }

    @Test
    void moneyMarketNew() throws Exception {
        MoneyMarketSecurityNewRequest req = new MoneyMarketSecurityNewRequest();
        req.setSecuritySymbol("DEPNEW");
        req.setShortName("Deposit");
        req.setInstrumentType("RATE");
        req.setNominalCurrency("RUB");
        req.setStartDate(LocalDate.of(2026, 1, 1));
        req.setEndDate(LocalDate.of(2026, 2, 1));
        req.setLotSize(BigDecimal.ONE);
        assertSuccess(send("money-market-security-new", req));
        MoneyMarketSecurity stored = find("Map_MoneyMarketSecurity", "securitySymbol", "DEPNEW");
        // Creating a money-market security is expected to also create exactly one listing for it
        // on the seeded market mkrs.
        Listing listing = find("Map_Listing", "securityId", stored.getId());
        assertEquals("mkrs", listing.getMarket());

        req.setSecuritySymbol("DEPNEW2");
        // A fresh symbol, with an end date set before the start date, isolates the date check.
        req.setEndDate(LocalDate.of(2025, 1, 1));
        assertRefused(SecuritiesError.WrongFieldValue, send("money-market-security-new", req));
    }

    /**
     * Builds an active mkrs listing for the given security, as a money-market update or delete
     * expects to find one.
     */
    static Listing listingOf(long id, long securityId) {
        Listing listing = new Listing();
        listing.setId(id);
        listing.setSecurityId(securityId);
        listing.setMarket("mkrs");
        listing.setWorkflowStatus("ACTV");
        return listing;
    }

    @Test
    void moneyMarketUpdate() throws Exception {
        put("Map_MoneyMarketSecurity", stored(new MoneyMarketSecurity(), 231, "RATE", "DEPUPD"));
        MoneyMarketSecurityUpdateRequest req = new MoneyMarketSecurityUpdateRequest();
        req.setId(231L);
        req.setSecuritySymbol("DEPUPD");
        req.setShortName("Deposit");
        req.setInstrumentType("RATE");
        req.setLotSize(BigDecimal.TEN);

        // without its listing the update is refused and rolled back, and the transaction is closed
        assertRefused(SecuritiesError.ListingNotFound, send("money-market-security-update", req));
        // The lot size is still unset after the refusal, which shows nothing from the failed
        // update was written.
        assertEquals(null, this.<MoneyMarketSecurity>get("Map_MoneyMarketSecurity", 231L).getLotSize());
        // With the listing seeded, the identical request must now succeed.
        put("Map_Listing", listingOf(232, 231));
        assertSuccess(send("money-market-security-update", req));
        assertEquals(BigDecimal.TEN, this.<MoneyMarketSecurity>get("Map_MoneyMarketSecurity", 231L).getLotSize());
        // The update is expected to copy the lot size onto the listing too.
        assertEquals(BigDecimal.TEN, this.<Listing>get("Map_Listing", 232L).getLotSize());

        req.setInstrumentType(null);
        // Sent after a success, so it also shows that a new transaction opens after the earlier
        // rollback.
        assertRefused(SecuritiesError.RequiredFieldIsEmpty, send("money-market-security-update", req));
    }

    @Test
    void moneyMarketDelete() throws Exception {
        put("Map_MoneyMarketSecurity", stored(new MoneyMarketSecurity(), 233, "RATE", "DEPDEL"));
        put("Map_Listing", listingOf(234, 233));
        assertSuccess(send("money-market-security-delete", delete(233L)));
        assertEquals("BLKD", this.<MoneyMarketSecurity>get("Map_MoneyMarketSecurity", 233L).getWorkflowStatus());
        // Deleting a money-market security is expected to block its listing as well.
        assertEquals("BLKD", this.<Listing>get("Map_Listing", 234L).getWorkflowStatus());

        // Repeating the delete on the now-blocked row is refused as not active.
        assertRefused(SecuritiesError.InstrumentNotActive, send("money-market-security-delete", delete(233L)));
    }
}
