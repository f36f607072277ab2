/*
 * Tests for the clearing, depo and information account handlers, including the SDF_01, SDF_08 and
 * SDF_52 statement flows. Each test sends requests through the base class helpers, then checks the
 * grid maps and, for statements and exports, the Kafka topics read through sentTo. The SDF_52 flow
 * takes two steps: processing the statement publishes an export and leaves the account unchanged,
 * and only an accepted notification feedback blocks it. All tests share one grid and one broker,
 * so the topic checks also see messages sent by earlier tests.
 */
package ru.tordenor.clearing.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import ru.tordenor.clearing.account.service.ClearingAccountService;
import ru.tordenor.clearing.account.service.DepoAccountService;
import ru.tordenor.clearing.account.service.InformationAccountService;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClearingAccountNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClearingAccountUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.DepoAccountNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.InformationAccountNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01.AccountSdf01Request;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01.AccountSdfRequestPart;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationFeedbackRequest;
import ru.tordenor.platform.enumeration.SdfTable;
import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.zennonia.classes.statics.data.account.InformationAccount;
import ru.zennonia.classes.statics.data.misc.Notification;
import ru.zennonia.classes.statics.data.sdf.SDf52;

/**
 * Jobs 10-14 and 18-21: clearing, depo and information accounts, the SDF_01/08/52 statements and the approval of
 * a status change.
 */
class ClearingDepoInfoJobsTest extends AccountTestBase {

    @Autowired
    ClearingAccountService clearingService;
    @Autowired
    DepoAccountService depoService;
    @Autowired
    InformationAccountService infoService;

    /**
     * First Map_Account row with this account number; the SDF_01 test expects no row for a skipped
     * number.
     */
    Account byNumber(String number) {
        return map("Map_Account", Account.class).getFirstObjectByFieldValues(Map.of("account", number));
    }

    @Test
    void clearingAccountNewAndUpdate() {
        ClearingAccountNewRequest req = new ClearingAccountNewRequest();
        req.setCompanyId(COMPANY);
        req.setAccount("30411810000000000100");
        // No clearing account type is set, so the request is refused; CLRN is the one seeded
        // clearing type.
        refused(clearingService, "clearing-account-new", req);
        req.setClearingAccountType("CLRN");
        ok(clearingService, "clearing-account-new", req);
        Account account = byNumber("30411810000000000100");
        assertEquals("CLRN", account.getAccountType());
        // Creation makes both an Account of type CLRN and a ClearingAccount row linked through
        // accountId.
        assertNotNull(map("Map_ClearingAccount", ClearingAccount.class)
                .getFirstObjectByFieldValues(Map.of("accountId", account.getId())));

        ClearingAccountUpdateRequest upd = new ClearingAccountUpdateRequest();
        upd.setAccount("30411810000000000100");
        // The update finds the account by number; status 0 is expected to end as BLKD, and the
        // deal must match the company's trading code, so an unknown deal is refused.
        upd.setStatus(0);
        upd.setDeal("no such deal");
        refused(clearingService, "clearing-account-update", upd);
        upd.setDeal(TRADING_CODE);
        ok(clearingService, "clearing-account-update", upd);
        assertEquals("BLKD", byNumber("30411810000000000100").getStatus());
    }

    @Test
    void sdf01AndSdf08StatementsMakeAccounts() {
        AccountSdf01Request req = new AccountSdf01Request();
        req.setGroupingSdf01Id(1L);
        req.setGroupingSdf02Id(2L);
        AccountSdfRequestPart clrn = new AccountSdfRequestPart();
        clrn.setSdfId(11L);
        clrn.setAccount("30411840000000000101");
        clrn.setCompanyId(COMPANY);
        AccountSdfRequestPart unknownCurrency = new AccountSdfRequestPart();
        unknownCurrency.setSdfId(12L);
        unknownCurrency.setAccount("30411999000000000102");
        unknownCurrency.setCompanyId(COMPANY);
        // The second part's number has 999 where the first has 840; the whole request is accepted,
        // only the first account is made, and an SDF_01 statement goes to statement-process.
        req.setAccounts(List.of(clrn, unknownCurrency));
        ok(clearingService, "account-new-sdf01", req);
        assertEquals("USD", byNumber("30411840000000000101").getCurrency());
        assertNull(byNumber("30411999000000000102"), "currency 999 is unknown");
        String statement = sentTo("statement-process");
        assertTrue(statement.contains("SDF_01"), statement);

        AccountSdfRequestPart depo = new AccountSdfRequestPart();
        depo.setSdfId(13L);
        depo.setAccount("MC0000000BC103");
        depo.setCompanyId(COMPANY);
        // The same request object is reused with a new part list, now sent to the depo handler as
        // SDF_08.
        req.setAccounts(List.of(depo));
        ok(depoService, "account-new-sdf08", req);
        Account depoAccount = byNumber("MC0000000BC103");
        assertEquals("DEPO", depoAccount.getAccountType());
        assertTrue(sentTo("statement-process").contains("SDF_08"));
    }

    @Test
    void sdf52BlocksAnAccountOnceTheNotificationIsAccepted() {
        Account account = account("30411810000000000104", "CLRN", "RUB");
        // Three rows share generation id 52, the group id of the request below: one for the
        // account with status 0, one with status 7 and one with no account but an account type.
        SDf52 row = new SDf52();
        row.setAccount(account.getAccount());
        row.setDeal(TRADING_CODE);
        row.setStatus(0L);
        row.setGenerationId(52L);
        SDf52 bad = new SDf52();
        bad.setAccount(account.getAccount());
        bad.setDeal(TRADING_CODE);
        bad.setStatus(7L);
        bad.setGenerationId(52L);
        SDf52 noAccount = new SDf52();
        noAccount.setDeal(TRADING_CODE);
        noAccount.setStatus(3L);
        noAccount.setAcc_type("CLRN");
        noAccount.setGenerationId(52L);
        map("Map_sDf52", SDf52.class).insert(row);
        map("Map_sDf52", SDf52.class).insert(bad);
        map("Map_sDf52", SDf52.class).insert(noAccount);
        StatementRequest req = new StatementRequest();
        req.setTable(SdfTable.SDF_52);
        req.setGroupId(52L);
        ok(clearingService, "account-process-sdf52", req);
        // Processing publishes a DF-53 export but the account stays active until the block is
        // approved.
        assertTrue(sentTo("export-process").contains("DF-53"));
        assertEquals("ACTV", map("Map_Account", Account.class).getSingleObjectByID(account.getId()).getStatus(),
                "nothing changes before the approval");

        // The notification is inserted by the test; its type and object id tie it to the account
        // that the feedback then blocks.
        Notification notification = new Notification();
        notification.setObjectType("ACCOUNT_BLOCK");
        notification.setObjectId(account.getId());
        map("Map_Notification", Notification.class).insert(notification);
        NotificationFeedbackRequest feedback = new NotificationFeedbackRequest();
        feedback.setNotificationId(notification.getId());
        // Feedback with status ACPT on this notification is what turns the account to BLKD.
        feedback.setNotificationStatus("ACPT");
        ok(clearingService, "account-notification-feedback", feedback);
        assertEquals("BLKD", map("Map_Account", Account.class).getSingleObjectByID(account.getId()).getStatus());
    }

    @Test
    void depoAccountNew() {
        DepoAccountNewRequest req = new DepoAccountNewRequest();
        req.setCompanyId(COMPANY);
        req.setAccount("MC0000000BC105");
        // Refused while no depo account type is set.
        refused(depoService, "depo-account-new", req);
        req.setDepoAccountType("S");
        ok(depoService, "depo-account-new", req);
        Account account = byNumber("MC0000000BC105");
        // The request sent type S and the stored DepoAccount row is expected to hold C.
        assertEquals("C", map("Map_DepoAccount", DepoAccount.class)
                .getFirstObjectByFieldValues(Map.of("accountId", account.getId())).getDepoAccountType());
        // The same number is now a depo account, so the resend is refused.
        refused(depoService, "depo-account-new", req);
        // an account of another type with the same number is no duplicate
        account("MC0000000BC106", "INFO", "RUB");
        req.setAccount("MC0000000BC106");
        ok(depoService, "depo-account-new", req);
    }

    @Test
    void informationAccountNewAndSystemNew() {
        // Two ANLT accounts of company 1, one in USD and one in RUB, are put straight into the
        // grid before any information-account request.
        for (String currency : new String[]{"USD", "RUB"}) {
            Account anlt = new Account();
            anlt.setAccount("ANLT-" + currency);
            anlt.setAccountType("ANLT");
            anlt.setCurrency(currency);
            anlt.setCompanyId(1L);
            map("Map_Account", Account.class).insert(anlt);
        }
        InformationAccountNewRequest req = new InformationAccountNewRequest();
        // No company has id -1, so the request is refused.
        req.setCompanyId(-1L);
        req.setAccount("39911840000000017000");
        refused(infoService, "information-account-new", req);
        req.setCompanyId(COMPANY);
        req.setCurrency("XXX");
        // XXX is outside the seeded currencies and the error message names the currency
        // dictionary.
        String unknownCurrency = send(infoService, "information-account-new", req).getMessage();
        assertTrue(unknownCurrency.contains("CurrencyCodeDictionary"), unknownCurrency);
        req.setCurrency("USD");
        ok(infoService, "information-account-new", req);
        assertEquals("INFO", byNumber("39911840000000017000").getAccountType());

        InformationAccountNewRequest sys = new InformationAccountNewRequest();
        sys.setCompanyId(COMPANY);
        // The seeded company already has the information account made above, so no second one is
        // added; the size check counts the whole map, so it holds only while no other test in the
        // same grid creates information accounts.
        ok(infoService, "information-account-system-new", sys);
        assertEquals(1, map("Map_InformationAccount", InformationAccount.class).size(), "the company has one already");
        // Company 101 is not seeded, yet the system request still makes an INFO account for it
        // whose number starts with 39911810.
        sys.setCompanyId(101L);
        ok(infoService, "information-account-system-new", sys);
        Account made = map("Map_Account", Account.class).getFirstObjectByFieldValues(Map.of("companyId", 101L));
        assertEquals("INFO", made.getAccountType());
        assertTrue(made.getAccount().startsWith("39911810"), made.getAccount());
    }
}
