/*
 * Integration tests drive whole clearing session flows through EventsReceiver. A launcher command
 * on the startOfClearing topic opens a session. SessionContinueEvent messages on "sdf57-process",
 * carrying SDF tables, then push it on until it is CLOS with workflow BLKD. Helpers seed the grid
 * maps before a flow starts: companies, accounts, registries, securities and executions.
 * Afterwards the tests read back registries by trade id, payment instructions by session id, and
 * messages sent to topics. The running session is found by workflowStatus ACTV, so each flow must
 * end before the next starts, and every test uses its own company and trade ids.
 */
package ru.tordenor.clearing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.SessionContinueEvent;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.service.EventsReceiver;
import ru.tordenor.clearing.service.builder.PaymentInstructionBuilderV2;
import ru.tordenor.clearing.session.stage.IntermediateMkrSession;
import ru.tordenor.platform.enumeration.SdfTable;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.enumeration.AccountStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.zennonia.classes.statics.data.execution.ExecutionCommon;
import ru.zennonia.classes.statics.data.execution.ExecutionCurrency;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.zennonia.platform.dictionary.CurrencyPairDictionary;
import ru.zennonia.classes.statics.data.security.Security;

/**
 * The nine session flows, each started by its launcher command and run to its end.
 */
@SuppressWarnings("unchecked")
class SessionFlowsTest extends ClearingTestBase {

    /**
     * Takes every launcher command and continue event the tests send.
     */
    @Autowired
    EventsReceiver receiver;

    /**
     * Returns the first session whose workflowStatus is ACTV, or null when none is. Because it
     * takes the first match, it names the running session only while at most one session is
     * active.
     */
    Session active() {
        return map("Map_Session", Session.class).getFirstObjectByFieldValues(Map.of("workflowStatus", "ACTV"));
    }

    /**
     * Builds the launcher command from session type and section and sends it through ok on the
     * startOfClearing topic.
     */
    void start(String sessionType, String section) {
        LauncherCommandRequest req = new LauncherCommandRequest();
        req.setSessionType(sessionType);
        req.setSection(section);
        ok(receiver, Task.startOfClearing.topic(), req);
    }

    @Test
    void eachFlowRunsFromItsLauncherCommandToItsEnd() {
        // The ids of the closed sessions, kept so that their reports can be checked after all
        // flows have run.
        List<Long> ids = new ArrayList<>();
        // Session type and section of each flow: four FOND, four MKR and one MULT, nine in all.
        String[][] flows = {{"IPOB", "FOND"}, {"IPOT", "FOND"}, {"IPO0", "FOND"}, {"TRDT", "FOND"}, {"CURR", "MKR"},
                {"MEDM", "MKR"}, {"FINL", "MKR"}, {"XDEP", "MKR"}, {"UNIT", "MULT"}};
        // The flows run one after another in the same grid. Each must reach BLKD before the next
        // start, or active() could still return the previous session.
        for (String[] flow : flows) {
            start(flow[0], flow[1]);
            Session session = active();
            assertNotNull(session, flow[0]);
            assertEquals(flow[0], session.getSessionType());

            // A second identical command is sent while the first session is still ACTV, and the
            // test expects the receiver to turn it down, as refused checks.
            LauncherCommandRequest again = new LauncherCommandRequest();
            again.setSessionType(flow[0]);
            again.setSection(flow[1]);
            refused(receiver, Task.startOfClearing.topic(), again);

            // With no deals seeded, a single continue event carrying SDF_01 and SDF_57 carries
            // each flow to its end, as the next asserts require.
            send(receiver, "sdf57-process", new SessionContinueEvent(new SdfTable[]{SdfTable.SDF_01, SdfTable.SDF_57}));
            // Read again by id, so that the asserts see the statuses stored after the event was
            // handled.
            Session closed = map("Map_Session", Session.class).getSingleObjectByID(session.getId());
            assertEquals("CLOS", closed.getSessionStatus(), flow[0]);
            assertEquals("BLKD", closed.getWorkflowStatus(), flow[0]);
            ids.add(session.getId());
        }
        // FinishingSession, the last stage but one of every flow, asks for the session's report
        List<String> reports = sentTo("create-report-for-session-id");
        for (Long id : ids) {
            // Reports are matched by their JSON fragment: for session 42 the text "sessionId":42
            // must appear in at least one message.
            assertTrue(reports.stream().anyMatch(r -> r.contains("\"sessionId\":" + id)), "report of session " + id);
        }
    }

    /**
     * Injected so that its start-up lookup can be run again by hand on a session stored by the
     * test.
     */
    @Autowired
    IntermediateMkrSession intermediateMkrSession;

    @Test
    void aStoredSessionAtAnUnknownStepIsClosedAtStartAndBlocksNoNewSession() throws Exception {
        // A stored session that is still ACTV but whose session status CL99 is no step of the
        // flow. After the lookup, active() must find nothing, so this row no longer counts as
        // running.
        Session stored = new Session();
        stored.setSessionType("MEDM");
        stored.setSection("MKR");
        stored.setSessionStatus("CL99");
        stored.setWorkflowStatus("ACTV");
        map("Map_Session", Session.class).insert(stored);
        // the lookup of a running session, as at the program's start
        intermediateMkrSession.afterPropertiesSet();
        assertEquals(null, active());
    }

    @Test
    void anExecutionSettlingTodayWhoseSessionIsGoneLetsTheFlowEnd() {
        // A buy execution settling today whose session id 987654321 matches no stored session.
        ExecutionFond orphan = fond("B", "B01", "PRMR");
        orphan.setSessionId(987654321L);
        Imdg<ExecutionFond> executions = map("Map_ExecutionFond", ExecutionFond.class);
        executions.insert(orphan);
        // The IPOB flow runs while the orphan is in the map, and its one continue event must still
        // end it at BLKD.
        start("IPOB", "FOND");
        Session session = active();
        send(receiver, "sdf57-process", new SessionContinueEvent(new SdfTable[]{SdfTable.SDF_01, SdfTable.SDF_57}));
        // The orphan is deleted before the assert, so later tests do not see it even when the
        // assert fails.
        executions.delete(orphan);
        assertEquals("BLKD", map("Map_Session", Session.class).getSingleObjectByID(session.getId()).getWorkflowStatus());
    }

    /**
     * Filled by references() on each call, from the grid or from the rows it creates. JUnit makes
     * a new test instance per method by default, so the values are looked up again in every test.
     */
    Long rubId;
    Security share;

    /** The reference rows of the deals, shared by the tests: a share, the rouble transit account. */
    void references() {
        // A RUB currency row must already be in Map_Currency. It is not created here, and getId
        // would throw on a null result.
        rubId = map("Map_Currency", Currency.class).getFirstObjectByFieldValues(Map.of("currencyCode", "RUB")).getId();
        share = map("Map_EquitySecurity", Security.class).getFirstObjectByFieldValues(Map.of("securitySymbol", "SHR1"));
        // The share is created only once. It goes into both the equity and the general security
        // maps, and the RUB transit account TRAN0001 of company 1 is made together with it, so
        // that account too exists once.
        if (share == null) {
            share = new Security();
            share.setInstrumentType("EQTY");
            share.setSecuritySymbol("SHR1");
            map("Map_EquitySecurity", Security.class).insert(share);
            map("Map_Security", Security.class).insert(share);
            account(1L, "TRAN0001", "TRAN");
        }
    }

    /**
     * Inserts an ACTIVE RUB account with processing sign ALWD. Callers read its id right after the
     * insert and rely on the grid filling it in.
     */
    Account account(long companyId, String number, String type) {
        Account a = new Account();
        a.setCompanyId(companyId);
        a.setAccount(number);
        a.setAccountType(type);
        a.setCurrency("RUB");
        a.setStatus(AccountStatus.ACTIVE.getKey());
        a.setProcessingSign("ALWD");
        map("Map_Account", Account.class).insert(a);
        return a;
    }

    /**
     * Inserts one PROC asset registry of designation A. Its code is "A" + instrument + "C" + unit:
     * money M in unit T gives AMCT, shares S in unit F give ASCF. These are the codes the later
     * queries look for.
     */
    Registry asset(TradingClearingRegistry tcr, String instrument, Account account, Long securityId, String symbol, String unit, String balance) {
        Registry r = new Registry();
        r.setRegistryDesignation("A");
        r.setRegistryInstrumentType(instrument);
        r.setRegistryCapacity("C");
        r.setRegistryUnit(unit);
        r.setRegistryCode("A" + instrument + "C" + unit);
        r.setRegistryStatus("PROC");
        r.setCompanyId(tcr.getCompanyId());
        r.setTradingClearingRegistryId(tcr.getId());
        r.setTradingClearingRegistry(tcr.getCode());
        r.setAccountId(account.getId());
        r.setAccount(account.getAccount());
        r.setAccountType(account.getAccountType());
        r.setSecurityId(securityId);
        r.setSecuritySymbol(symbol);
        r.setBalance(new BigDecimal(balance));
        map("Map_Registry", Registry.class).insert(r);
        return r;
    }

    /** An active clearing member of the section with its money and depo accounts, its TCR and assets covering the deals. */
    TradingClearingRegistry member(long companyId, String section) {
        // Makes sure the share and rubId exist before any account or registry refers to them.
        references();
        Company company = new Company();
        company.setId(companyId);
        company.setWorkflowStatus("ACTV");
        company.setClearingCode("C" + companyId);
        company.setShortName("M" + companyId);
        map("Map_Company", Company.class).insert(company);
        Relation relation = new Relation();
        relation.setConsumerId(companyId);
        relation.setService(section);
        relation.setServiceStatus("ACTV");
        map("Map_Relation", Relation.class).insert(relation);
        ClearingMemberCategory category = new ClearingMemberCategory();
        category.setCompanyId(companyId);
        category.setClearingMemberCategory("B");
        map("Map_ClearingMemberCategory", ClearingMemberCategory.class).insert(category);
        // Money account "30411810" + id of type CLRN and depo account "D" + id of type DEPO. The
        // TCR below points at both.
        Account money = account(companyId, "30411810" + companyId, "CLRN");
        Account depo = account(companyId, "D" + companyId, "DEPO");
        DepoAccount depoAccount = new DepoAccount();
        depoAccount.setAccountId(depo.getId());
        depoAccount.setDepoAccountType("C");
        map("Map_DepoAccount", DepoAccount.class).insert(depoAccount);
        TradingClearingRegistry tcr = new TradingClearingRegistry();
        tcr.setCompanyId(companyId);
        tcr.setCode("TCR" + companyId);
        tcr.setMoneyAccountId(money.getId());
        tcr.setDepoAccountId(depo.getId());
        tcr.setStatus("ACTV");
        map("Map_TradingClearingRegistry", TradingClearingRegistry.class).insert(tcr);
        // Units T and F get 5000 roubles and 50 shares, unit B gets zero. A trade of 10 shares at
        // 100, that is 1000 roubles, is therefore covered on both sides.
        for (String unit : new String[]{"T", "B", "F"}) {
            asset(tcr, "M", money, rubId, "RUB", unit, "B".equals(unit) ? "0" : "5000");
            asset(tcr, "S", depo, share.getId(), "SHR1", unit, "B".equals(unit) ? "0" : "50");
        }
        return tcr;
    }

    /** Both sides of one exchange trade settling today: the buyer's and the seller's execution. */
    <E extends ExecutionCommon> void trade(String mapName, E buy, E sell, TradingClearingRegistry buyer, TradingClearingRegistry seller, long tradeId) {
        // One timestamp for both sides, so the two executions of a trade carry the same exchange
        // time.
        Instant time = Instant.now();
        for (E e : List.of(buy, sell)) {
            // Sides are told apart by identity, so buy and sell must be distinct objects; if the
            // same object were passed twice, both passes would treat it as the buy.
            boolean isBuy = e == buy;
            e.setExchangeExecutionId(tradeId);
            e.setExchangeExecutionTime(time);
            e.setTradingDate(LocalDate.now());
            // Company and counterparty are swapped between the sides, and each side is booked on
            // its own member's TCR.
            e.setCompanyId((isBuy ? buyer : seller).getCompanyId());
            e.setCounterPartyId((isBuy ? seller : buyer).getCompanyId());
            e.setTradingClearingRegistryId((isBuy ? buyer : seller).getId());
            e.setSettlementCurrency("RUB");
            // Currency executions already carry the pair's security and keep it; the others
            // default to SHR1.
            if (e.getSecurityId() == null) {
                e.setSecurityId(share.getId());
                e.setSecuritySymbol("SHR1");
            }
            // Quantity 10 at price 100 makes 1000, the settlement amount that fond() sets.
            e.setQuantity(BigDecimal.TEN);
            e.setPrice(BigDecimal.valueOf(100));
            // The map's element class comes from the execution's runtime class. That unchecked
            // cast is why the class suppresses the warning.
            map(mapName, (Class<E>) e.getClass()).insert(e);
        }
    }

    /**
     * A fund execution settling today for 1000, the value of the 10 shares at 100 that trade()
     * sets.
     */
    ExecutionFond fond(String side, String settlementCode, String market) {
        ExecutionFond e = new ExecutionFond();
        e.setSide(side);
        e.setSettlementCode(settlementCode);
        e.setMarket(market);
        e.setSettlementDate(LocalDate.now());
        e.setSettlementAmount(BigDecimal.valueOf(1000));
        return e;
    }

    Collection<Registry> registriesOf(long tradeId) {
        // Registries formed from a trade carry its exchange trade id as groupId.
        return map("Map_Registry", Registry.class).getCollectionObjectsByFieldValues(Map.of("groupId", tradeId));
    }

    /** Runs a flow whose payment instructions were formed to its end, as the statements of the bank and depository come back. */
    Session runWithDeals(String sessionType, String section, SdfTable... afterPayments) {
        start(sessionType, section);
        Session session = active();
        send(receiver, "sdf57-process", new SessionContinueEvent(new SdfTable[]{SdfTable.SDF_01, SdfTable.SDF_57}));
        assertEquals("ACTV", map("Map_Session", Session.class).getSingleObjectByID(session.getId()).getWorkflowStatus(), "waits for the payments");
        send(receiver, "sdf57-process", new SessionContinueEvent(afterPayments));
        return map("Map_Session", Session.class).getSingleObjectByID(session.getId());
    }

    @Test
    void fondDealsBecomeObligationsLiabilitiesAndPaymentInstructions() {
        TradingClearingRegistry buyer = member(611L, "FOND");
        TradingClearingRegistry seller = member(612L, "FOND");
        trade("Map_ExecutionFond", fond("B", "B01", "PRMR"), fond("S", "B01", "PRMR"), buyer, seller, 6100L);

        // The statement tables the IPOB flow needs after its payment instructions have been
        // formed.
        Session session = runWithDeals("IPOB", "FOND", SdfTable.SDF_04, SdfTable.SDF_13, SdfTable.SDF_08, SdfTable.SDF_21,
                SdfTable.SDF_01, SdfTable.SDF_57);
        assertEquals("BLKD", session.getWorkflowStatus());

        // Key of designation, instrument type and company: an O money registry of company 611
        // reads "OM611". The seller's keys mirror the buyer's, with M and S swapped.
        Set<String> codes = registriesOf(6100L).stream().map(r -> r.getRegistryDesignation() + r.getRegistryInstrumentType() + r.getCompanyId())
                .collect(Collectors.toSet());
        assertEquals(Set.of("OM611", "TS611", "OS612", "TM612", "LM611", "CS611", "LS612", "CM612"), codes);
        Collection<PaymentInstruction> payments = map("Map_PaymentInstruction", PaymentInstruction.class)
                .getCollectionObjectsByFieldValues(Map.of("sessionId", session.getId()));
        assertEquals(3, payments.size(), "the shares from seller to buyer, the money of each side");
        // The export message for SDF_12 must name this session.
        assertTrue(sentTo("swt-exporter").stream().anyMatch(m -> m.contains("SDF_12") && m.contains("\"sessionId\":" + session.getId())));
        // Both executions of trade 6100 must end with coverage status ALWD.
        assertTrue(map("Map_ExecutionFond", ExecutionFond.class).getCollectionObjectsByFieldValues(Map.of("exchangeExecutionId", 6100L))
                .stream().allMatch(e -> "ALWD".equals(e.getCoverageStatus())));
    }

    /**
     * A deposit execution whose first leg settles today under code T0 for 1000 on contract DC6200.
     * No second leg is set here.
     */
    ExecutionDeposit deposit(String side) {
        ExecutionDeposit e = new ExecutionDeposit();
        e.setSide(side);
        e.setFirstLegSettlementDate(LocalDate.now());
        e.setFirstLegSettlementCode("T0");
        e.setFirstLegAmount(BigDecimal.valueOf(1000));
        e.setContract("DC6200");
        return e;
    }

    @Test
    void mkrDepositDealBecomesObligationsAndPaymentInstructions() {
        TradingClearingRegistry placer = member(621L, "MKR");
        TradingClearingRegistry taker = member(622L, "MKR");
        // The taker is passed as the buyer of the BUY side and the placer as the seller of the
        // SELL side.
        trade("Map_ExecutionDeposit", deposit("BUY"), deposit("SELL"), taker, placer, 6200L);

        // Counted beforehand, so the assert checks exactly one new notification whatever earlier
        // tests sent.
        int notifications = sentTo("notification-new").size();
        Session session = runWithDeals("MEDM", "MKR", SdfTable.SDF_04, SdfTable.SDF_01, SdfTable.SDF_57);
        // the second revise finds the money balances not yet moved by the bank: it notifies and waits for its statements
        assertEquals("ACTV", session.getWorkflowStatus());
        assertEquals(notifications + 1, sentTo("notification-new").size());
        Imdg<Registry> registries = map("Map_Registry", Registry.class);
        // Setting the AMCT balances of both companies to their plan balance does what the bank
        // statements would do, so the next check finds the money moved.
        for (Registry amt : registries.getCollectionObjectsBySQL("registryCode = 'AMCT' and companyId in (621, 622)")) {
            amt.setBalance(amt.getPlanBalance());
            registries.update(amt);
        }
        // After the balances match the plan, a plain continue event ends the flow.
        send(receiver, "sdf57-process", new SessionContinueEvent(new SdfTable[]{SdfTable.SDF_01, SdfTable.SDF_57}));
        assertEquals("BLKD", map("Map_Session", Session.class).getSingleObjectByID(session.getId()).getWorkflowStatus());

        Set<String> codes = registriesOf(6200L).stream().map(r -> r.getRegistryDesignation() + r.getRegistryInstrumentType() + r.getCompanyId())
                .collect(Collectors.toSet());
        assertEquals(Set.of("OM621", "TS621", "OS622", "TM622", "LM621", "CS621", "LS622", "CM622"), codes);
        Collection<PaymentInstruction> payments = map("Map_PaymentInstruction", PaymentInstruction.class)
                .getCollectionObjectsByFieldValues(Map.of("sessionId", session.getId()));
        assertEquals(2, payments.size());
    }

    /** The session's payment instructions as "sender>addressee amount". */
    Set<String> payments(Session session) {
        // Formats each instruction, for example "631>1 1000". stripTrailingZeros turns 1000.00
        // into 1E+3, and toPlainString prints it back as "1000".
        return map("Map_PaymentInstruction", PaymentInstruction.class).getCollectionObjectsByFieldValues(Map.of("sessionId", session.getId())).stream()
                .map(p -> p.getSenderId() + ">" + p.getAddresseeId() + " " + p.getCreditLeg_amount().stripTrailingZeros().toPlainString())
                .collect(Collectors.toSet());
    }

    /** The second revise finds the assets not yet moved; the statements of the bank and the depository bring the members' balances to their plan. */
    void bankMovesTheMoney(Session session, long... companies) {
        assertEquals("ACTV", map("Map_Session", Session.class).getSingleObjectByID(session.getId()).getWorkflowStatus(), "waits for the statements");
        Imdg<Registry> registries = map("Map_Registry", Registry.class);
        String ids = java.util.Arrays.stream(companies).mapToObj(String::valueOf).collect(Collectors.joining(","));
        // The id list is joined with commas, for example "631,632". The query covers every T-unit
        // asset of those companies, both the money rows (AMCT) and the share rows (ASCT).
        for (Registry amt : registries.getCollectionObjectsBySQL("registryDesignation = 'A' and registryUnit = 'T' and companyId in (" + ids + ")")) {
            amt.setBalance(amt.getPlanBalance());
            registries.update(amt);
        }
        // The statement tables follow the moved balances; after them the session must be BLKD.
        send(receiver, "sdf57-process", new SessionContinueEvent(new SdfTable[]{SdfTable.SDF_08, SdfTable.SDF_21, SdfTable.SDF_01, SdfTable.SDF_57}));
        assertEquals("BLKD", map("Map_Session", Session.class).getSingleObjectByID(session.getId()).getWorkflowStatus());
    }

    @Test
    void secondaryFondDealSettlesAssetsAgainstAssetsWithPaymentInstructions() {
        TradingClearingRegistry buyer = member(631L, "FOND");
        TradingClearingRegistry seller = member(632L, "FOND");
        trade("Map_ExecutionFond", fond("B", "T0", "TQBR"), fond("S", "T0", "TQBR"), buyer, seller, 6300L);

        Session session = runWithDeals("TRDT", "FOND", SdfTable.SDF_04, SdfTable.SDF_13, SdfTable.SDF_08, SdfTable.SDF_21,
                SdfTable.SDF_01, SdfTable.SDF_57);
        Set<String> codes = registriesOf(6300L).stream().map(r -> r.getRegistryDesignation() + r.getRegistryInstrumentType() + r.getCompanyId())
                .collect(Collectors.toSet());
        assertEquals(Set.of("OM631", "TS631", "OS632", "TM632", "LM631", "CS631", "LS632", "CM632"), codes);
        // through the clearing centre (company 1): the buyer's money and the seller's shares in, then out to the other side
        assertEquals(Set.of("631>1 1000", "1>632 1000", "632>1 10", "1>631 10"), payments(session));
        bankMovesTheMoney(session, 631L, 632L);
        assertTrue(map("Map_ExecutionFond", ExecutionFond.class).getCollectionObjectsByFieldValues(Map.of("exchangeExecutionId", 6300L))
                .stream().allMatch(e -> "ALWD".equals(e.getCoverageStatus())));
    }

    /** The dollar, the USD/RUB pair and the dollar transit account, shared by the tests; for each member its dollar account (through the TCR list) with its dollar assets. */
    CurrencyPairSecurity usdRub(TradingClearingRegistry... members) {
        // USD, the pair and the dollar transit account are created only when USD is missing. If
        // USD exists, the pair security found here is returned, so the two are assumed to exist
        // together.
        Currency usd = map("Map_Currency", Currency.class).getFirstObjectByFieldValues(Map.of("currencyCode", "USD"));
        CurrencyPairSecurity usdRub = map("Map_CurrencyPairSecurity", CurrencyPairSecurity.class).getFirstObjectByFieldValues(Map.of("securitySymbol", "USDRUB_TOM"));
        if (usd == null) {
            usd = new Currency();
            usd.setCurrencyCode("USD");
            map("Map_Currency", Currency.class).insert(usd);
            CurrencyPairDictionary pair = new CurrencyPairDictionary();
            pair.setBaseCurrency("USD");
            pair.setQuoteCurrency("RUB");
            map("Map_CurrencyPairDictionary", CurrencyPairDictionary.class).insert(pair);
            usdRub = new CurrencyPairSecurity();
            usdRub.setCurrencyPairId(pair.getId());
            usdRub.setSecuritySymbol("USDRUB_TOM");
            map("Map_CurrencyPairSecurity", CurrencyPairSecurity.class).insert(usdRub);
            // The transit account is inserted in roubles by account() and then switched to USD by
            // an update.
            Account transit = account(1L, "TRAN0840", "TRAN");
            transit.setCurrency("USD");
            map("Map_Account", Account.class).update(transit);
        }
        // Each member gets a USD CLRN account "30411840" + id, linked to its TCR through an ACTV
        // list entry for USD. Its dollar assets hold 100 in units T and F and 0 in unit B.
        for (TradingClearingRegistry tcr : members) {
            Account dollars = account(tcr.getCompanyId(), "30411840" + tcr.getCompanyId(), "CLRN");
            dollars.setCurrency("USD");
            map("Map_Account", Account.class).update(dollars);
            TradingClearingRegistryList list = new TradingClearingRegistryList();
            list.setTradingClearingRegistryId(tcr.getId());
            list.setAccountId(dollars.getId());
            list.setCurrency("USD");
            list.setStatus("ACTV");
            map("Map_TradingClearingRegistryList", TradingClearingRegistryList.class).insert(list);
            for (String unit : new String[]{"T", "B", "F"}) {
                asset(tcr, "M", dollars, usd.getId(), "USD", unit, "B".equals(unit) ? "0" : "100");
            }
        }
        return usdRub;
    }

    /**
     * A T0 CETS execution of the USD/RUB pair settling today for 900 roubles. Its quantity of 10
     * comes from trade().
     */
    ExecutionCurrency currency(String side, CurrencyPairSecurity pair) {
        ExecutionCurrency e = new ExecutionCurrency();
        e.setSide(side);
        e.setSettlementCode("T0");
        e.setMarket("CETS");
        e.setSettlementDate(LocalDate.now());
        e.setSettlementAmount(BigDecimal.valueOf(900));
        e.setSecurityId(pair.getId());
        e.setSecuritySymbol("USDRUB_TOM");
        return e;
    }

    @Test
    void currencyDealSettlesDollarsAgainstRoublesWithPaymentInstructions() {
        TradingClearingRegistry buyer = member(641L, "MKR");
        TradingClearingRegistry seller = member(642L, "MKR");
        CurrencyPairSecurity pair = usdRub(buyer, seller);
        trade("Map_ExecutionCurrency", currency("B", pair), currency("S", pair), buyer, seller, 6400L);

        Session session = runWithDeals("CURR", "MKR", SdfTable.SDF_04, SdfTable.SDF_01, SdfTable.SDF_57);
        assertEquals("BLKD", session.getWorkflowStatus());
        Set<String> codes = registriesOf(6400L).stream()
                .map(r -> r.getRegistryDesignation() + r.getRegistryInstrumentType() + r.getCompanyId() + r.getSecuritySymbol()).collect(Collectors.toSet());
        // The symbol is part of the key, because both money legs share instrument M: buyer 641
        // owes roubles and receives dollars.
        assertEquals(Set.of("OM641RUB", "TM641USD", "OM642USD", "TM642RUB", "LM641RUB", "CM641USD", "LM642USD", "CM642RUB"), codes);
        assertEquals(Set.of("641>1 900", "1>642 900", "642>1 10", "1>641 10"), payments(session));
        Registry buyersDollars = map("Map_Registry", Registry.class).getFirstObjectByFieldValues(
                Map.of("companyId", 641L, "registryCode", "AMCT", "securitySymbol", "USD"));
        // The buyer's dollar AMCT grows from 100 to 110 by the quantity of 10. compareTo ignores
        // scale, so 110.00 also passes.
        assertEquals(0, new BigDecimal("110").compareTo(buyersDollars.getBalance()));
    }

    @Test
    void finalMkrSettlesTheDaysPlacementAndLeavesTheReturnLegToItsDate() {
        TradingClearingRegistry placer = member(651L, "MKR");
        TradingClearingRegistry taker = member(652L, "MKR");
        ExecutionDeposit buy = deposit("BUY");
        ExecutionDeposit sell = deposit("SELL");
        // Both sides get contract DC6500 and a return leg of 1010 due in seven days.
        for (ExecutionDeposit e : List.of(buy, sell)) {
            e.setContract("DC6500");
            e.setSecondLegSettlementDate(LocalDate.now().plusDays(7));
            e.setSecondLegAmount(BigDecimal.valueOf(1010));
        }
        trade("Map_ExecutionDeposit", buy, sell, taker, placer, 6500L);

        Session session = runWithDeals("FINL", "MKR", SdfTable.SDF_04, SdfTable.SDF_01, SdfTable.SDF_57);
        assertEquals("BLKD", session.getWorkflowStatus());
        // Registries are split into PROC ones and all others, which count as settled.
        Map<String, Set<String>> byStatus = registriesOf(6500L).stream().collect(Collectors.groupingBy(r -> "PROC".equals(r.getRegistryStatus()) ? "PROC" : "settled",
                Collectors.mapping(r -> r.getRegistryDesignation() + r.getRegistryInstrumentType() + r.getCompanyId(), Collectors.toSet())));
        assertEquals(Set.of("OM651", "TS651", "OS652", "TM652", "LM651", "CS651", "LS652", "CM652"), byStatus.get("settled"));
        // The return leg mirrors the first leg's designations, so 652 now owes the money. Its four
        // registries stay PROC and are due in seven days, as the next assert checks.
        assertEquals(Set.of("OM652", "TS652", "OS651", "TM651"), byStatus.get("PROC"), "the return leg");
        assertTrue(registriesOf(6500L).stream().filter(r -> "PROC".equals(r.getRegistryStatus()))
                .allMatch(r -> LocalDate.now().plusDays(7).equals(r.getSettlementDate())));
        // Only the first leg's money moves today: placer 651 pays 1000 to the clearing centre, and
        // the centre pays it on to taker 652.
        assertEquals(Set.of("651>1 1000", "1>652 1000"), payments(session));
        PaymentInstructionBuilderV2 blkd = PaymentInstructionBuilderV2.builder(imdgProvider);
        assertFalse(blkd.categoryIOrVInitiator(659L) || blkd.categoryIOrVInitiator(null), "a counterparty without a category is no V or I initiator");
    }

    @Test
    void unitedSessionTakesTheDaysT0CurrencyDealAndLeavesATomorrowOne() {
        TradingClearingRegistry buyer = member(661L, "MKR");
        TradingClearingRegistry seller = member(662L, "MKR");
        CurrencyPairSecurity pair = usdRub(buyer, seller);
        trade("Map_ExecutionCurrency", currency("B", pair), currency("S", pair), buyer, seller, 6600L);
        // A second trade of the same pair settling tomorrow under T1, booked as trade 6601.
        ExecutionCurrency tomorrowBuy = currency("B", pair);
        ExecutionCurrency tomorrowSell = currency("S", pair);
        for (ExecutionCurrency e : List.of(tomorrowBuy, tomorrowSell)) {
            e.setSettlementCode("T1");
            e.setSettlementDate(LocalDate.now().plusDays(1));
        }
        trade("Map_ExecutionCurrency", tomorrowBuy, tomorrowSell, buyer, seller, 6601L);

        Session session = runWithDeals("UNIT", "MULT", SdfTable.SDF_04, SdfTable.SDF_13, SdfTable.SDF_08, SdfTable.SDF_21,
                SdfTable.SDF_01, SdfTable.SDF_57);
        bankMovesTheMoney(session, 661L, 662L);
        assertEquals(Set.of("661>1 900", "1>662 900", "662>1 10", "1>661 10"), payments(session));
        // Eight registries, four for each member, are formed for the T0 deal only.
        assertEquals(8, registriesOf(6600L).size());
        assertTrue(registriesOf(6601L).isEmpty(), "the T1 deal settles tomorrow");
        // The T1 executions keep a null session id: the united session did not take them.
        assertTrue(map("Map_ExecutionCurrency", ExecutionCurrency.class).getCollectionObjectsByFieldValues(Map.of("exchangeExecutionId", 6601L))
                .stream().allMatch(e -> e.getSessionId() == null));
    }

    /** A money registry of the deposit DC<group> placed a week ago and returned today (D: a return request, outside the deal's group). */
    Registry returning(long group, String designation, TradingClearingRegistry tcr, long counterPartyId, String accountType, String balance) {
        // The member's money account, read through the TCR, gives the account id and number of the
        // row.
        Account money = map("Map_Account", Account.class).getSingleObjectByID(tcr.getMoneyAccountId());
        Registry r = new Registry();
        r.setRegistryDesignation(designation);
        r.setRegistryInstrumentType("M");
        r.setRegistryCapacity("C");
        r.setRegistryUnit("T");
        // The code is the designation plus "MCT", so an O row reads OMCT.
        r.setRegistryCode(designation + "MCT");
        r.setRegistryStatus("PROC");
        r.setSection("MKR");
        r.setCompanyId(tcr.getCompanyId());
        r.setCounterPartyId(counterPartyId);
        r.setTradingClearingRegistryId(tcr.getId());
        r.setTradingClearingRegistry(tcr.getCode());
        r.setAccountId(money.getId());
        r.setAccount(money.getAccount());
        r.setAccountType(accountType);
        r.setSecurityId(rubId);
        r.setSecuritySymbol("RUB");
        r.setBalance(new BigDecimal(balance));
        // D rows get no groupId, so registriesOf never returns them. They are found by contract or
        // by id.
        r.setGroupId("D".equals(designation) ? null : group);
        r.setContract("DC" + group);
        r.setValueDate(LocalDate.now().minusDays(7));
        r.setSettlementDate(LocalDate.now());
        map("Map_Registry", Registry.class).insert(r);
        return r;
    }

    @Test
    void returnDepositSessionPaysBackTheDepositCoveredByItsReturnRequestAndLeavesAShortOneToTheManagers() {
        TradingClearingRegistry placer = member(671L, "MKR");
        TradingClearingRegistry taker = member(672L, "MKR");
        // Deposit 6700: taker 672 owes 1000 back, placer 671 is to receive 1000, and the taker's
        // INFO return request of 1000 covers it in full.
        returning(6700L, "O", taker, 671L, "CLRN", "1000");
        returning(6700L, "T", placer, 672L, "CLRN", "1000");
        Registry dmt = returning(6700L, "D", taker, 671L, "INFO", "1000");
        // a second deposit whose return request (INFO) covers only half: XDEP leaves it to the managers, the CLRN one notwithstanding
        returning(6701L, "O", taker, 671L, "CLRN", "800");
        returning(6701L, "T", placer, 672L, "CLRN", "800");
        returning(6701L, "D", taker, 671L, "INFO", "400");
        // The CLRN request of 800 on 6701 sits beside the INFO one of 400 that covers only half.
        returning(6701L, "D", taker, 671L, "CLRN", "800");

        Session session = runWithDeals("XDEP", "MKR", SdfTable.SDF_04, SdfTable.SDF_01, SdfTable.SDF_57);
        assertEquals("BLKD", session.getWorkflowStatus());
        // Of deposit 6700, only these four registries end CLRD.
        assertEquals(Set.of("OMCT672", "TMCT671", "LMCT672", "CMCT671"), registriesOf(6700L).stream()
                .filter(r -> "CLRD".equals(r.getRegistryStatus())).map(r -> r.getRegistryCode() + r.getCompanyId()).collect(Collectors.toSet()));
        assertEquals("OK", map("Map_Registry", Registry.class).getSingleObjectByID(dmt.getId()).getRegistryStatus(), "the return request is used");
        assertEquals(Set.of("672>1 1000", "1>671 1000"), payments(session));
        // The taker started with 5000 free roubles in AMCF. After paying the 1000 back, 4000
        // remain.
        Registry takersFree = map("Map_Registry", Registry.class).getFirstObjectByFieldValues(Map.of("companyId", 672L, "registryCode", "AMCF"));
        assertEquals(0, new BigDecimal("4000").compareTo(takersFree.getBalance()));
        // Every grouped registry of deposit 6701 ends with status MNG.
        assertEquals(Set.of("MNG"), registriesOf(6701L).stream().map(Registry::getRegistryStatus).collect(Collectors.toSet()));
        // the managers' deposit would enter the next MKR sessions of the other tests
        Imdg<Registry> registries = map("Map_Registry", Registry.class);
        // Deleting by contract also removes the D rows of DC6701, which carry no group.
        registries.getCollectionObjectsByFieldValues(Map.of("contract", "DC6701")).forEach(registries::delete);
    }
}
