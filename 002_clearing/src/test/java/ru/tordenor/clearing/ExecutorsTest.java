/*
 * Puts imported SDF rows into the grid under one group id, then sends a StatementRequest naming
 * the table and the group to EventsReceiver. Each test then checks the effects: registry trios
 * opened or changed, answer rows stored, payment statuses set, and follow-up messages counted on
 * their topics. The builders set only the fields the executors read, and every test uses its own
 * company and group ids so results can be picked out of the shared grid. SDF06 orders go through
 * their own topic and, in trading time, wait for a gateway approval before they are answered.
 */
package ru.tordenor.clearing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.service.EventsReceiver;
import ru.tordenor.platform.enumeration.AccountStatus;
import ru.tordenor.platform.enumeration.SdfTable;
import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.sdf.SDf01;
import ru.zennonia.classes.statics.data.sdf.SDf02;
import ru.zennonia.classes.statics.data.sdf.SDf54;
import ru.zennonia.classes.statics.data.sdf.SDf55;
import ru.zennonia.classes.statics.data.sdf.SDf57;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.zennonia.classes.statics.data.sdf.SDf13;
import java.util.List;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.AssetOperationApprovalRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.SingleAssetResponse;
import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurity;
import ru.zennonia.classes.statics.data.sdf.SDf06;
import ru.zennonia.classes.statics.data.sdf.SDf07;
import ru.zennonia.classes.statics.data.sdf.SDf08;
import ru.zennonia.classes.statics.data.sdf.SDf09;
import ru.zennonia.classes.statics.data.sdf.SDf10;
import ru.zennonia.classes.statics.data.sdf.SDf11;
import ru.zennonia.classes.statics.data.sdf.SDf20;
import ru.zennonia.classes.statics.data.sdf.SDf21;
import ru.zennonia.classes.statics.data.statement.Statement;

/**
 * SDF executors reached through statement-process, as the importers hand their groups on.
 */
class ExecutorsTest extends ClearingTestBase {

    @Autowired
    EventsReceiver receiver;

    /**
     * Inserts one SDf13 per result string, all in the same generation, then asks for the whole
     * group to be processed; the outcome depends on the set of results, not on any single row.
     */
    void sdf13Group(long groupId, String... results) {
        for (String result : results) {
            SDf13 sdf13 = new SDf13();
            sdf13.setResult(result);
            sdf13.setGenerationId(groupId);
            map("Map_SDf13", SDf13.class).insert(sdf13);
        }
        StatementRequest req = new StatementRequest();
        req.setTable(SdfTable.SDF_13);
        req.setGroupId(groupId);
        send(receiver, "statement-process", req);
    }

    @Test
    void sdf13ExecutedGroupContinuesTheSessionAndARejectedOneNotifies() {
        // Baselines are read first because earlier tests may already have written to these topics.
        int continues = sentTo("sdf57-process").size();
        int notifications = sentTo("notification-new").size();
        // A group where every row is EXECUTED continues the session once and sends no
        // notification.
        sdf13Group(8013L, "EXECUTED", "EXECUTED");
        assertEquals(continues + 1, sentTo("sdf57-process").size());
        assertEquals(notifications, sentTo("notification-new").size());

        // One REJECTED row is enough: the session is not continued again and exactly one
        // notification is sent.
        sdf13Group(8014L, "EXECUTED", "REJECTED");
        assertEquals(continues + 1, sentTo("sdf57-process").size());
        assertEquals(notifications + 1, sentTo("notification-new").size());
    }

    void statement(SdfTable table, long groupId) {
        StatementRequest req = new StatementRequest();
        req.setTable(table);
        req.setGroupId(groupId);
        send(receiver, "statement-process", req);
    }

    /**
     * Account type "A" and currency RUB are fixed; the date goes in dd.MM.yy form and the
     * remainder as text, as the importer stores them.
     */
    SDf01 sdf01(long groupId, String deal, String account, String dat, String remainder) {
        SDf01 sdf01 = new SDf01();
        sdf01.setGenerationId(groupId);
        sdf01.setDeal(deal);
        sdf01.setAccount(account);
        sdf01.setAcc_type("A");
        sdf01.setCurr_code("RUB");
        sdf01.setDat(dat);
        sdf01.setRemainder(remainder);
        map("Map_SDf01", SDf01.class).insert(sdf01);
        return sdf01;
    }

    /** An active member with its clearing account. */
    Account member(long companyId) {
        Company company = new Company();
        company.setId(companyId);
        // The trading code is "T" plus the id, which the tests pass as the deal field so that a
        // row leads to this company.
        company.setTradingCode("T" + companyId);
        company.setWorkflowStatus("ACTV");
        map("Map_Company", Company.class).insert(company);
        Account account = new Account();
        account.setCompanyId(companyId);
        // The account number is a fixed prefix followed by the id, e.g. 801 gives
        // "30411810000000000801".
        account.setAccount("30411810000000000" + companyId);
        account.setAccountType("CLRN");
        account.setStatus(AccountStatus.ACTIVE.getKey());
        map("Map_Account", Account.class).insert(account);
        return account;
    }

    @Test
    void sdf01BooksTheMoneyBalancesAnswersWithDf02AndAsksForUnknownAccounts() {
        Account account = member(801L);
        // Today's date in the same dd.MM.yy form; the second row of the group carries an old date
        // instead.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yy"));
        sdf01(8001L, "T801", account.getAccount(), today, "700");
        sdf01(8001L, "T801", account.getAccount(), "01.01.20", "700");
        int exports = sentTo("export-process").size();

        // A single DF-02 export covers the whole group.
        statement(SdfTable.SDF_01, 8001L);
        assertEquals(exports + 1, sentTo("export-process").size(), "DF-02");
        // Booking opens the money trio for the company: units T, B and F with designation A and
        // instrument type M.
        Collection<Registry> trio = map("Map_Registry", Registry.class).getCollectionObjectsByFieldValues(Map.of("companyId", 801L));
        assertEquals(Set.of("T", "B", "F"), trio.stream().map(Registry::getRegistryUnit).collect(Collectors.toSet()));
        assertTrue(trio.stream().allMatch(r -> "A".equals(r.getRegistryDesignation()) && "M".equals(r.getRegistryInstrumentType())));
        Collection<SDf02> answers = map("Map_SDf02", SDf02.class).getCollectionObjectsBySQL("id > 0");
        // Answers are filtered by account because Map_SDf02 holds the rows of every test.
        assertEquals(2, answers.stream().filter(a -> account.getAccount().equals(a.getAccount())).count(), "one accepted, one refused");

        int accountRequests = sentTo("account-new-sdf01").size();
        // An account number that is not in Map_Account: the executor asks for it on
        // account-new-sdf01.
        sdf01(8002L, "T801", "30411810000000009999", today, "5");
        statement(SdfTable.SDF_01, 8002L);
        assertEquals(accountRequests + 1, sentTo("account-new-sdf01").size());
    }

    void sdf57(long groupId, String dealCred, String accountCred, String sum) {
        SDf57 sdf57 = new SDf57();
        sdf57.setGenerationId(groupId);
        // nanoTime keeps dbfId distinct per row; debit account, currency and today's payment date
        // are the same for every row.
        sdf57.setDbfId(System.nanoTime());
        sdf57.setDeal_cred(dealCred);
        sdf57.setAcc_kr(accountCred);
        sdf57.setAcc_deb("30101810400000000225");
        sdf57.setPay_val("RUB");
        sdf57.setSum_deb(sum);
        sdf57.setPay_date(LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yy")));
        map("Map_sDf57", SDf57.class).insert(sdf57);
    }

    @Test
    void sdf57BooksIncomingMoneyOnTheMembersAssetsAndContinuesTheSession() {
        Account account = member(857L);
        int continues = sentTo("sdf57-process").size();
        // Group 8057 pays 250 to the member's clearing account and 100 to an account that is not
        // in the grid.
        sdf57(8057L, "T857", account.getAccount(), "250");
        sdf57(8057L, "T857", "40702810000000000000", "100");
        statement(SdfTable.SDF_57, 8057L);
        // One continuation for the group as a whole.
        assertEquals(continues + 1, sentTo("sdf57-process").size());
        // A second group adds 100 more, so T should reach 250 + 100 = 350 while the 100 to the
        // unknown account is not counted.
        sdf57(8058L, "T857", account.getAccount(), "100");
        statement(SdfTable.SDF_57, 8058L);

        Collection<Registry> trio = map("Map_Registry", Registry.class).getCollectionObjectsByFieldValues(Map.of("companyId", 857L));
        // Still three registries: the second group adds to the existing trio instead of opening
        // another one.
        assertEquals(3, trio.size());
        Registry amt = trio.stream().filter(r -> "T".equals(r.getRegistryUnit())).findFirst().orElseThrow();
        assertEquals(0, new BigDecimal("350").compareTo(amt.getBalance()), "the unknown account's payment is left out");
        // F rises by the same amount as T, ending at 350 as well.
        assertEquals(0, new BigDecimal("350").compareTo(trio.stream().filter(r -> "F".equals(r.getRegistryUnit())).findFirst().orElseThrow().getBalance()));
    }

    @Test
    void sdf55ConfirmsTheWithdrawalPaymentOfItsSdf54AndLeavesAnUnmatchedOneOpen() {
        Account account = member(855L);
        // The TCR ties company 855 to its money account; each registry of the trio starts at 500.
        TradingClearingRegistry tcr = new TradingClearingRegistry();
        tcr.setCompanyId(855L);
        tcr.setMoneyAccountId(account.getId());
        map("Map_TradingClearingRegistry", TradingClearingRegistry.class).insert(tcr);
        for (String unit : new String[]{"T", "B", "F"}) {
            Registry r = new Registry();
            r.setRegistryDesignation("A");
            r.setRegistryInstrumentType("M");
            r.setRegistryUnit(unit);
            r.setCompanyId(855L);
            r.setAccountId(account.getId());
            r.setSecuritySymbol("RUB");
            r.setBalance(new BigDecimal("500"));
            map("Map_Registry", Registry.class).insert(r);
        }
        Imdg<PaymentInstruction> payments = map("Map_PaymentInstruction", PaymentInstruction.class);
        PaymentInstruction pmt = new PaymentInstruction();
        pmt.setSenderId(855L);
        pmt.setCreditLeg_accountId(account.getId());
        // A settled payment whose id becomes the SDF54's generation id; the SDF54's document
        // reference is what an SDF55 row has to match.
        pmt.setTransactionStatus("stld");
        payments.insert(pmt);
        SDf54 sdf54 = new SDf54();
        sdf54.setDocnm_ref("W855");
        sdf54.setGenerationId(pmt.getId());
        map("Map_sDf54", SDf54.class).insert(sdf54);
        // Two SDF55 groups: 8055 names a document with no SDF54, 8056 names W855.
        for (String[] row : new String[][]{{"8055", "X855"}, {"8056", "W855"}}) {
            SDf55 sdf55 = new SDf55();
            sdf55.setGenerationId(Long.valueOf(row[0]));
            sdf55.setDocnm_ref(row[1]);
            map("Map_sDf55", SDf55.class).insert(sdf55);
        }

        statement(SdfTable.SDF_55, 8055L);
        assertEquals("stld", payments.getSingleObjectByID(pmt.getId()).getTransactionStatus(), "no SDF54 of that document");
        statement(SdfTable.SDF_55, 8056L);
        // The matched group goes from reference to SDF54, from its generation id to the payment,
        // and sets the payment to "ok".
        assertEquals("ok", payments.getSingleObjectByID(pmt.getId()).getTransactionStatus());
    }

    /** A money withdrawal/deposit order of a member on its clearing account. */
    SDf06 sdf06(long groupId, String deal, String account, String sum) {
        SDf06 sdf06 = new SDf06();
        sdf06.setGenerationId(groupId);
        sdf06.setDeal(deal);
        sdf06.setAccount(account);
        // The tests use a positive sum for a deposit and a negative one for a withdrawal; the
        // order number is the group id.
        sdf06.setSum(new BigDecimal(sum));
        sdf06.setNumber(BigDecimal.valueOf(groupId));
        sdf06.setPay_val("RUB");
        map("Map_SDf06", SDf06.class).insert(sdf06);
        return sdf06;
    }

    /** The member's money trio and its active TCR, as the withdrawal checks them. */
    Account withdrawer(long companyId) {
        // T and F stand at 500 and B at 0, so the free balance is 500; the registries are in
        // status PROC with codes AMCT, AMCB and AMCF, and the TCR is active.
        Account account = member(companyId);
        TradingClearingRegistry tcr = new TradingClearingRegistry();
        tcr.setCompanyId(companyId);
        tcr.setCode("TCR" + companyId);
        tcr.setMoneyAccountId(account.getId());
        tcr.setStatus("ACTV");
        map("Map_TradingClearingRegistry", TradingClearingRegistry.class).insert(tcr);
        for (String unit : new String[]{"T", "B", "F"}) {
            Registry r = new Registry();
            r.setRegistryDesignation("A");
            r.setRegistryInstrumentType("M");
            r.setRegistryCapacity("C");
            r.setRegistryUnit(unit);
            r.setRegistryCode("AMC" + unit);
            r.setRegistryStatus("PROC");
            r.setCompanyId(companyId);
            r.setAccountId(account.getId());
            r.setAccount(account.getAccount());
            r.setSecuritySymbol("RUB");
            r.setBalance(new BigDecimal("B".equals(unit) ? "0" : "500"));
            map("Map_Registry", Registry.class).insert(r);
        }
        return account;
    }

    SDf07 answerTo(SDf06 sdf06) {
        // SDF07 answers point back to their order through inSDfId; null means the order has not
        // been answered yet.
        return map("Map_SDf07", SDf07.class).getFirstObjectByFieldValues(Map.of("inSDfId", sdf06.getId()));
    }

    @Test
    void sdf06DepositIsExecutedAtOnceAndAnUnknownMemberIsAnsweredWithCode2() {
        Account account = withdrawer(806L);
        // Two orders in one group: one with the member's trading code, one with a code that has no
        // company.
        SDf06 deposit = sdf06(8060L, "T806", account.getAccount(), "300");
        SDf06 unknown = sdf06(8060L, "T899", account.getAccount(), "300");
        int exports = sentTo("export-process").size();

        // SDF06 groups go to their own topic; no trading window is open here, so the deposit is
        // executed at once.
        send(receiver, "statement-process-sdf06", statementRequest(SdfTable.SDF_06, 8060L));
        // Result 0 marks an executed order, and its Statement records Executed.
        assertEquals(0, BigDecimal.ZERO.compareTo(answerTo(deposit).getResult()));
        assertEquals("Executed", map("Map_Statement", Statement.class).getFirstObjectByFieldValues(Map.of("inSDfId", deposit.getId())).getOperationStatus());
        assertEquals(0, new BigDecimal("2").compareTo(answerTo(unknown).getResult()), "company not found");
        // One DF-07 export carries the answers of the whole group.
        assertEquals(exports + 1, sentTo("export-process").size(), "DF-07");
    }

    @Test
    void sdf06WithdrawalInTradingTimeWaitsForTheGatewayApproval() throws Exception {
        // The window runs from midnight to the end of the day, so the executor sees trading time;
        // close removes it even when an assertion fails.
        try (AutoCloseable tradingDay = tradingDay()) {
            Account account = withdrawer(807L);
            // A withdrawal of 200 against a free balance of 500: in trading time it is sent to the
            // gateway on asset-operation and stays unanswered.
            SDf06 withdrawal = sdf06(8070L, "T807", account.getAccount(), "-200");
            int operations = sentTo("asset-operation").size();
            send(receiver, "statement-process-sdf06", statementRequest(SdfTable.SDF_06, 8070L));
            assertEquals(operations + 1, sentTo("asset-operation").size());
            assertEquals(null, answerTo(withdrawal), "waits for the gateway");
            // Two more groups of the same member arrive while the withdrawal waits; neither is
            // answered while the first group is pending.
            SDf06 queued = sdf06(8071L, "T807", account.getAccount(), "100");
            SDf06 queuedLast = sdf06(8072L, "T807", account.getAccount(), "100");
            send(receiver, "statement-process-sdf06", statementRequest(SdfTable.SDF_06, 8071L));
            send(receiver, "statement-process-sdf06", statementRequest(SdfTable.SDF_06, 8072L));
            assertEquals(null, answerTo(queued), "queued behind the awaited group");

            Statement stmt = map("Map_Statement", Statement.class).getFirstObjectByFieldValues(Map.of("inSDfId", withdrawal.getId()));
            // An approval for entity -1, which matches no statement, changes nothing.
            SingleAssetResponse other = new SingleAssetResponse();
            other.setEntityId(-1L);
            other.setApproved(true);
            AssetOperationApprovalRequest approval = new AssetOperationApprovalRequest();
            approval.setApprovals(List.of(other));
            send(receiver, "asset-operation-approval", approval);
            assertEquals(null, answerTo(withdrawal), "an approval of another entity");

            SingleAssetResponse approved = new SingleAssetResponse();
            // The approval's entity id is the Statement's id, not the order's.
            approved.setEntityId(stmt.getId());
            approved.setApproved(true);
            approval.setApprovals(List.of(approved));
            send(receiver, "asset-operation-approval", approval);
            // Once approved, the withdrawal is executed and both queued groups are processed and
            // answered.
            assertEquals(0, BigDecimal.ZERO.compareTo(answerTo(withdrawal).getResult()));
            assertEquals("Executed", map("Map_Statement", Statement.class).getSingleObjectByID(stmt.getId()).getOperationStatus());
            assertEquals(0, BigDecimal.ZERO.compareTo(answerTo(queued).getResult()));
            assertEquals(0, BigDecimal.ZERO.compareTo(answerTo(queuedLast).getResult()), "every queued group is replayed");
        }
    }

    StatementRequest statementRequest(SdfTable table, long groupId) {
        // Same request as statement() builds, but returned so it can be sent to the SDF06 topic.
        StatementRequest req = new StatementRequest();
        req.setTable(table);
        req.setGroupId(groupId);
        return req;
    }

    /** An active member whose depo code "D<tradingCode>..." leads to its company, with its depo account, TCR and a share. */
    Account depoMember(long companyId, String tradingCode) {
        Company company = new Company();
        company.setId(companyId);
        company.setTradingCode(tradingCode);
        company.setWorkflowStatus("ACTV");
        map("Map_Company", Company.class).insert(company);
        Account depo = new Account();
        depo.setCompanyId(companyId);
        // The depo code is "D", the trading code, "C" and the id, e.g. "D808C808"; the SDF rows
        // below carry this code.
        depo.setAccount("D" + tradingCode + "C" + companyId);
        depo.setAccountType("DEPO");
        depo.setStatus(AccountStatus.ACTIVE.getKey());
        map("Map_Account", Account.class).insert(depo);
        DepoAccount depoAccount = new DepoAccount();
        depoAccount.setAccountId(depo.getId());
        depoAccount.setDepoAccountType("C");
        map("Map_DepoAccount", DepoAccount.class).insert(depoAccount);
        TradingClearingRegistry tcr = new TradingClearingRegistry();
        tcr.setCompanyId(companyId);
        tcr.setCode("TCR" + companyId);
        tcr.setDepoAccountId(depo.getId());
        tcr.setStatus("ACTV");
        map("Map_TradingClearingRegistry", TradingClearingRegistry.class).insert(tcr);
        // The share "SH" plus the id is the security the tests' rows name.
        EquitySecurity share = new EquitySecurity();
        share.setSecuritySymbol("SH" + companyId);
        map("Map_EquitySecurity", EquitySecurity.class).insert(share);
        return depo;
    }

    Collection<Registry> securityAssets(long companyId) {
        // Filtering on instrument type S separates the security registries from the money ones.
        return map("Map_Registry", Registry.class).getCollectionObjectsByFieldValues(Map.of("companyId", companyId, "registryInstrumentType", "S"));
    }

    @Test
    void sdf08BooksTheDepoBalanceAndAnswersWithSdf09AndAnUnknownDepoCodeWithAnError() {
        Account depo = depoMember(808L, "808");
        // Two rows: one with the member's depo code, and "D999X", which matches neither an account
        // nor a company; a third row has no depo code, only an out document.
        for (String code : new String[]{depo.getAccount(), "D999X"}) {
            SDf08 sdf08 = new SDf08();
            sdf08.setGenerationId(8080L);
            sdf08.setDepoCode(code);
            sdf08.setSecurityCode("SH808");
            sdf08.setQuantity("40");
            map("Map_SDf08", SDf08.class).insert(sdf08);
        }
        SDf08 noDepoCode = new SDf08();
        noDepoCode.setGenerationId(8080L);
        noDepoCode.setOutDocument("N808");
        noDepoCode.setSecurityCode("SH808");
        map("Map_SDf08", SDf08.class).insert(noDepoCode);
        int exports = sentTo("swt-exporter").size();
        statement(SdfTable.SDF_08, 8080L);

        // One SDF_09 message on swt-exporter for the group.
        assertEquals(exports + 1, sentTo("swt-exporter").size(), "SDF_09");
        Collection<Registry> trio = securityAssets(808L);
        assertEquals(Set.of("T", "B", "F"), trio.stream().map(Registry::getRegistryUnit).collect(Collectors.toSet()));
        assertTrue(trio.stream().allMatch(r -> "A".equals(r.getRegistryDesignation()) && "SH808".equals(r.getSecuritySymbol())));
        Imdg<SDf09> answers = map("Map_SDf09", SDf09.class);
        // Answers are found by depo code, or by in-document for the row without one: its SDF08 out
        // document reappears as the SDF09 in document.
        assertEquals("OK", answers.getFirstObjectByFieldValues(Map.of("depoCode", depo.getAccount())).getResult());
        // A refused SDF08 row gets an empty result, whereas SDF11 below answers with an error
        // text.
        assertEquals("", answers.getFirstObjectByFieldValues(Map.of("depoCode", "D999X")).getResult(), "neither account nor company");
        assertEquals("", answers.getFirstObjectByFieldValues(Map.of("inDocument", "N808")).getResult(), "no depo code");
    }

    @Test
    void sdf10TransferInOutsideTradingTimeOpensTheDsiAndAnUnknownDepoCodeIsAnswered() {
        Account depo = depoMember(810L, "810");
        TradingClearingRegistry tcr = map("Map_TradingClearingRegistry", TradingClearingRegistry.class).getFirstObjectByFieldValues(Map.of("depoAccountId", depo.getId()));
        // The member's security trio already exists at zero balance and is linked to its TCR.
        for (String unit : new String[]{"T", "B", "F"}) {
            Registry r = new Registry();
            r.setRegistryDesignation("A");
            r.setRegistryInstrumentType("S");
            r.setRegistryCapacity("C");
            r.setRegistryUnit(unit);
            r.setRegistryCode("ASC" + unit);
            r.setRegistryStatus("PROC");
            r.setCompanyId(810L);
            r.setTradingClearingRegistryId(tcr.getId());
            r.setAccountId(depo.getId());
            r.setAccount(depo.getAccount());
            r.setSecuritySymbol("SH810");
            r.setBalance(BigDecimal.ZERO);
            map("Map_Registry", Registry.class).insert(r);
        }
        for (String code : new String[]{depo.getAccount(), "D999Y"}) {
            SDf10 sdf10 = new SDf10();
            sdf10.setGenerationId(8101L);
            sdf10.setDepoCode(code);
            sdf10.setSecurityCode("SH810");
            sdf10.setQuantity("15");
            sdf10.setOutDocument("OUT810");
            map("Map_SDf10", SDf10.class).insert(sdf10);
        }
        // No trading window is open, so the transfer is handled outside trading time.
        statement(SdfTable.SDF_10, 8101L);

        Imdg<SDf11> answers = map("Map_SDf11", SDf11.class);
        assertEquals("OK", answers.getFirstObjectByFieldValues(Map.of("depoCode", depo.getAccount())).getResult());
        // The unknown code is answered with a text that starts with the not-found message.
        assertTrue(answers.getFirstObjectByFieldValues(Map.of("depoCode", "D999Y")).getResult().startsWith("Не найден код раздела"));
        // The DSI is the registry with designation D: unit I, balance equal to the incoming 15,
        // contract taken from the row's out document.
        Registry dsi = securityAssets(810L).stream().filter(r -> "D".equals(r.getRegistryDesignation())).findFirst().orElseThrow();
        assertEquals("I", dsi.getRegistryUnit());
        assertEquals(0, new BigDecimal("15").compareTo(dsi.getBalance()));
        assertEquals("OUT810", dsi.getContract());
    }

    SDf20 sdf20(long groupId, String depoCode, String security, String quantity, String transactionNumber) {
        SDf20 sdf20 = new SDf20();
        sdf20.setGenerationId(groupId);
        sdf20.setDepoCodeCl(depoCode);
        sdf20.setSecurity(security);
        sdf20.setQuantity(quantity);
        // Operation RECFREE, close balance equal to the quantity, in document "IN" plus the group
        // id.
        sdf20.setOperationCode("RECFREE");
        sdf20.setInDocument("IN" + groupId);
        sdf20.setTransactionNumber(transactionNumber);
        sdf20.setCloseBalance(quantity);
        map("Map_SDf20", SDf20.class).insert(sdf20);
        return sdf20;
    }

    @Test
    void sdf20IncomingSharesOpenTheAssetsAndAreAnnouncedAndANegativeQuantityIsRefused() {
        Account depo = depoMember(820L, "820");
        int operations = sentTo("asset-operation").size();
        // Quantity -5 is refused and no security registry is opened.
        sdf20(8201L, depo.getAccount(), "SH820", "-5", "TX8201");
        statement(SdfTable.SDF_20, 8201L);
        assertTrue(securityAssets(820L).isEmpty(), "wrong quantity");

        sdf20(8202L, depo.getAccount(), "SH820", "25", "TX8202");
        statement(SdfTable.SDF_20, 8202L);
        Collection<Registry> assets = securityAssets(820L);
        // Designation and unit are joined, so "AT" picks A*T and "DI" picks the DSI: A*T holds 25,
        // the DSI is in status OK, and one asset-operation is sent.
        Registry ast = assets.stream().filter(r -> "AT".equals(r.getRegistryDesignation() + r.getRegistryUnit())).findFirst().orElseThrow();
        assertEquals(0, new BigDecimal("25").compareTo(ast.getBalance()));
        Registry dsi = assets.stream().filter(r -> "DI".equals(r.getRegistryDesignation() + r.getRegistryUnit())).findFirst().orElseThrow();
        assertEquals("OK", dsi.getRegistryStatus());
        assertEquals(operations + 1, sentTo("asset-operation").size());
    }

    @Test
    void sdf21BooksTheDepoStatementAndSkipsAMovementAlreadyTakenFromSdf20() {
        Account depo = depoMember(821L, "821");
        // The SDF20 row has a different depo code and its group is never processed; only its
        // transaction number TX8211 matters here.
        sdf20(8210L, "D000", "SH821", "1", "TX8211");
        // Two SDF21 movements of the member: TX8210 is booked, and TX8211 is skipped because an
        // SDF20 row already has that transaction number.
        for (String tx : new String[]{"TX8210", "TX8211"}) {
            SDf21 sdf21 = new SDf21();
            sdf21.setGenerationId(8211L);
            sdf21.setDepoCodeCl(depo.getAccount());
            sdf21.setSecurityCode("SH821");
            sdf21.setQuantity("30");
            sdf21.setOperationCode("RECFREE");
            sdf21.setTransactionNumber(tx);
            map("Map_SDf21", SDf21.class).insert(sdf21);
        }
        int continues = sentTo("sdf57-process").size();
        statement(SdfTable.SDF_21, 8211L);

        // One continuation for the SDF21 group.
        assertEquals(continues + 1, sentTo("sdf57-process").size());
        assertEquals(1, map("Map_Statement", Statement.class).getCollectionObjectsByFieldValues(Map.of("addresseeId", 821L)).size(), "TX8211 came in SDF20");
        // The booked movement opens the member's security trio.
        assertEquals(Set.of("T", "B", "F"), securityAssets(821L).stream().map(Registry::getRegistryUnit).collect(Collectors.toSet()));
    }
}
