/*
 * Drives EventsReceiver, and once LauncherCommandReceiver, topic by topic against the shared grid.
 * Covered areas: registry actions that move dates, split deposits, return deposits or identify
 * money; launcher tasks that reset balances, ask for bank balances, build orders or verify
 * accounts; SDF04 payment results; deal import; outbound withdrawals; and the session kill and
 * continue-clearing wake-up. Each test builds its fixtures under its own company ids, sends its
 * requests, and checks stored state and topic counts; asynchronous handlers are polled for up to 5
 * seconds in 100 ms steps. Requests sent through Topics.send with a user id exercise the
 * admin-role checks.
 */
package ru.tordenor.clearing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.ScheduledAnnotationBeanPostProcessor;
import org.springframework.scheduling.config.CronTask;
import org.springframework.test.util.ReflectionTestUtils;
import ru.tordenor.platform.utils.time.TimeUtil;

import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.CreateRegistryRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.Sdf04Request;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.IdentificationFundsRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryChangeRefundDateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryChangeStatusExtractRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryReturnDepositRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistrySplitDepositActionRequest;
import ru.tordenor.clearing.platform.messaging.service.Topics;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.service.EventsReceiver;
import ru.tordenor.clearing.service.LauncherCommandReceiver;
import ru.tordenor.clearing.service.execution.ExecutionDepositComponent;
import ru.tordenor.clearing.service.execution.ExecutionFondComponent;
import ru.tordenor.platform.enumeration.AccountStatus;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.AccountBalance;
import ru.zennonia.classes.statics.data.clearing.VerificationResult;
import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.user.UserRoleSession;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.sdf.SDf01;
import ru.zennonia.classes.statics.data.sdf.SDf04;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.sdf.SDf03;
import ru.zennonia.classes.statics.data.security.MoneyMarketSecurity;
import ru.zennonia.classes.statics.data.misc.STrades;
import ru.zennonia.classes.statics.data.sdf.SDf05;
import ru.zennonia.classes.statics.data.sdf.SDf11;
import ru.zennonia.classes.statics.data.sdf.SDf51;
import ru.zennonia.classes.statics.data.sdf.SDf56;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import java.util.List;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonIdRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.AssetOperationApprovalRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.SingleAssetResponse;
import ru.tordenor.clearing.platform.messaging.domain.cud.payment.PIClearingOutbondActionNewRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.Clearing;
import ru.zennonia.classes.statics.data.sdf.SDf54;

/**
 * The registry actions, the balance requests, the SDF04 payment results and the session kill of EventsReceiver.
 */
class HandlersTest extends ClearingTestBase {

    @Autowired
    EventsReceiver receiver;
    @Autowired
    LauncherCommandReceiver launcherReceiver;
    @Autowired
    ScheduledAnnotationBeanPostProcessor scheduler;
    @Autowired
    ExecutionDepositComponent depositComponent;
    @Autowired
    ExecutionFondComponent fondComponent;
    @Autowired
    Clearing clearing;
    @Autowired
    @Qualifier("kafkaSenderWithoutRequestInfo")
    KafkaSender kafkaSender;
    @Autowired
    ProducerFactory<String, Object> producerFactory;

    Imdg<Registry> registries() {
        return map("Map_Registry", Registry.class);
    }

    Registry registry(String designation, String unit, long companyId, BigDecimal balance) {
        // A money registry (instrument M, RUB, capacity C, status PROC) whose account id equals
        // the company id; designation and unit come from the caller, e.g. ("D", "T") makes D*T.
        Registry r = new Registry();
        r.setRegistryDesignation(designation);
        r.setRegistryInstrumentType("M");
        r.setRegistryCapacity("C");
        r.setRegistryUnit(unit);
        r.setRegistryStatus("PROC");
        r.setCompanyId(companyId);
        r.setAccountId(companyId);
        r.setSecuritySymbol("RUB");
        r.setBalance(balance);
        registries().insert(r);
        return r;
    }

    @Test
    void changeRefundDateMovesTheGroupsDatesAndRefusesABadRequest() {
        // Two registries of group 9001 with the same value and settlement dates; only the first
        // has a refund date.
        Registry r = registry("D", "T", 501L, BigDecimal.TEN);
        r.setGroupId(9001L);
        r.setValueDate(LocalDate.of(2026, 3, 10));
        r.setSettlementDate(LocalDate.of(2026, 3, 12));
        r.setRefundDate(LocalDate.of(2026, 3, 12));
        registries().update(r);
        Registry noRefundDate = registry("D", "B", 501L, BigDecimal.TEN);
        noRefundDate.setGroupId(9001L);
        noRefundDate.setValueDate(LocalDate.of(2026, 3, 10));
        noRefundDate.setSettlementDate(LocalDate.of(2026, 3, 12));
        registries().update(noRefundDate);

        // Refused three times: no group id, a group with no registries, and a refund date equal to
        // the value date.
        RegistryChangeRefundDateRequest req = new RegistryChangeRefundDateRequest();
        req.setRefundDate(LocalDate.of(2026, 3, 20));
        refused(receiver, "registry-change-refund-date-action", req);
        req.setGroupId(9002L);
        refused(receiver, "registry-change-refund-date-action", req);
        req.setGroupId(9001L);
        req.setRefundDate(LocalDate.of(2026, 3, 10));
        refused(receiver, "registry-change-refund-date-action", req);

        req.setRefundDate(LocalDate.of(2026, 3, 20));
        // A later refund date moves both the refund date and the settlement date of the registry.
        assertEquals(Status.Success, send(receiver, "registry-change-refund-date-action", req).getStatus());
        Registry stored = registries().getSingleObjectByID(r.getId());
        assertEquals(LocalDate.of(2026, 3, 20), stored.getRefundDate());
        assertEquals(LocalDate.of(2026, 3, 20), stored.getSettlementDate());
    }

    @Test
    void resetBalancesOpensTheDayOnTAndCreatesTheMissingF() {
        // A*T at 200 with credit 1 and A*B at 30; there is no A*F yet.
        Registry t = registry("A", "T", 502L, new BigDecimal("200"));
        t.setCredit(BigDecimal.ONE);
        registries().update(t);
        Registry b = registry("A", "B", 502L, new BigDecimal("30"));

        // The launcher task is sent with an empty command, so the reset applies to every registry
        // it selects.
        send(receiver, Task.createRegistry_GRYT.topic(), new LauncherCommandRequest());

        Registry storedT = registries().getSingleObjectByID(t.getId());
        // T opens the day: open and close balance become 200 and the credit is cleared; B goes to
        // 0; the created F is T - B = 200 - 0 = 200.
        assertEquals(0, new BigDecimal("200").compareTo(storedT.getOpenBalance()));
        assertEquals(0, new BigDecimal("200").compareTo(storedT.getCloseBalance()));
        assertEquals(0, BigDecimal.ZERO.compareTo(storedT.getCredit()));
        assertEquals(0, BigDecimal.ZERO.compareTo(registries().getSingleObjectByID(b.getId()).getBalance()));
        Registry f = registries().getFirstObjectByFieldValues(Map.of("companyId", 502L, "registryUnit", "F"));
        assertNotNull(f, "A__F created");
        assertEquals(0, new BigDecimal("200").compareTo(f.getBalance()), "F = T - B");
    }

    @Test
    void balanceRequestsAndFinalSdf05AreStoredAndSentOn() {
        // Each task stores its rows and sends them on: SDF56 on sdf56-process, SDF51 on
        // sdf51-process, SDF05 as a DF-05 export; only non-emptiness is checked, since the grid is
        // shared.
        send(receiver, Task.getAllBalance.topic(), new LauncherCommandRequest());
        assertFalse(map("Map_sDf56", SDf56.class).getCollectionObjectsBySQL("id > 0").isEmpty());
        assertFalse(sentTo("sdf56-process").isEmpty());

        send(receiver, Task.getVerification.topic(), new LauncherCommandRequest());
        assertFalse(map("Map_sDf51", SDf51.class).getCollectionObjectsBySQL("id > 0").isEmpty());
        assertFalse(sentTo("sdf51-process").isEmpty());

        send(receiver, Task.sdf05WithCode9Final.topic(), new LauncherCommandRequest());
        assertFalse(map("Map_SDf05", SDf05.class).getCollectionObjectsBySQL("id > 0").isEmpty());
        assertTrue(sentTo("export-process").stream().anyMatch(m -> m.contains("DF-05")));
    }

    @Test
    void sdf04ResultsSetThePaymentsTransactionStatus() throws InterruptedException {
        Imdg<PaymentInstruction> payments = map("Map_PaymentInstruction", PaymentInstruction.class);
        PaymentInstruction paid = new PaymentInstruction();
        PaymentInstruction failed = new PaymentInstruction();
        payments.insert(paid);
        payments.insert(failed);
        // Three rows of group 7004: the paid payment's id with a result starting "OK", the failed
        // one's id with "ERR", and a non-numeric reference "x" that matches no payment.
        for (String[] row : new String[][]{{String.valueOf(paid.getId()), "OK 1"}, {String.valueOf(failed.getId()), "ERR"}, {"x", "OK"}}) {
            SDf04 sdf04 = new SDf04();
            sdf04.setDocnm_ref(row[0]);
            sdf04.setImp_result(row[1]);
            sdf04.setGenerationId(7004L);
            map("Map_SDf04", SDf04.class).insert(sdf04);
        }
        Sdf04Request req = new Sdf04Request();
        req.setGroupId(7004L);
        send(receiver, "sdf04-process", req);
        // Results are applied asynchronously; polls up to 50 × 100 ms until the failed payment has
        // a status.
        for (int i = 0; i < 50 && payments.getSingleObjectByID(failed.getId()).getTransactionStatus() == null; i++) {
            Thread.sleep(100);
        }
        // "OK 1" gives ok and "ERR" gives fail; the unmatched row does not stop the others.
        assertEquals("ok", payments.getSingleObjectByID(paid.getId()).getTransactionStatus());
        assertEquals("fail", payments.getSingleObjectByID(failed.getId()).getTransactionStatus());
    }

    @Test
    void registryNewCreatesTheMoneyTrioOfANewTcrAndDropsAnUnknownOne() {
        Company company = new Company();
        company.setId(503L);
        map("Map_Company", Company.class).insert(company);
        Account account = new Account();
        account.setCompanyId(503L);
        account.setAccount("30411810000000000503");
        account.setAccountType("CLRN");
        map("Map_Account", Account.class).insert(account);
        TradingClearingRegistry tcr = new TradingClearingRegistry();
        tcr.setCompanyId(503L);
        tcr.setCode("TCR503");
        tcr.setMoneyAccountId(account.getId());
        // A TCR of type C linking company 503 to its CLRN account.
        tcr.setTradingClearingRegistryType("C");
        map("Map_TradingClearingRegistry", TradingClearingRegistry.class).insert(tcr);

        CreateRegistryRequest req = new CreateRegistryRequest();
        // An unknown TCR id creates nothing.
        req.setTradingClearingRegistryId(-1L);
        send(receiver, "registry-new", req);
        assertTrue(registries().getCollectionObjectsByFieldValues(Map.of("companyId", 503L)).isEmpty());

        req.setTradingClearingRegistryId(tcr.getId());
        // With the real TCR the money trio is created, all in status PROC.
        send(receiver, "registry-new", req);
        Collection<Registry> created = registries().getCollectionObjectsByFieldValues(Map.of("companyId", 503L));
        assertEquals(Set.of("T", "B", "F"), created.stream().map(Registry::getRegistryUnit).collect(Collectors.toSet()));
        assertTrue(created.stream().allMatch(r -> "A".equals(r.getRegistryDesignation()) && "M".equals(r.getRegistryInstrumentType())
                && "PROC".equals(r.getRegistryStatus())));
    }

    @Test
    void killSessionEndsTheActiveSessionAndRefusesWhenNoneRuns() {
        // Refused while no session is active.
        refused(receiver, "kill-session", "");

        LauncherCommandRequest start = new LauncherCommandRequest();
        // Starting a MEDM session of section MKR leaves an ACTV session in the grid.
        start.setSessionType("MEDM");
        start.setSection("MKR");
        ok(receiver, Task.startOfClearing.topic(), start);
        Session session = map("Map_Session", Session.class).getFirstObjectByFieldValues(Map.of("workflowStatus", "ACTV"));
        assertNotNull(session);

        long asked = System.nanoTime();
        RequestInfoUpdate answer = send(receiver, "kill-session", "");
        assertEquals(Status.Success, answer.getStatus());
        // answered under the request's id (Topics gives it System.nanoTime()), not the session's
        assertTrue(answer.getId() > asked, "answer id " + answer.getId());
        // The killed session is set to BLKD.
        assertEquals("BLKD", map("Map_Session", Session.class).getSingleObjectByID(session.getId()).getWorkflowStatus());
    }

    @Test
    void orderConfirmVerifiesTheActiveClearingAccountsAgainstTheBankBalances() throws InterruptedException {
        Company company = new Company();
        company.setId(523L);
        company.setClearingCode("VR523");
        map("Map_Company", Company.class).insert(company);
        Account account = new Account();
        account.setCompanyId(523L);
        account.setAccount("30411810000000000523");
        account.setAccountType("CLRN");
        account.setStatus(AccountStatus.ACTIVE.getKey());
        map("Map_Account", Account.class).insert(account);
        AccountBalance balance = new AccountBalance();
        balance.setCompanyId(523L);
        balance.setAccount(account.getAccount());
        // Bank balance 5.00 against an SDF01 remainder of 5; the check is expected to find them
        // equal.
        balance.setCloseBalanceAmount(new BigDecimal("5.00"));
        map("Map_AccountBalance", AccountBalance.class).insert(balance);
        SDf01 sdf01 = new SDf01();
        sdf01.setAccount(account.getAccount());
        sdf01.setDeal(account.getAccount());
        sdf01.setRemainder("5");
        map("Map_SDf01", SDf01.class).insert(sdf01);

        // Goes to LauncherCommandReceiver; the results appear asynchronously and are polled until
        // four exist for the clearing code.
        send(launcherReceiver, Task.createOrderConfirm.topic(), new LauncherCommandRequest());
        Imdg<VerificationResult> results = map("Map_VerificationResult", VerificationResult.class);
        for (int i = 0; i < 50 && results.getCollectionObjectsByFieldValues(Map.of("clearingCode", "VR523")).size() < 4; i++) {
            Thread.sleep(100);
        }
        // the balance, the set of active clearing accounts, the count and the sum all agree
        Collection<VerificationResult> checks = results.getCollectionObjectsByFieldValues(Map.of("clearingCode", "VR523"));
        assertEquals(4, checks.size());
        assertTrue(checks.stream().allMatch(v -> "success".equals(v.getResultStatus())));
    }

    @Test
    void monthlyResetsStartTheTradingDayAgainWhenTheDateHasChanged() {
        // Collects the runnables scheduled with the cron "0 1 0 1 * ?", which fires at 00:01:00 on
        // the first day of each month.
        Set<String> scheduled = scheduler.getScheduledTasks().stream()
                .filter(t -> t.getTask() instanceof CronTask && "0 1 0 1 * ?".equals(((CronTask) t.getTask()).getExpression()))
                .map(t -> t.getTask().getRunnable().toString()).collect(Collectors.toSet());
        for (Object component : new Object[]{depositComponent, fondComponent}) {
            // Proxy classes carry a "$" suffix; stripping it leaves the bean's class name, which
            // the scheduled runnable's text contains.
            String name = component.getClass().getSimpleName().replaceAll("\\$.*", "") + ".resetTradingDay";
            Runnable job = scheduler.getScheduledTasks().stream().map(t -> t.getTask()).filter(t -> t.getRunnable().toString().contains(name))
                    .findFirst().orElseThrow().getRunnable();
            assertTrue(scheduled.contains(job.toString()), name);

            // Same trading day: tradeNum 7 is kept. After tradingDay is set to an old instant, the
            // job resets tradeNum to -1 and tradingDay to the start of today.
            ReflectionTestUtils.setField(component, "tradeNum", 7L);
            job.run();
            assertEquals(7L, ReflectionTestUtils.getField(component, "tradeNum"), "same day: kept");
            ReflectionTestUtils.setField(component, "tradingDay", Instant.parse("2020-01-01T00:00:00Z"));
            job.run();
            assertEquals(-1L, ReflectionTestUtils.getField(component, "tradeNum"));
            assertEquals(TimeUtil.localDateToInstant(LocalDate.now()), ReflectionTestUtils.getField(component, "tradingDay"));
        }
    }

    @Test
    void returnDepositOpensTheReturnRegistryThenAddsToItAndRefusesMoreThanTheClaim() {
        ClearingMemberCategory category = new ClearingMemberCategory();
        category.setCompanyId(514L);
        // Company 514 has category I; its T*T registry TMCT of contract DC514 holds 1000.
        category.setClearingMemberCategory("I");
        map("Map_ClearingMemberCategory", ClearingMemberCategory.class).insert(category);
        Registry tmt = registry("T", "T", 514L, new BigDecimal("1000"));
        tmt.setRegistryCode("TMCT");
        tmt.setContract("DC514");
        registries().update(tmt);

        RegistryReturnDepositRequest req = new RegistryReturnDepositRequest();
        req.setId(-1L);
        req.setBalance(new BigDecimal("300"));
        // Refused for an unknown id, then for 2000, more than the 1000 held.
        refused(receiver, "registry-return-deposit-action", req);
        req.setId(tmt.getId());
        req.setBalance(new BigDecimal("2000"));
        refused(receiver, "registry-return-deposit-action", req);

        // 300 opens the D*X return registry; 200 more is added to it, giving one registry of 500
        // with the contract copied.
        req.setBalance(new BigDecimal("300"));
        assertEquals(Status.Success, send(receiver, "registry-return-deposit-action", req).getStatus());
        req.setBalance(new BigDecimal("200"));
        assertEquals(Status.Success, send(receiver, "registry-return-deposit-action", req).getStatus());
        Collection<Registry> returns = registries().getCollectionObjectsByFieldValues(Map.of("companyId", 514L, "registryDesignation", "D"));
        assertEquals(1, returns.size());
        Registry dmx = returns.iterator().next();
        assertEquals("X", dmx.getRegistryUnit());
        assertEquals("DC514", dmx.getContract());
        assertEquals(0, new BigDecimal("500").compareTo(dmx.getBalance()));
    }

    @Test
    void changeStatusExtractIsForAdminsAndSetsTheStatusOfAnOpenExtract() {
        UserRoleSession admin = new UserRoleSession();
        admin.setUserId(515L);
        admin.setUserRole("Admin");
        admin.setStatus("ACTV");
        map("Map_UserRoleSession", UserRoleSession.class).insert(admin);
        // User 515 is an active admin; the D*V extract of contract DC515 holds 100.
        Registry dmv = registry("D", "V", 515L, new BigDecimal("100"));
        dmv.setRegistryCode("DMCV");
        dmv.setContract("DC515");
        registries().update(dmv);
        RegistryChangeStatusExtractRequest req = new RegistryChangeStatusExtractRequest();
        req.setId(dmv.getId());
        req.setRegistryStatus("OK");

        // User 516 has no role; 515 with a wrong contract is refused; the matching contract sets
        // the status to OK; a second request on the now OK extract is refused.
        assertEquals(Status.Error, Topics.send(receiver, "registry-change-status-extract-action", req, 516L).getStatus(), "not an admin");
        req.setContract("OTHER");
        assertEquals(Status.Error, Topics.send(receiver, "registry-change-status-extract-action", req, 515L).getStatus(), "other contract");
        req.setContract("DC515");
        assertEquals(Status.Success, Topics.send(receiver, "registry-change-status-extract-action", req, 515L).getStatus());
        assertEquals("OK", registries().getSingleObjectByID(dmv.getId()).getRegistryStatus());
        assertEquals(Status.Error, Topics.send(receiver, "registry-change-status-extract-action", req, 515L).getStatus(), "already OK");
    }

    @Test
    void createOrderTurnsSettledPaymentsIntoBankAndDepositoryOrdersByCategory() throws InterruptedException {
        ClearingMemberCategory bank = new ClearingMemberCategory();
        bank.setCompanyId(509L);
        bank.setClearingMemberCategory("B");
        map("Map_ClearingMemberCategory", ClearingMemberCategory.class).insert(bank);
        Imdg<PaymentInstruction> payments = map("Map_PaymentInstruction", PaymentInstruction.class);
        PaymentInstruction[] pis = new PaymentInstruction[4];
        // Sender 1 is the company of the transit account the base seeds, 509 a bank (category B),
        // 510 has no category, and the last has no sender; all are settled, 10 each, to 511.
        Long[] senders = {1L, 509L, 510L, null};
        for (int i = 0; i < 4; i++) {
            pis[i] = new PaymentInstruction();
            pis[i].setSenderId(senders[i]);
            pis[i].setAddresseeId(511L);
            pis[i].setCreditLeg_amount(BigDecimal.TEN);
            pis[i].setTransactionStatus("stld");
            payments.insert(pis[i]);
        }
        int sdf03Orders = sentTo("sdf03-process").size();
        int sdf11Orders = sentTo("sdf11-process").size();

        // Orders are built asynchronously; polls until the payment of sender 510 leaves stld.
        send(receiver, Task.createOrder.topic(), new LauncherCommandRequest());
        for (int i = 0; i < 50 && "stld".equals(payments.getSingleObjectByID(pis[2].getId()).getTransactionStatus()); i++) {
            Thread.sleep(100);
        }
        // the clearing centre's payment is ordered through the bank (SDF03), its status follows its (missing) category
        assertEquals("notSent", payments.getSingleObjectByID(pis[0].getId()).getTransactionStatus());
        assertEquals("sent", payments.getSingleObjectByID(pis[1].getId()).getTransactionStatus(), "a bank's, through the depository (SDF11)");
        assertEquals("notSent", payments.getSingleObjectByID(pis[2].getId()).getTransactionStatus(), "no category, no order");
        assertEquals("stld", payments.getSingleObjectByID(pis[3].getId()).getTransactionStatus(), "no sender: left out, the others go on");
        // One bank order (SDF03) and one depository order (SDF11) are sent.
        assertEquals(sdf03Orders + 1, sentTo("sdf03-process").size());
        assertEquals(sdf11Orders + 1, sentTo("sdf11-process").size());
        assertFalse(map("Map_SDf03", SDf03.class).getCollectionObjectsBySQL("id > 0").isEmpty());
        assertFalse(map("Map_SDf11", SDf11.class).getCollectionObjectsBySQL("id > 0").isEmpty());
    }

    @Test
    void splitDepositCutsTheContractsRegistriesInTwoAndMarksThemSplit() {
        // O*T and T*T of contract DS518, group 5180, 1000 each.
        Registry[] base = {registry("O", "T", 518L, new BigDecimal("1000")), registry("T", "T", 518L, new BigDecimal("1000"))};
        for (Registry r : base) {
            r.setContract("DS518");
            r.setGroupId(5180L);
            r.setValueDate(LocalDate.of(2026, 3, 2));
            r.setSettlementDate(LocalDate.of(2026, 4, 2));
            r.setRefundDate(LocalDate.of(2026, 4, 2));
            registries().update(r);
        }
        RegistrySplitDepositActionRequest req = new RegistrySplitDepositActionRequest();
        req.setContract("DS518");
        req.setRefundDate(LocalDate.of(2026, 3, 20));
        // 1000, the whole balance, is refused, both for user 519 with no role and for the plain
        // send.
        req.setOutboundAmount(new BigDecimal("1000"));
        assertEquals(Status.Error, Topics.send(receiver, "registry-split-deposit-action", req, 519L).getStatus(), "no role");
        refused(receiver, "registry-split-deposit-action", req);

        req.setOutboundAmount(new BigDecimal("300"));
        // 300 splits each base registry into children "DS518~1" of 1000 - 300 = 700 and "DS518~2"
        // of 300; the parents are marked SPLT, and only children carry a parent id.
        assertEquals(Status.Success, send(receiver, "registry-split-deposit-action", req).getStatus());
        for (Registry r : base) {
            assertEquals("SPLT", registries().getSingleObjectByID(r.getId()).getRegistryStatus());
        }
        Map<String, Set<String>> parts = registries().getCollectionObjectsByFieldValues(Map.of("companyId", 518L)).stream()
                .filter(r -> r.getParentId() != null)
                .collect(Collectors.groupingBy(Registry::getContract, Collectors.mapping(r -> r.getBalance().stripTrailingZeros().toPlainString(), Collectors.toSet())));
        assertEquals(Map.of("DS518~1", Set.of("700"), "DS518~2", Set.of("300")), parts);
    }

    STrades sTrade(long tradeNum, String operation, String firm, String cpFirm) {
        // A trade in section MKR with a 7-day repo term on DEP531 of 1000 RUB; the account is
        // "TCR" plus the firm code, which is how the firm's TCR is found.
        STrades t = new STrades();
        t.setTradeNum(tradeNum);
        t.setOperation(operation);
        t.setSection("MKR");
        t.setTradeDate(LocalDate.now());
        t.setTradeDateTime(Instant.now());
        t.setSettleDate(LocalDate.now());
        t.setRepoTerm(7L);
        t.setSecCode("DEP531");
        t.setFirmId(firm);
        t.setCpFirmId(cpFirm);
        t.setAccount("TCR" + firm);
        t.setValue(new BigDecimal("1000"));
        t.setSettleCurrency("RUB");
        map("Map_STrades", STrades.class).insert(t);
        return t;
    }

    @Test
    void importedDepositTradesBecomeExecutionsOnceAndAnUnknownFirmIsLeftOut() throws InterruptedException {
        MoneyMarketSecurity deposit = new MoneyMarketSecurity();
        deposit.setSecuritySymbol("DEP531");
        map("Map_MoneyMarketSecurity", MoneyMarketSecurity.class).insert(deposit);
        // Companies 531 and 532 have trading codes F531 and F532 and active TCRs TCRF531 and
        // TCRF532, matching the trades' accounts.
        for (long id : new long[]{531L, 532L}) {
            Company company = new Company();
            company.setId(id);
            company.setTradingCode("F" + id);
            map("Map_Company", Company.class).insert(company);
            TradingClearingRegistry tcr = new TradingClearingRegistry();
            tcr.setCompanyId(id);
            tcr.setCode("TCRF" + id);
            tcr.setStatus("ACTV");
            map("Map_TradingClearingRegistry", TradingClearingRegistry.class).insert(tcr);
        }
        // Trade 5310 has both sides; 5311 is of firm F539, which has no company; 5312 is moved to
        // FOND with a client code for the fond component.
        sTrade(5310L, "B", "F531", "F532");
        sTrade(5310L, "S", "F532", "F531");
        sTrade(5311L, "B", "F539", "F532");
        STrades fondTrade = sTrade(5312L, "B", "F531", "F532");
        fondTrade.setSection("FOND");
        fondTrade.setClientCode("C531");
        fondTrade.setTradeTimeMs(0L);
        map("Map_STrades", STrades.class).update(fondTrade);
        int dealsAnnounced = sentTo("registry-deal-register-new").size();
        Imdg<ExecutionDeposit> executions = map("Map_ExecutionDeposit", ExecutionDeposit.class);

        // the announcements fail (no broker): the executions are not kept, so the next run makes and announces them
        KafkaSender down = KafkaSender.setup().idGenerator(() -> 0L).setKafkaTemplate(new KafkaTemplate<>(producerFactory,
                Map.of(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, "localhost:1", ProducerConfig.MAX_BLOCK_MS_CONFIG, 100))).build();
        // Each component's sender is swapped for one aimed at an unreachable port with a 100 ms
        // block limit, processNewTS is run directly, and the injected sender is put back for the
        // steps below.
        for (Object component : new Object[]{depositComponent, fondComponent}) {
            ReflectionTestUtils.setField(component, "kafkaSender", down);
            ReflectionTestUtils.invokeMethod(component, "processNewTS");
            ReflectionTestUtils.setField(component, "kafkaSender", kafkaSender);
        }
        assertTrue(executions.getCollectionObjectsByFieldValues(Map.of("exchangeExecutionId", 5310L)).isEmpty());

        // The first import creates and announces the executions and the second must not repeat
        // them; the extra 300 ms lets the second run finish before counting.
        for (int run = 0; run < 2; run++) {
            send(receiver, "s_trades-imported", null);
            for (int i = 0; i < 50 && executions.getCollectionObjectsByFieldValues(Map.of("exchangeExecutionId", 5310L)).size() < 2; i++) {
                Thread.sleep(100);
            }
            Thread.sleep(300);
        }
        Collection<ExecutionDeposit> created = executions.getCollectionObjectsByFieldValues(Map.of("exchangeExecutionId", 5310L));
        assertEquals(Set.of("BUY", "SELL"), created.stream().map(ExecutionDeposit::getSide).collect(Collectors.toSet()), "once each side");
        assertEquals(2, created.size());
        // The second leg settles on the trade date, today, plus the 7-day repo term.
        assertTrue(created.stream().allMatch(e -> LocalDate.now().plusDays(7).equals(e.getSecondLegSettlementDate())));
        assertTrue(executions.getCollectionObjectsByFieldValues(Map.of("exchangeExecutionId", 5311L)).isEmpty());
        // Three announcements: the two sides of the deposit trade and the fond trade.
        assertEquals(dealsAnnounced + 3, sentTo("registry-deal-register-new").size(), "both sides of the deposit and the fond deal");
        assertEquals(ClearingError.values().length, Arrays.stream(ClearingError.values()).map(ClearingError::getId).distinct().count(),
                "each error, such as the empty day's NewDealsNotFound, is logged with its own text");
    }

    @Test
    void identificationFundsMovesIdentifiedMoneyToTheMembersAssetsWithAPaidPayment() {
        UserRoleSession admin = new UserRoleSession();
        admin.setUserId(517L);
        admin.setUserRole("Admin");
        admin.setStatus("ACTV");
        // User 517 is an admin; company 516's INFO account is its TCR's money account; an ANLT RUB
        // account belongs to company 1.
        map("Map_UserRoleSession", UserRoleSession.class).insert(admin);
        Company company = new Company();
        company.setId(516L);
        map("Map_Company", Company.class).insert(company);
        Account info = new Account();
        info.setCompanyId(516L);
        info.setAccount("INFO516");
        info.setAccountType("INFO");
        map("Map_Account", Account.class).insert(info);
        Account anlt = new Account();
        anlt.setCompanyId(1L);
        anlt.setAccount("ANLT0001");
        anlt.setAccountType("ANLT");
        anlt.setCurrency("RUB");
        map("Map_Account", Account.class).insert(anlt);
        TradingClearingRegistry tcr = new TradingClearingRegistry();
        tcr.setCompanyId(516L);
        tcr.setMoneyAccountId(info.getId());
        tcr.setStatus("ACTV");
        map("Map_TradingClearingRegistry", TradingClearingRegistry.class).insert(tcr);
        Registry amt = null;
        for (String unit : new String[]{"T", "B", "F"}) {
            Registry r = registry("A", unit, 516L, new BigDecimal("100"));
            r.setAccountId(info.getId());
            registries().update(r);
            amt = "T".equals(unit) ? r : amt;
        }
        // Unidentified money D*U of 800 with capacity A, held under another company, 599.
        Registry dmau = registry("D", "U", 599L, new BigDecimal("800"));
        dmau.setRegistryCapacity("A");
        registries().update(dmau);

        IdentificationFundsRequest req = new IdentificationFundsRequest();
        req.setId(dmau.getId());
        req.setTradingClearingRegistryId(tcr.getId());
        req.setBalance(new BigDecimal("900"));
        assertEquals(Status.Error, Topics.send(receiver, "registry-identification-funds", req, 517L).getStatus(), "more than paid in");
        req.setBalance(new BigDecimal("300"));
        assertEquals(Status.Success, Topics.send(receiver, "registry-identification-funds", req, 517L).getStatus());

        assertEquals(0, new BigDecimal("500").compareTo(registries().getSingleObjectByID(dmau.getId()).getBalance()));
        assertEquals(0, new BigDecimal("400").compareTo(registries().getSingleObjectByID(amt.getId()).getBalance()));
        assertNotNull(registries().getFirstObjectByFieldValues(Map.of("companyId", 516L, "registryDesignation", "D", "registryUnit", "I")), "D*I");
        assertTrue(map("Map_PaymentInstruction", PaymentInstruction.class).getCollectionObjectsByFieldValues(Map.of("addresseeId", 516L)).stream()
                .anyMatch(p -> "ok".equals(p.getTransactionStatus()) && new BigDecimal("300").compareTo(p.getCreditLeg_amount()) == 0));
    }

    @Test
    void continueClearingWakesTheClearingWaitingForItsBalanceAnswer() throws InterruptedException {
        CommonIdRequest answer = new CommonIdRequest();
        answer.setId(4242L);
        long waited;
        // The monitor is held before the sender starts, so a notify on it cannot come before wait
        // releases the lock; wait ends at the notify or after 10 s.
        synchronized (clearing) {
            new Thread(() -> send(receiver, "continue-clearing", answer)).start();
            long start = System.nanoTime();
            clearing.wait(10_000);
            waited = (System.nanoTime() - start) / 1_000_000;
        }
        assertTrue(waited < 5_000, "woken by the answer, not by the timeout");
        // The handler also stores the answer's id on Clearing.
        assertEquals(4242L, ReflectionTestUtils.getField(clearing, "lastAccBalanceResponseId"));
    }

    /** An admin, a member with its INFO account (money trio, AM*F 500), its TCR and its bank account; the withdrawal request of 0. */
    PIClearingOutbondActionNewRequest withdrawal(long companyId) {
        UserRoleSession admin = new UserRoleSession();
        // The admin's user id equals the company id; the INFO account holds the trio (T 500, B 0,
        // F 500) and the BANK account is the debit leg.
        admin.setUserId(companyId);
        admin.setUserRole("Admin");
        admin.setStatus("ACTV");
        map("Map_UserRoleSession", UserRoleSession.class).insert(admin);
        Company company = new Company();
        company.setId(companyId);
        company.setTradingCode("W" + companyId);
        map("Map_Company", Company.class).insert(company);
        Account info = new Account();
        info.setCompanyId(companyId);
        info.setAccount("INFO" + companyId);
        info.setAccountType("INFO");
        info.setCurrency("RUB");
        map("Map_Account", Account.class).insert(info);
        Account bank = new Account();
        bank.setCompanyId(companyId);
        bank.setAccount("40702810" + companyId);
        bank.setAccountType("BANK");
        bank.setCurrency("RUB");
        map("Map_Account", Account.class).insert(bank);
        TradingClearingRegistry tcr = new TradingClearingRegistry();
        tcr.setCompanyId(companyId);
        tcr.setCode("TCR" + companyId);
        tcr.setMoneyAccountId(info.getId());
        tcr.setStatus("ACTV");
        map("Map_TradingClearingRegistry", TradingClearingRegistry.class).insert(tcr);
        for (String unit : new String[]{"T", "B", "F"}) {
            Registry r = registry("A", unit, companyId, new BigDecimal("B".equals(unit) ? "0" : "500"));
            r.setAccountId(info.getId());
            r.setAccount(info.getAccount());
            r.setTradingClearingRegistryId(tcr.getId());
            r.setRegistryCode("AMC" + unit);
            registries().update(r);
        }
        PIClearingOutbondActionNewRequest req = new PIClearingOutbondActionNewRequest();
        req.setSenderId(companyId);
        req.setAddresseeId(companyId);
        req.setCreditLeg_accountId(info.getId());
        req.setDebitLeg_accountId(bank.getId());
        // The amount starts at zero; each test sets the amount it needs.
        req.setCreditLeg_amount(BigDecimal.ZERO);
        return req;
    }

    Collection<PaymentInstruction> paymentsTo(long companyId) {
        return map("Map_PaymentInstruction", PaymentInstruction.class).getCollectionObjectsByFieldValues(Map.of("addresseeId", companyId));
    }

    @Test
    void outboundActionOrdersTheWithdrawalToTheBankAndRefusesMoreThanTheFreeBalance() {
        PIClearingOutbondActionNewRequest req = withdrawal(540L);
        req.setCreditLeg_amount(new BigDecimal("200"));
        // Neither the non-admin 541 nor a request without a debit account creates a payment.
        assertEquals(Status.Error, Topics.send(receiver, "clearing-outbound-action", req, 541L).getStatus(), "not an admin");
        Long bankAccount = req.getDebitLeg_accountId();
        req.setDebitLeg_accountId(null);
        assertEquals(Status.Error, Topics.send(receiver, "clearing-outbound-action", req, 540L).getStatus(), "no debit account");
        assertTrue(paymentsTo(540L).isEmpty());

        req.setDebitLeg_accountId(bankAccount);
        // 900 exceeds the 500 on AM*F: one payment is stored with status cher.
        req.setCreditLeg_amount(new BigDecimal("900"));
        assertEquals(Status.Error, Topics.send(receiver, "clearing-outbound-action", req, 540L).getStatus(), "AM*F is 500");
        assertEquals(List.of("cher"), paymentsTo(540L).stream().map(PaymentInstruction::getTransactionStatus).collect(Collectors.toList()));

        int orders = sentTo("sdf54-process").size();
        // 200 succeeds: a settled payment of 200, an SDF54 whose generation id is that payment's
        // id, and one sdf54-process message.
        req.setCreditLeg_amount(new BigDecimal("200"));
        assertEquals(Status.Success, Topics.send(receiver, "clearing-outbound-action", req, 540L).getStatus());
        PaymentInstruction pmt = paymentsTo(540L).stream().filter(p -> "stld".equals(p.getTransactionStatus())).findFirst().orElseThrow();
        assertEquals(0, new BigDecimal("200").compareTo(pmt.getCreditLeg_amount()));
        assertNotNull(map("Map_sDf54", SDf54.class).getFirstObjectByFieldValues(Map.of("generationId", pmt.getId())));
        assertEquals(orders + 1, sentTo("sdf54-process").size());
    }

    @Test
    void outboundActionInTradingTimeWaitsForTheGatewaysApprovalOfItsPayment() throws Exception {
        try (AutoCloseable tradingDay = tradingDay()) {
            PIClearingOutbondActionNewRequest req = withdrawal(545L);
            req.setCreditLeg_amount(new BigDecimal("100"));
            int operations = sentTo("asset-operation").size();
            // the gateway: approves the payment once its operation has been asked for
            Thread gateway = new Thread(() -> {
                // Waits up to 100 × 50 ms for a new asset-operation, then approves company 545's
                // payment through the broker, because the test thread is blocked in the request.
                for (int i = 0; i < 100 && sentTo("asset-operation").size() == operations; i++) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                SingleAssetResponse approved = new SingleAssetResponse();
                approved.setEntityId(paymentsTo(545L).iterator().next().getId());
                approved.setApproved(true);
                AssetOperationApprovalRequest approval = new AssetOperationApprovalRequest();
                approval.setApprovals(List.of(approved));
                kafkaSender.sendRequestToQueue("asset-operation-approval", approval);
            });
            gateway.start();
            long start = System.nanoTime();
            // The request blocks until the approval arrives and has to finish within 9 s.
            assertEquals(Status.Success, Topics.send(receiver, "clearing-outbound-action", req, 545L).getStatus());
            assertTrue(System.nanoTime() - start < 9_000_000_000L, "approved before the gateway timeout");
            // Waits at most 1 s for the gateway thread, then checks that the approved payment is
            // settled.
            gateway.join(1000);
            assertEquals("stld", paymentsTo(545L).iterator().next().getTransactionStatus());
        }
    }
}
