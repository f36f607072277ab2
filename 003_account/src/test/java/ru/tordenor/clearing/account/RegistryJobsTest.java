/*
 * Tests for trading-clearing registers, their per-account lists and client codes. Requests go to
 * the register, list and client-code services and to a message listener that handles the backend
 * and gateway client-code topics. tcrByMoney finds a register by its money account, which is how
 * every test reads back what a request made, and newTcr creates a register through the service and
 * returns it. Gateway-facing results are checked by reading the accounts-to-gateway topic.
 */
package ru.tordenor.clearing.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import ru.tordenor.clearing.account.service.ClientCodeService;
import ru.tordenor.clearing.account.service.TradingClearingRegistryListService;
import ru.tordenor.clearing.account.service.TradingClearingRegistryService;
import ru.tordenor.clearing.account.service.v2.listeners.ClientCodeMessageListener;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.TkrAccount;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.TkrAccountsGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.MoneyAccountMsgRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonIdRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryListNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryListUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.platform.enumeration.Task;
import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.ClientCode;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;

/**
 * Jobs 15-17 and 22-31: trading-clearing registers, their currency lists and client codes.
 */
class RegistryJobsTest extends AccountTestBase {

    @Autowired
    TradingClearingRegistryService tcrService;
    @Autowired
    TradingClearingRegistryListService listService;
    @Autowired
    ClientCodeService clientCodeService;
    @Autowired
    ClientCodeMessageListener listener;

    /**
     * First register whose moneyAccountId is the given id; the tests give each register its own
     * money account.
     */
    TradingClearingRegistry tcrByMoney(Long moneyAccountId) {
        return map("Map_TradingClearingRegistry", TradingClearingRegistry.class)
                .getFirstObjectByFieldValues(Map.of("moneyAccountId", moneyAccountId));
    }

    /**
     * Creates a register for an existing money account of the seeded company, asserts success and
     * reads the stored register back.
     */
    TradingClearingRegistry newTcr(Account money) {
        TradingClearingRegistryNewRequest req = new TradingClearingRegistryNewRequest();
        req.setCompanyId(COMPANY);
        req.setMoneyAccountId(money.getId());
        ok(tcrService, "trading-clearing-registry-new", req);
        return tcrByMoney(money.getId());
    }

    @Test
    void registryNewUpdateBlockCheckAndMtcr() {
        Account money = account("40702810000000000010", "CLRN", "RUB");
        TradingClearingRegistryNewRequest req = new TradingClearingRegistryNewRequest();
        req.setCompanyId(COMPANY);
        // Refused because no money account id is set.
        refused(tcrService, "trading-clearing-registry-new", req);
        TradingClearingRegistry tcr = newTcr(money);
        assertEquals("ACTV", tcr.getStatus());
        // The code begins with the seeded CLRC symbol value and the letter C.
        assertTrue(tcr.getCode().startsWith("0100C"), tcr.getCode());
        // This request still has no money account, since newTcr built its own, so it is refused
        // again on the same ground.
        refused(tcrService, "trading-clearing-registry-new", req);

        Account money2 = account("40702810000000000011", "CLRN", "RUB");
        req.setMoneyAccountId(money2.getId());
        // The auto-new topic makes a register for the second money account from the same kind of
        // request.
        ok(tcrService, "trading-clearing-registry-auto-new", req);
        assertNotNull(tcrByMoney(money2.getId()));

        TradingClearingRegistryUpdateRequest upd = new TradingClearingRegistryUpdateRequest();
        upd.setId(-1L);
        refused(tcrService, "trading-clearing-registry-update", upd);
        upd.setId(tcr.getId());
        upd.setMoneyAccountId(money2.getId());
        // money2 already has its own register, so moving this register onto it is refused; with
        // the money account cleared, a status-only change goes through.
        refused(tcrService, "trading-clearing-registry-update", upd);
        upd.setMoneyAccountId(null);
        upd.setStatus("CLOS");
        ok(tcrService, "trading-clearing-registry-update", upd);
        assertEquals("CLOS", tcrByMoney(money.getId()).getStatus());

        CommonIdRequest block = new CommonIdRequest();
        block.setId(-1L);
        // No register has id -1, so the block is refused before the real one is blocked.
        refused(tcrService, "trading-clearing-registry-block", block);
        block.setId(tcr.getId());
        ok(tcrService, "trading-clearing-registry-block", block);
        assertEquals("BLKD", tcrByMoney(money.getId()).getStatus());

        // The check request names the register only by its code.
        TkrAccount asked = new TkrAccount();
        asked.setTkrCode(tcr.getCode());
        TkrAccountsGatewayRequest check = new TkrAccountsGatewayRequest();
        check.setAccounts(List.of(asked));
        ok(tcrService, "trading-clearing-registry-check", check);
        // The launcher command is sent to the topic of the MTCR task; the export then holds the
        // codes of both registers made here.
        LauncherCommandRequest launch = new LauncherCommandRequest();
        launch.setTaskName(Task.makeFiles_MTCR.name());
        ok(tcrService, Task.makeFiles_MTCR.topic(), launch);
        String sent = sentTo("accounts-to-gateway");
        assertTrue(sent.contains(tcr.getCode()), sent);
        assertTrue(sent.contains(tcrByMoney(money2.getId()).getCode()), "MTCR sends every register");
    }

    @Test
    void registryListNewAndUpdate() {
        // The register's money account is in RUB; a second RUB account is refused for its list
        // while the USD account is accepted.
        TradingClearingRegistry tcr = newTcr(account("40702810000000000020", "CLRN", "RUB"));
        Account usd = account("40702840000000000021", "CLRN", "USD");
        TradingClearingRegistryListNewRequest req = new TradingClearingRegistryListNewRequest();
        req.setTradingClearingRegistryId(tcr.getId());
        req.setAccountId(account("40702810000000000022", "CLRN", "RUB").getId());
        refused(listService, "trading-clearing-registries-list-new", req);
        req.setAccountId(usd.getId());
        ok(listService, "trading-clearing-registries-list-new", req);
        TradingClearingRegistryList row = map("Map_TradingClearingRegistryList", TradingClearingRegistryList.class)
                .getFirstObjectByFieldValues(Map.of("accountId", usd.getId()));
        // The list row takes its currency from the USD account.
        assertEquals("USD", row.getCurrency());

        TradingClearingRegistryListUpdateRequest upd = new TradingClearingRegistryListUpdateRequest();
        upd.setStatus("BLKD");
        // Without an id the update is refused; with the row id the status becomes BLKD.
        refused(listService, "trading-clearing-registries-list-update", upd);
        upd.setId(row.getId());
        ok(listService, "trading-clearing-registries-list-update", upd);
        assertEquals("BLKD", map("Map_TradingClearingRegistryList", TradingClearingRegistryList.class)
                .getSingleObjectByID(row.getId()).getStatus());
    }

    @Test
    void clientCodeFromCompanyWithMoneyAndCurrencyAccountsThenUpdateAndDelete() {
        Account money = account("40702810000000000030", "CLRN", "RUB");
        Account usd = account("40702840000000000031", "CLRN", "USD");
        ClientCodeNewRequest req = new ClientCodeNewRequest();
        req.setCompanyId(COMPANY);
        req.setCode("CC30");
        req.setMoneyAccountId(-1L);
        // No account has id -1, so the request is refused before anything is made.
        refused(clientCodeService, "client-code-new-from-api-um-company", req);
        req.setMoneyAccountId(money.getId());
        // One request makes a register for the money account, adds the USD account to its list and
        // stores a client code linked to both accounts.
        req.setCurrencyAccountList(List.of(usd.getId()));
        ok(clientCodeService, "client-code-new-from-api-um-company", req);
        TradingClearingRegistry tcr = tcrByMoney(money.getId());
        assertNotNull(tcr, "a register is made for the money account");
        TradingClearingRegistryList row = map("Map_TradingClearingRegistryList", TradingClearingRegistryList.class)
                .getFirstObjectByFieldValues(Map.of("accountId", usd.getId()));
        assertEquals(tcr.getId(), row.getTradingClearingRegistryId(), "the currency account joins the register's list");
        ClientCode code = map("Map_ClientCode", ClientCode.class)
                .getFirstObjectByFieldValues(Map.of("currencyAccountId", usd.getId()));
        assertEquals(money.getId(), code.getMoneyAccountId());

        ClientCodeUpdateRequest upd = new ClientCodeUpdateRequest();
        upd.setId(-1L);
        // An update for a missing id is refused.
        refused(clientCodeService, "client-code-update", upd);
        upd.setId(code.getId());
        upd.setCompanyId(COMPANY);
        upd.setMoneyAccountId(money.getId());
        upd.setTradingClearingRegistryId(tcr.getId());
        upd.setCode("CC31");
        ok(clientCodeService, "client-code-update", upd);
        assertEquals("CC31", map("Map_ClientCode", ClientCode.class).getSingleObjectByID(code.getId()).getCode());
        // An update with no register id still leaves the code linked to the register of its money
        // account.
        upd.setTradingClearingRegistryId(null);
        ok(clientCodeService, "client-code-update", upd);
        assertEquals(tcr.getId(), map("Map_ClientCode", ClientCode.class).getSingleObjectByID(code.getId()).getTradingClearingRegistryId(),
                "the register found for the money account stays linked");

        CommonDeleteRequest del = new CommonDeleteRequest();
        del.setId(-1L);
        refused(clientCodeService, "client-code-delete", del);
        del.setId(code.getId());
        // Deleting keeps the client code row and sets its status to BLKD.
        ok(clientCodeService, "client-code-delete", del);
        assertEquals("BLKD", map("Map_ClientCode", ClientCode.class).getSingleObjectByID(code.getId()).getStatus());
    }

    @Test
    void clientCodeNewFromBackendMakesRegisterAndCode() {
        Account money = account("40702810000000000040", "CLRN", "RUB");
        ClientCodeNewRequest req = new ClientCodeNewRequest();
        req.setCode("CC40");
        // The listener refuses a request with no company or money account.
        refused(listener, "client-code-new", req);
        req.setCompanyId(COMPANY);
        req.setMoneyAccountId(money.getId());
        // A backend request makes the register for the money account and exactly one client code
        // for it.
        ok(listener, "client-code-new", req);
        assertNotNull(tcrByMoney(money.getId()));
        Collection<ClientCode> codes = map("Map_ClientCode", ClientCode.class)
                .getCollectionObjectsByFieldValues(Map.of("moneyAccountId", money.getId()));
        assertEquals(1, codes.size());
    }

    @Test
    void clientCodeFromGatewayRefusesUnknownAccountsAndMakesKnownOnes() {
        Account rub = account("40702810000000000050", "CLRN", "RUB");
        // The EUR account is inserted directly, though EUR is not in the seeded currency
        // dictionary; the update below is expected to accept it.
        account("40702978000000000051", "CLRN", "EUR");
        TkrAccount tkr = new TkrAccount();
        tkr.setClientCode("GW50");
        tkr.setTradingCode(Long.valueOf(TRADING_CODE));
        // The second money account has no Account row, so the request is still answered without
        // error but makes no register at all.
        tkr.setMoneyAccounts(List.of(money("40702810000000000050", "RUB"), money("40702840000000009999", "USD")));
        TkrAccountsGatewayRequest req = new TkrAccountsGatewayRequest();
        req.setAccounts(List.of(tkr));
        ok(listener, "client-code-new-from-gateway", req);
        assertEquals(null, tcrByMoney(rub.getId()), "an unknown account stops the whole request");
        // With both money accounts known, the update topic makes the register and publishes the
        // client code to the gateway topic.
        tkr.setMoneyAccounts(List.of(money("40702810000000000050", "RUB"), money("40702978000000000051", "EUR")));
        ok(listener, "client-code-update-from-gateway", req);
        assertNotNull(tcrByMoney(rub.getId()));
        assertTrue(sentTo("accounts-to-gateway").contains("GW50"));
    }

    /**
     * Builds one gateway money-account entry from an account number and a letter currency code.
     */
    static MoneyAccountMsgRequest money(String account, String currency) {
        MoneyAccountMsgRequest m = new MoneyAccountMsgRequest();
        m.setAccount(account);
        m.setCurrCode(currency);
        return m;
    }
}
