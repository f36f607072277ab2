/*
 * Turns account data into Tkr messages for the gateway. createTkrGatewayReq assembles a full Tkr
 * from a stored trading clearing registry. It reads the company, its UUID symbol, the linked
 * client code and the accounts from several IMDG maps obtained through the injected provider.
 * crateErrorTkrToGateway instead echoes an incoming TkrAccount back with an optional error text,
 * using convertAccountToResponse to turn each requested money account into its response form. The
 * class holds no state besides the provider, so both public methods can be called in any order.
 */
package ru.tordenor.clearing.account.service.v2;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.ClientCode;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.TkrAccount;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.MoneyAccountMsgRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.MoneyAccountMsgResponse;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.Tkr;
import ru.tordenor.platform.enumeration.CompanySymbol;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.enumeration.TradingClearingRegistryType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Service
public class GatewayRequestCreator {
    private final Logger log = LoggerFactory.getLogger(getClass());
    private final ImdgProvider imdgProvider;

    public GatewayRequestCreator(ImdgProvider imdgProvider) {
        this.imdgProvider = imdgProvider;
    }

    /**
     * Copies the identifying fields and money accounts from the request unchanged. The error text
     * is attached only when errorMsg holds a value, so an empty Optional yields a Tkr with no
     * error message.
     */
    public Tkr crateErrorTkrToGateway(TkrAccount tkrAccount, Optional<String> errorMsg) {
        Tkr tkr = new Tkr();
        tkr.setTkrCode(tkrAccount.getTkrCode());
        tkr.setClientCode(tkrAccount.getClientCode());
        tkr.setCompanyId(tkrAccount.getCompanyId());
        tkr.setDepoAccount(tkrAccount.getDepoAccount());
        tkr.setMoneyAccounts((List) tkrAccount.getMoneyAccounts().stream().map(this::convertAccountToResponse).collect(Collectors.toList()));
        errorMsg.ifPresent(tkr::setErrorMessage);
        return tkr;
    }

    public Tkr createTkrGatewayReq(TradingClearingRegistry tradingClearingRegistry) {
        final Tkr tkr = new Tkr();
        log.debug("Found TKR with id: {} and code: {}", tradingClearingRegistry.getId(), tradingClearingRegistry.getCode());
        final Imdg<Company> companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        final Imdg<CompanySymbols> companySymbolsImdg = imdgProvider.getImdg("Map_CompanySymbols", CompanySymbols.class);
        final Imdg<ClientCode> clientCodeImdg = imdgProvider.getImdg("Map_ClientCode", ClientCode.class);
        final Imdg<Account> accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        final Imdg<TradingClearingRegistryList> tradingClearingRegistryListImdg = imdgProvider.getImdg("Map_TradingClearingRegistryList", TradingClearingRegistryList.class);
        final Company company = companyImdg.getSingleObjectByID(tradingClearingRegistry.getCompanyId());
        // The gateway receives the company's UUID symbol value as companyId, not the internal
        // company id. The symbol record is matched on both the UUID symbol key and the company id.
        final CompanySymbols companySymbols = companySymbolsImdg.getSingleObjectByFieldValues(
                Map.of("companySymbol", CompanySymbol.UUID.getKey(),
                        "companyId", company.getId()));
        final ClientCode clientCode = clientCodeImdg.getFirstObjectByFieldValues(
                Map.of("tradingClearingRegistryId", tradingClearingRegistry.getId()));
        tkr.setCompanyId(companySymbols.getCompanySymbolValue());
        // The company trading code is held as text and parsed here; a non-numeric value makes
        // Long.valueOf throw NumberFormatException, which aborts building the message.
        tkr.setTradingCode(Long.valueOf(company.getTradingCode()));
        tkr.setTkrCode(tradingClearingRegistry.getCode());
        tkr.setTkrType(tradingClearingRegistry.getTradingClearingRegistryPurpose());
        // Active is true only when the registry status key equals the key of Status.Active; any
        // other status gives false.
        tkr.setActive(Status.Active.equalsByKey(tradingClearingRegistry.getStatus()));
        String accountType;
        // The account type name depends on whether a client code points at this registry. With
        // one, its code is copied and the separate-client label is used. Without one, a Client_B
        // registry gets the shared-client label and every other type gets the general label.
        if (clientCode == null) {
            if (TradingClearingRegistryType.Client_B.equalsByKey(tradingClearingRegistry.getTradingClearingRegistryType())) {
                accountType = "Клиентский общий";
            } else {
                accountType = "Общий";
            }
        } else {
            tkr.setClientCode(clientCode.getCode());
            accountType = "Клиентский обособленный";
        }
        tkr.setAccountTypeName(accountType);
        // The depo account is optional at two levels: having no id on the registry and finding no
        // account for the id both leave depoAccount unset.
        if (tradingClearingRegistry.getDepoAccountId() != null) {
            Account depoAccount = accountImdg.getSingleObjectByID(tradingClearingRegistry.getDepoAccountId());
            if (depoAccount != null) {
                tkr.setDepoAccount(depoAccount.getAccount());
            }
        }
        // The registry's own money account goes into the list first, ahead of any additional
        // accounts from the registry list map.
        if (tradingClearingRegistry.getMoneyAccountId() != null) {
            Account moneyAccount = accountImdg.getSingleObjectByID(tradingClearingRegistry.getMoneyAccountId());
            MoneyAccountMsgResponse moneyAccountMsg = new MoneyAccountMsgResponse();
            moneyAccountMsg.setAccount(moneyAccount.getAccount());
            // A blank or null currency falls back to RUB; for example, currency "" gives currCode
            // RUB while "USD" is kept.
            moneyAccountMsg.setCurrCode(StringUtils.hasText(moneyAccount.getCurrency()) ? moneyAccount.getCurrency() : "RUB");
            moneyAccountMsg.setActive(Status.Active.equalsByKey(moneyAccount.getStatus()));
            tkr.getMoneyAccounts().add(moneyAccountMsg);
        }
        // Additional accounts are the registry list entries linked to this registry id. Each is
        // resolved to its Account and appended in the order the collection returns them, with the
        // same RUB default and active rule as the main account.
        Collection<TradingClearingRegistryList> tradingClearingRegistries = tradingClearingRegistryListImdg.getCollectionObjectsByFieldValues(
                Map.of("tradingClearingRegistryId", tradingClearingRegistry.getId())
        );
        for (TradingClearingRegistryList tkrList : tradingClearingRegistries) {
            Account additionalAcc = accountImdg.getSingleObjectByID(tkrList.getAccountId());
            MoneyAccountMsgResponse moneyAccountMsg = new MoneyAccountMsgResponse();
            moneyAccountMsg.setAccount(additionalAcc.getAccount());
            moneyAccountMsg.setCurrCode(StringUtils.hasText(additionalAcc.getCurrency()) ? additionalAcc.getCurrency() : "RUB");
            moneyAccountMsg.setActive(Status.Active.equalsByKey(additionalAcc.getStatus()));
            tkr.getMoneyAccounts().add(moneyAccountMsg);
        }
        return tkr;
    }

    /**
     * Carries over only the account and the currency code; the active flag is left unset on the
     * response.
     */
    private MoneyAccountMsgResponse convertAccountToResponse(MoneyAccountMsgRequest moneyAccountMsgRequest) {
        MoneyAccountMsgResponse msgResponse = new MoneyAccountMsgResponse();
        msgResponse.setAccount(moneyAccountMsgRequest.getAccount());
        msgResponse.setCurrCode(moneyAccountMsgRequest.getCurrCode());
        return msgResponse;
    }
}
