/*
 * Tests for the correspondent-account, account-termination, depo-symbol and bank-account handlers.
 * Each test sends a request through the base class helpers and then reads the grid maps to check
 * what was stored. Most steps first send an incomplete or wrong request to see it refused, then
 * send a complete one, then resend it to see a duplicate or repeated action refused. All tests
 * share one grid, so each test uses its own account numbers.
 */
package ru.tordenor.clearing.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import ru.tordenor.clearing.account.service.AccountService;
import ru.tordenor.clearing.account.service.AccountSymbolsService;
import ru.tordenor.clearing.account.service.BankAccountService;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonIdRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.AccountSymbolsNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01.AccountTerminationRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.BankAccountNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.BankAccountUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.CorrespondentAccountNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.CorrespondentAccountUpdateRequest;
import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.AccountSymbols;
import ru.zennonia.classes.statics.data.account.BankAccount;

/**
 * Jobs 1-9: correspondent accounts, termination, depo symbols, bank accounts.
 */
class AccountJobsTest extends AccountTestBase {

    @Autowired
    AccountService accountService;
    @Autowired
    AccountSymbolsService symbolsService;
    @Autowired
    BankAccountService bankAccountService;

    /**
     * Returns the first Map_Account row whose account field equals the given number; the tests
     * keep numbers unique, so this finds the row a request created.
     */
    Account byNumber(String number) {
        return map("Map_Account", Account.class).getFirstObjectByFieldValues(Map.of("account", number));
    }

    @Test
    void correspondentAccountNewUpdateBlock() {
        CorrespondentAccountNewRequest req = new CorrespondentAccountNewRequest();
        req.setAccount("30101810000000000001");
        req.setAccountType("CORR");
        // The request has no company id yet, so the handler must refuse it.
        refused(accountService, "correspondent-account-new", req);
        req.setCompanyId(COMPANY);
        // The seeded currency dictionary holds only RUB and USD, so XXX is unknown and the error
        // message names that dictionary.
        req.setCurrency("XXX");
        String unknownCurrency = send(accountService, "correspondent-account-new", req).getMessage();
        assertTrue(unknownCurrency.contains("CurrencyCodeDictionary"), unknownCurrency);
        // With no currency given, the stored account below is expected to come out as RUB.
        req.setCurrency(null);
        ok(accountService, "correspondent-account-new", req);
        Account stored = byNumber("30101810000000000001");
        assertEquals("ACTV", stored.getStatus());
        assertEquals("RUB", stored.getCurrency());
        // The seeded Relation has the company as consumer, which gives the new account its
        // relation id.
        assertNotNull(stored.getRelationId(), "relation of the company");
        // The same number is already stored, so resending the accepted request is refused as a
        // duplicate.
        refused(accountService, "correspondent-account-new", req);

        CorrespondentAccountUpdateRequest upd = new CorrespondentAccountUpdateRequest();
        // No account has id -1, so the update is refused before any field is looked at.
        upd.setId(-1L);
        refused(accountService, "correspondent-account-update", upd);
        upd.setId(stored.getId());
        // Changing the account type of a correspondent account is refused; clearing the type lets
        // the status change through.
        upd.setAccountType("BANK");
        refused(accountService, "correspondent-account-update", upd);
        upd.setAccountType(null);
        upd.setStatus("CLOS");
        ok(accountService, "correspondent-account-update", upd);
        assertEquals("CLOS", byNumber("30101810000000000001").getStatus());

        CommonIdRequest block = new CommonIdRequest();
        block.setId(stored.getId());
        // Blocking replaces the CLOS status set just above with BLKD; a second block of the
        // now-blocked account is refused.
        ok(accountService, "correspondent-account-block", block);
        assertEquals("BLKD", byNumber("30101810000000000001").getStatus());
        refused(accountService, "correspondent-account-block", block);
    }

    @Test
    void accountTerminationBlocksTheCompanysAccounts() {
        // Inserted straight into the grid as an active account of the seeded company, so
        // termination by company id has an account to block.
        Account a = account("40702810000000000077", "CLRN", "RUB");
        AccountTerminationRequest req = new AccountTerminationRequest();
        req.setCompanyId(COMPANY);
        ok(accountService, "account-termination", req);
        assertEquals("BLKD", map("Map_Account", Account.class).getSingleObjectByID(a.getId()).getStatus());
    }

    @Test
    void depoSymbolsNewAndDelete() {
        Account depo = account("MC0000000001", "DEPO", null);
        Account clrn = account("40702810000000000002", "CLRN", "RUB");
        AccountSymbolsNewRequest req = new AccountSymbolsNewRequest();
        req.setAccountId(clrn.getId());
        req.setAccountSymbolValue("SYM1");
        // The account is a CLRN account, so symbols are refused; only the DEPO account takes them.
        refused(symbolsService, "depo-accounts-symbols-new", req);
        req.setAccountId(depo.getId());
        ok(symbolsService, "depo-accounts-symbols-new", req);
        AccountSymbols symbols = map("Map_AccountSymbols", AccountSymbols.class)
                .getFirstObjectByFieldValues(Map.of("accountId", depo.getId()));
        assertEquals("SYM1", symbols.getAccountSymbolValue());
        // The account already has a symbol row, so a second one is refused.
        refused(symbolsService, "depo-accounts-symbols-new", req);

        CommonIdRequest del = new CommonIdRequest();
        del.setId(symbols.getId());
        ok(symbolsService, "depo-accounts-symbols-delete", del);
        assertNull(map("Map_AccountSymbols", AccountSymbols.class).getSingleObjectByID(symbols.getId()));
        // The symbol row is gone after the first delete, so deleting the same id again is refused.
        refused(symbolsService, "depo-accounts-symbols-delete", del);
    }

    @Test
    void bankAccountNewUpdateBlock() {
        BankAccountNewRequest req = new BankAccountNewRequest();
        req.setCompanyId(COMPANY);
        req.setAccount("40702810000000000003");
        req.setCurrency("RUB");
        req.setBankIdentificationCode("044525000");
        // Company, number, currency and code are set but no bank name, and the request is refused.
        refused(bankAccountService, "bank-account-new", req);
        req.setBankName("Bank");
        ok(bankAccountService, "bank-account-new", req);
        // One request makes both an Account of type BANK and a BankAccount row pointing to it
        // through accountId.
        Account account = byNumber("40702810000000000003");
        assertEquals("BANK", account.getAccountType());
        BankAccount bank = map("Map_BankAccount", BankAccount.class)
                .getFirstObjectByFieldValues(Map.of("accountId", account.getId()));
        assertEquals("044525000", bank.getBankIdentificationCode());

        BankAccountUpdateRequest upd = new BankAccountUpdateRequest();
        upd.setId(-1L);
        refused(bankAccountService, "bank-account-update", upd);
        // Updates use the BankAccount id, not the Account id; the new number lands on the linked
        // Account row.
        upd.setId(bank.getId());
        upd.setAccount("40702810000000000004");
        upd.setCurrency("RUB");
        upd.setBankName("Other bank");
        ok(bankAccountService, "bank-account-update", upd);
        assertEquals("Other bank", map("Map_BankAccount", BankAccount.class).getSingleObjectByID(bank.getId()).getBankName());
        assertEquals("40702810000000000004", map("Map_Account", Account.class).getSingleObjectByID(account.getId()).getAccount());

        CommonIdRequest block = new CommonIdRequest();
        block.setId(bank.getId());
        // Blocking by BankAccount id sets the linked Account to BLKD, and repeating the block is
        // refused.
        ok(bankAccountService, "bank-account-block", block);
        assertEquals("BLKD", map("Map_Account", Account.class).getSingleObjectByID(account.getId()).getStatus());
        refused(bankAccountService, "bank-account-block", block);
    }
}
