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

/**
 * SDF executors reached through statement-process, as the importers hand their groups on.
 */
class ExecutorsTest extends ClearingTestBase {

    @Autowired
    EventsReceiver receiver;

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
        int continues = sentTo("sdf57-process").size();
        int notifications = sentTo("notification-new").size();
        sdf13Group(8013L, "EXECUTED", "EXECUTED");
        assertEquals(continues + 1, sentTo("sdf57-process").size());
        assertEquals(notifications, sentTo("notification-new").size());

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
        company.setTradingCode("T" + companyId);
        company.setWorkflowStatus("ACTV");
        map("Map_Company", Company.class).insert(company);
        Account account = new Account();
        account.setCompanyId(companyId);
        account.setAccount("30411810000000000" + companyId);
        account.setAccountType("CLRN");
        account.setStatus(AccountStatus.ACTIVE.getKey());
        map("Map_Account", Account.class).insert(account);
        return account;
    }

    @Test
    void sdf01BooksTheMoneyBalancesAnswersWithDf02AndAsksForUnknownAccounts() {
        Account account = member(801L);
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yy"));
        sdf01(8001L, "T801", account.getAccount(), today, "700");
        sdf01(8001L, "T801", account.getAccount(), "01.01.20", "700");
        int exports = sentTo("export-process").size();

        statement(SdfTable.SDF_01, 8001L);
        assertEquals(exports + 1, sentTo("export-process").size(), "DF-02");
        Collection<Registry> trio = map("Map_Registry", Registry.class).getCollectionObjectsByFieldValues(Map.of("companyId", 801L));
        assertEquals(Set.of("T", "B", "F"), trio.stream().map(Registry::getRegistryUnit).collect(Collectors.toSet()));
        assertTrue(trio.stream().allMatch(r -> "A".equals(r.getRegistryDesignation()) && "M".equals(r.getRegistryInstrumentType())));
        Collection<SDf02> answers = map("Map_SDf02", SDf02.class).getCollectionObjectsBySQL("id > 0");
        assertEquals(2, answers.stream().filter(a -> account.getAccount().equals(a.getAccount())).count(), "one accepted, one refused");

        int accountRequests = sentTo("account-new-sdf01").size();
        sdf01(8002L, "T801", "30411810000000009999", today, "5");
        statement(SdfTable.SDF_01, 8002L);
        assertEquals(accountRequests + 1, sentTo("account-new-sdf01").size());
    }

    void sdf57(long groupId, String dealCred, String accountCred, String sum) {
        SDf57 sdf57 = new SDf57();
        sdf57.setGenerationId(groupId);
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
        sdf57(8057L, "T857", account.getAccount(), "250");
        sdf57(8057L, "T857", "40702810000000000000", "100");
        statement(SdfTable.SDF_57, 8057L);
        assertEquals(continues + 1, sentTo("sdf57-process").size());
        sdf57(8058L, "T857", account.getAccount(), "100");
        statement(SdfTable.SDF_57, 8058L);

        Collection<Registry> trio = map("Map_Registry", Registry.class).getCollectionObjectsByFieldValues(Map.of("companyId", 857L));
        assertEquals(3, trio.size());
        Registry amt = trio.stream().filter(r -> "T".equals(r.getRegistryUnit())).findFirst().orElseThrow();
        assertEquals(0, new BigDecimal("350").compareTo(amt.getBalance()), "the unknown account's payment is left out");
        assertEquals(0, new BigDecimal("350").compareTo(trio.stream().filter(r -> "F".equals(r.getRegistryUnit())).findFirst().orElseThrow().getBalance()));
    }

    @Test
    void sdf55ConfirmsTheWithdrawalPaymentOfItsSdf54AndLeavesAnUnmatchedOneOpen() {
        Account account = member(855L);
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
        pmt.setTransactionStatus("stld");
        payments.insert(pmt);
        SDf54 sdf54 = new SDf54();
        sdf54.setDocnm_ref("W855");
        sdf54.setGenerationId(pmt.getId());
        map("Map_sDf54", SDf54.class).insert(sdf54);
        for (String[] row : new String[][]{{"8055", "X855"}, {"8056", "W855"}}) {
            SDf55 sdf55 = new SDf55();
            sdf55.setGenerationId(Long.valueOf(row[0]));
            sdf55.setDocnm_ref(row[1]);
            map("Map_sDf55", SDf55.class).insert(sdf55);
        }

        statement(SdfTable.SDF_55, 8055L);
        assertEquals("stld", payments.getSingleObjectByID(pmt.getId()).getTransactionStatus(), "no SDF54 of that document");
        statement(SdfTable.SDF_55, 8056L);
        assertEquals("ok", payments.getSingleObjectByID(pmt.getId()).getTransactionStatus());
    }
}
