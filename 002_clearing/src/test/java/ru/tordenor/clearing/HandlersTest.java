package ru.tordenor.clearing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.CreateRegistryRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.Sdf04Request;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryChangeRefundDateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.clearing.service.EventsReceiver;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.sdf.SDf04;
import ru.zennonia.classes.statics.data.sdf.SDf05;
import ru.zennonia.classes.statics.data.sdf.SDf51;
import ru.zennonia.classes.statics.data.sdf.SDf56;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;

/**
 * The registry actions, the balance requests, the SDF04 payment results and the session kill of EventsReceiver.
 */
class HandlersTest extends ClearingTestBase {

    @Autowired
    EventsReceiver receiver;

    Imdg<Registry> registries() {
        return map("Map_Registry", Registry.class);
    }

    Registry registry(String designation, String unit, long companyId, BigDecimal balance) {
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
        Registry r = registry("D", "T", 501L, BigDecimal.TEN);
        r.setGroupId(9001L);
        r.setValueDate(LocalDate.of(2026, 3, 10));
        r.setSettlementDate(LocalDate.of(2026, 3, 12));
        r.setRefundDate(LocalDate.of(2026, 3, 12));
        registries().update(r);

        RegistryChangeRefundDateRequest req = new RegistryChangeRefundDateRequest();
        req.setRefundDate(LocalDate.of(2026, 3, 20));
        refused(receiver, "registry-change-refund-date-action", req);
        req.setGroupId(9002L);
        refused(receiver, "registry-change-refund-date-action", req);
        req.setGroupId(9001L);
        req.setRefundDate(LocalDate.of(2026, 3, 10));
        refused(receiver, "registry-change-refund-date-action", req);

        req.setRefundDate(LocalDate.of(2026, 3, 20));
        assertEquals(Status.Success, send(receiver, "registry-change-refund-date-action", req).getStatus());
        Registry stored = registries().getSingleObjectByID(r.getId());
        assertEquals(LocalDate.of(2026, 3, 20), stored.getRefundDate());
        assertEquals(LocalDate.of(2026, 3, 20), stored.getSettlementDate());
    }

    @Test
    void resetBalancesOpensTheDayOnTAndCreatesTheMissingF() {
        Registry t = registry("A", "T", 502L, new BigDecimal("200"));
        t.setCredit(BigDecimal.ONE);
        registries().update(t);
        Registry b = registry("A", "B", 502L, new BigDecimal("30"));

        send(receiver, Task.createRegistry_GRYT.topic(), new LauncherCommandRequest());

        Registry storedT = registries().getSingleObjectByID(t.getId());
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
        for (int i = 0; i < 50 && payments.getSingleObjectByID(failed.getId()).getTransactionStatus() == null; i++) {
            Thread.sleep(100);
        }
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
        Currency rub = new Currency();
        rub.setCurrencyCode("RUB");
        map("Map_Currency", Currency.class).insert(rub);
        TradingClearingRegistry tcr = new TradingClearingRegistry();
        tcr.setCompanyId(503L);
        tcr.setCode("TCR503");
        tcr.setMoneyAccountId(account.getId());
        tcr.setTradingClearingRegistryType("C");
        map("Map_TradingClearingRegistry", TradingClearingRegistry.class).insert(tcr);

        CreateRegistryRequest req = new CreateRegistryRequest();
        req.setTradingClearingRegistryId(-1L);
        send(receiver, "registry-new", req);
        assertTrue(registries().getCollectionObjectsByFieldValues(Map.of("companyId", 503L)).isEmpty());

        req.setTradingClearingRegistryId(tcr.getId());
        send(receiver, "registry-new", req);
        Collection<Registry> created = registries().getCollectionObjectsByFieldValues(Map.of("companyId", 503L));
        assertEquals(Set.of("T", "B", "F"), created.stream().map(Registry::getRegistryUnit).collect(Collectors.toSet()));
        assertTrue(created.stream().allMatch(r -> "A".equals(r.getRegistryDesignation()) && "M".equals(r.getRegistryInstrumentType())
                && "PROC".equals(r.getRegistryStatus())));
    }

    @Test
    void killSessionEndsTheActiveSessionAndRefusesWhenNoneRuns() {
        refused(receiver, "kill-session", "");

        LauncherCommandRequest start = new LauncherCommandRequest();
        start.setSessionType("MEDM");
        start.setSection("MKR");
        ok(receiver, Task.startOfClearing.topic(), start);
        Session session = map("Map_Session", Session.class).getFirstObjectByFieldValues(Map.of("workflowStatus", "ACTV"));
        assertNotNull(session);

        RequestInfoUpdate answer = send(receiver, "kill-session", "");
        assertEquals(Status.Success, answer.getStatus());
        assertEquals("BLKD", map("Map_Session", Session.class).getSingleObjectByID(session.getId()).getWorkflowStatus());
    }
}
