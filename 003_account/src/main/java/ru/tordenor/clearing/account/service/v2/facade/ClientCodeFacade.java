/*
 * Creates a client code together with the registry it belongs to. createClientCode first asks
 * TradingClearingRegistryFacade for a new registry of type Client_B. If currency accounts were
 * supplied, it then has TradingClearingRegistryListFacade add them under that registry. Finally it
 * stores a ClientCode pointing at the new registry id. Company, money account and depo account ids
 * flow from the request into both the registry and the client code, so the two records describe
 * the same accounts.
 */
package ru.tordenor.clearing.account.service.v2.facade;

import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.ClientCode;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryListNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryNewRequest;
import ru.tordenor.platform.classes.base.interfaces.IClearingFacade;
import ru.tordenor.platform.enumeration.TradingClearingRegistryType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class ClientCodeFacade implements IClearingFacade {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private final ImdgId idGenerator;
    private final ImdgProvider imdgProvider;
    private final Imdg<ClientCode> clientCodeImdg;
    private final TradingClearingRegistryFacade tradingClearingRegistryFacade;
    private final TradingClearingRegistryListFacade tradingClearingRegistryListFacade;

    public ClientCodeFacade(ImdgProvider imdgProvider,
                            TradingClearingRegistryFacade tradingClearingRegistryFacade,
                            TradingClearingRegistryListFacade tradingClearingRegistryListFacade) {
        this.idGenerator = imdgProvider.getImdgIdGenerator();
        this.imdgProvider = imdgProvider;
        this.clientCodeImdg = imdgProvider.getImdg("Map_ClientCode", ClientCode.class);
        this.tradingClearingRegistryFacade = tradingClearingRegistryFacade;
        this.tradingClearingRegistryListFacade = tradingClearingRegistryListFacade;
    }

    /**
     * Создание нового кода клиента (ClientCode)
     * @param request запрос для создания кода
     */
    public void createClientCode(ClientCodeNewRequest request, IValidator validator) {
        log.trace("Start process creating new client code");
        log.debug("Trading Clearing Registry is not exist, creating...");
        // A fresh registry is built on every call. Its type is fixed to Client_B, so the registry
        // code and its per-company sequence come from the Client_B series whatever the request's
        // accounts are.
        TradingClearingRegistryNewRequest creationTcrRequest = new TradingClearingRegistryNewRequest();
        creationTcrRequest.setCompanyId(request.getCompanyId());
        creationTcrRequest.setMoneyAccountId(request.getMoneyAccountId());
        creationTcrRequest.setDepoAccountId(request.getDepoAccountId());
        creationTcrRequest.setTradingClearingRegistryType(TradingClearingRegistryType.Client_B.getKey());
        TradingClearingRegistry tradingClearingRegistry = tradingClearingRegistryFacade.createTradingClearingRegistry(creationTcrRequest, null);

        // The list entry is created only for a non-null, non-empty currency account list;
        // otherwise the registry keeps just its main money account.
        if (request.getCurrencyAccountList() != null && !request.getCurrencyAccountList().isEmpty()) {
            TradingClearingRegistryListNewRequest tcrListNew = new TradingClearingRegistryListNewRequest();
            tcrListNew.setTradingClearingRegistryId(tradingClearingRegistry.getId());
            tcrListNew.setCurrencyAccountList(request.getCurrencyAccountList());
            tradingClearingRegistryListFacade.createTradingClearingRegistryList(tcrListNew, null);
        }
        ClientCode clientCode = new ClientCode();
        // Created and updated share one instant, so a new record shows no later update.
        clientCode.setCreated(Instant.now());
        clientCode.setUpdated(clientCode.getCreated());
        clientCode.setCompanyId(request.getCompanyId());
        clientCode.setCode(request.getCode());
        clientCode.setMoneyAccountId(request.getMoneyAccountId());
        clientCode.setDepoAccountId(request.getDepoAccountId());
        // Linking by registry id is what lets GatewayRequestCreator find this client code and
        // label the registry as a separate client account.
        clientCode.setTradingClearingRegistryId(tradingClearingRegistry.getId());
        clientCode.setStatus(request.getStatus());
        clientCodeImdg.insert(clientCode);
        log.debug("successfully processed, new clientCode id {}", clientCode.getId());
    }

    /**
     * Required by IClearingFacade. Both lock and unlock have empty bodies, so this facade takes no
     * lock around createClientCode.
     */
    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }
}
