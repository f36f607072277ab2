/*
 * Creates and updates trading clearing registry list entries, each of which ties one account to a
 * trading clearing registry, and stores them in in-memory data grid maps. afterPropertiesSet waits
 * for the grid, binds the "new" and "update" Kafka destinations to the two public handlers, and
 * then calls init. Every handler first runs the role check and then the validator. It returns the
 * first non-null RequestInfoUpdate as the error result and returns null when the work is done.
 * After a new entry is inserted, a CreateRegistryRequest is sent to the "registry-new" queue. The
 * deprecated bulk path creates one entry per currency account and can also trigger client code
 * creation through ClientCodeService.
 */
package ru.tordenor.clearing.account.service;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.zennonia.classes.statics.data.account.InformationAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.CreateRegistryRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryListNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryListUpdateRequest;
import ru.tordenor.clearing.platform.messaging.serialization.LogFormatter;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.log.ExceptionUtils;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Spring bean that consumes queue messages through the QueueConsumer base class and runs
 * InitializingBean setup once its constructor has finished.
 */
@Service
public class TradingClearingRegistryListService extends QueueConsumer implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private final ValidationHelper validationHelper;
    private final UserRoleVerification userRoleVerification;
    /**
     * Used only by the deprecated bulk creation path, which asks it to create client codes after
     * the entries are inserted.
     */
    protected ClientCodeService clientCodeService;
    private final ImdgProvider imdgProvider;
    /**
     * Grid maps are resolved by fixed map name in the constructor. The list map is the only one
     * written here, while the registry and account maps are only read.
     */
    private final Imdg<TradingClearingRegistryList> tradingClearingRegistryListImdg;
    private final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;
    private final Imdg<DepoAccount> depoAccountImdg;
    private final Imdg<ClearingAccount> clearingAccountImdg;
    private final Imdg<InformationAccount> informationAccountImdg;
    private final Imdg<Account> accountImdg;
    private final Imdg<Company> companyImdg;
    private final Imdg<Relation> relationImdg;
    /**
     * Both validator factories are picked by bean qualifier and turn a request payload into an
     * IValidator that validateTillFirstError runs, stopping at the first error.
     */
    private final Function<TradingClearingRegistryListUpdateRequest, IValidator> tradingClearingRegistryListUpdateRequestValidator;
    private final RequestHelper requestHelper;
    private final Function<TradingClearingRegistryListNewRequest, IValidator> tradingClearingRegistryListNewRequestValidator;
    private final IMessageResolver messageResolver;
    private final Producer<String, Object> kafkaProducer;
    private final KafkaSender kafkaSender;

    /**
     * The consumer and producer go to QueueConsumer, and the producer is also kept locally. The
     * grid maps are all fetched from the same provider by name.
     */
    public TradingClearingRegistryListService(Consumer<String, Object> kafkaQueue, Producer<String, Object> kafkaProducer
            , KafkaSender kafkaSender
            , ImdgProvider imdgProvider
            , ClientCodeService clientCodeService
            , ValidationHelper validationHelper, UserRoleVerification userRoleVerification
            , IMessageResolver messageResolver, RequestHelper requestHelper
            , @Qualifier("tradingClearingRegistryListNewRequestValidator") Function<TradingClearingRegistryListNewRequest, IValidator> tradingClearingRegistryListNewRequestValidator
            , @Qualifier("tradingClearingRegistryListUpdateRequestValidator") Function<TradingClearingRegistryListUpdateRequest, IValidator> tradingClearingRegistryListUpdateRequestValidator) {
        super(kafkaQueue, kafkaProducer);

        this.kafkaProducer = kafkaProducer;
        this.kafkaSender = kafkaSender;
        this.validationHelper = validationHelper;
        this.userRoleVerification = userRoleVerification;
        this.requestHelper = requestHelper;
        this.imdgProvider = imdgProvider;

        this.tradingClearingRegistryListImdg = imdgProvider.getImdg("Map_TradingClearingRegistryList", TradingClearingRegistryList.class);
        this.tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        this.depoAccountImdg = imdgProvider.getImdg("Map_DepoAccount", DepoAccount.class);
        this.clearingAccountImdg = imdgProvider.getImdg("Map_ClearingAccount", ClearingAccount.class);
        this.informationAccountImdg = imdgProvider.getImdg("Map_InformationAccount", InformationAccount.class);
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        this.relationImdg = imdgProvider.getImdg("Map_Relation", Relation.class);

        this.tradingClearingRegistryListNewRequestValidator = tradingClearingRegistryListNewRequestValidator;
        this.tradingClearingRegistryListUpdateRequestValidator = tradingClearingRegistryListUpdateRequestValidator;
        this.messageResolver = messageResolver;
        this.clientCodeService = clientCodeService;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Blocks until the grid provider is available, so the callbacks registered next cannot be
        // reached before the maps they use are usable.
        imdgProvider.waitAvailable();

        // Maps the destination name to the handler in the inherited callbacks map. The request
        // class tells the callback how to type the payload it passes in.
        callback(TradingClearingRegistryListNewRequest.class).setFunction(this::tradingClearingRegistryListNew).forDestination("trading-clearing-registries-list-new", callbacks::put);

        callback(TradingClearingRegistryListUpdateRequest.class).setFunction(this::tradingClearingRegistryListUpdate).forDestination("trading-clearing-registries-list-update", callbacks::put);

        // init from QueueConsumer is called only after both destinations are in callbacks.
        init();
    }

    /**
     * Создает новый спиоск со счетами
     */
    public RequestInfoUpdate tradingClearingRegistryListNew(BaseRequest<TradingClearingRegistryListNewRequest> userRequest) {
        // Public entry for the "new" destination. It uses the single-account path with innerCall
        // false, a flag that the single-account method does not read.
        return tradingClearingRegistryListNew1(userRequest, false);
    }

    /**
     * Создает новой спиоск со счетами
     */
    @Deprecated
    protected RequestInfoUpdate tradingClearingRegistryListNew0(BaseRequest<TradingClearingRegistryListNewRequest> userRequest,  boolean innerCall) {
        // Bulk variant: it creates one entry for every id in the request's currency account list
        // rather than for a single account id.
        log.debug("TradingClearingRegistryListNewRequest received");

        // The role check comes first. A non-null result means the request is rejected, and it is
        // returned unchanged.
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }
        //Валидация запроса
        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, tradingClearingRegistryListNewRequestValidator);

        //Получение TCR по id
        TradingClearingRegistry tcr = tradingClearingRegistryImdg.getSingleObjectByID(userRequest.getRequestPayload().getTradingClearingRegistryId());

        // The validation result is checked here, after the registry has been read, so the registry
        // lookup runs even for requests that fail validation.
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        TradingClearingRegistryListNewRequest req = userRequest.getRequestPayload();
        Instant now = Instant.now();
        List<Long> newIds = new ArrayList<>();
        // Each account id gets its own sequence id, but all entries share the one timestamp taken
        // before the loop. For example, the list [10, 11] inserts two entries, and newIds then
        // holds two ids that are notified one by one at the end.
        for (Long currAccId : req.getCurrencyAccountList()) {
            Long id = tradingClearingRegistryListImdg.nextIDSequenceFor();
            TradingClearingRegistryList tradingClearingRegistryList = new TradingClearingRegistryList();
            tradingClearingRegistryList.setId(id);
            tradingClearingRegistryList.setCreated(now);
            tradingClearingRegistryList.setUpdated(now);
            tradingClearingRegistryList.setTradingClearingRegistryId(req.getTradingClearingRegistryId());
            tradingClearingRegistryList.setAccountId(currAccId);
            // The entry's currency is copied from the account record with the same id.
            Account account = accountImdg.getSingleObjectByID(currAccId);
            tradingClearingRegistryList.setCurrency(account.getCurrency());

            // A missing status defaults to the key of ServiceStatus.Active. Any other value is
            // stored as given, without being compared to known statuses here.
            if (req.getStatus() == null) {
                tradingClearingRegistryList.setStatus(ServiceStatus.Active.getKey());
                log.trace("TCRList status in request not set. Use default: {}", tradingClearingRegistryList.getStatus());
            } else {
                tradingClearingRegistryList.setStatus(req.getStatus());
            }

            tradingClearingRegistryListImdg.insert(tradingClearingRegistryList);
            newIds.add(id);
        }
        log.info("New TCRList.id={} has created.", newIds);

        // Only with innerCall false does this step build a client code request from the registry's
        // depo, money and company ids plus the same account list and status. With true, only
        // entries and notifications are produced.
        if (!innerCall) {
            try {
                ClientCodeNewRequest cCodeReq = new ClientCodeNewRequest();
                cCodeReq.setTradingClearingRegistryId(req.getTradingClearingRegistryId());
                cCodeReq.setDepoAccountId(tcr.getDepoAccountId());
                cCodeReq.setMoneyAccountId(tcr.getMoneyAccountId());
                cCodeReq.setCompanyId(tcr.getCompanyId());
                cCodeReq.setCurrencyAccountList(req.getCurrencyAccountList());
                cCodeReq.setStatus(req.getStatus());

                BaseRequest<ClientCodeNewRequest> clientCodeBaseRequest = new BaseRequest<>();
                clientCodeBaseRequest.setRequestPayload(cCodeReq);

                // The client code service is called with innerCall true. A non-null result is
                // returned before any notification is sent, and the entries already inserted above
                // stay in the grid.
                requestInfoUpdate = clientCodeService.clientCodeNew0(clientCodeBaseRequest, true);
                if (requestInfoUpdate != null) return requestInfoUpdate;
            } catch (Exception e) {
                log.error("Can not wait creation of tradingClearingRegistryList. request id={}; {}", userRequest.getId(), ExceptionUtils.getStackTrace(e));
                return requestHelper.makeErrorResponse(userRequest, AccountError.GeneralError, "Can not create TCR: " + e.getMessage());
            }
        }
        // Notifications go out only after every entry is inserted and client code creation has not
        // failed.
        sendNotificationToClearingSvc(newIds, tcr);

        log.debug("successfully processed, id {}", newIds);
        return null;
    }

    /**
     * Создает новый список для одного счета
     *
     * @return null при успешной обработке, иначе результат с ошибкой
     */
    protected RequestInfoUpdate tradingClearingRegistryListNew1(BaseRequest<TradingClearingRegistryListNewRequest> userRequest, boolean innerCall) {
        log.debug("TradingClearingRegistryListNewRequest received");

        // Same gatekeeping as the bulk path: a rejected role returns at once, and only then does
        // the validator run.
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }
        //Валидация запроса
        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, tradingClearingRegistryListNewRequestValidator);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }
        TradingClearingRegistryListNewRequest req = userRequest.getRequestPayload();
        //Получение TCR по id
        TradingClearingRegistry tcr = tradingClearingRegistryImdg.getSingleObjectByID(req.getTradingClearingRegistryId());

        // The account named by the request's accountId supplies the currency stored on the new
        // entry.
        Account account = accountImdg.getSingleObjectByID(req.getAccountId());
        Instant now = Instant.now();
        // The id is drawn from the list map's sequence before the entry is built, and the same id
        // is later put into the notification.
        Long id = tradingClearingRegistryListImdg.nextIDSequenceFor();
        TradingClearingRegistryList tradingClearingRegistryList = new TradingClearingRegistryList();
        tradingClearingRegistryList.setId(id);
        tradingClearingRegistryList.setCreated(now);
        tradingClearingRegistryList.setUpdated(now);
        tradingClearingRegistryList.setTradingClearingRegistryId(req.getTradingClearingRegistryId());
        tradingClearingRegistryList.setAccountId(req.getAccountId());
        tradingClearingRegistryList.setCurrency(account.getCurrency());

        // A null status falls back to the Active key. Otherwise the requested status is stored.
        if (req.getStatus() == null) {
            tradingClearingRegistryList.setStatus(ServiceStatus.Active.getKey());
            log.trace("TCRList status in request not set. Use default: {}", tradingClearingRegistryList.getStatus());

        } else {
            tradingClearingRegistryList.setStatus(req.getStatus());
        }

        // The insert comes before the notification, so the clearing side is only told about an
        // entry already present in the grid.
        tradingClearingRegistryListImdg.insert(tradingClearingRegistryList);
        log.info("New TCRList.id={} has created.", id);

        sendNotificationToClearingSvc(id, tcr);

        log.debug("successfully processed, id {}", id);
        // null signals success to the caller. Client code creation is never triggered on this
        // path.
        return null;
    }

    /**
     * Обновляет статус списка со счетами
     */
    public RequestInfoUpdate tradingClearingRegistryListUpdate(BaseRequest<TradingClearingRegistryListUpdateRequest> userRequest) {
        // Public entry for the "update" destination. It passes innerCall false, which the update
        // method does not read.
        return tradingClearingRegistryListUpdate0(userRequest, false);
    }

    /**
     * Обновляет статус списка со счетами
     */
    public RequestInfoUpdate tradingClearingRegistryListUpdate0(BaseRequest<TradingClearingRegistryListUpdateRequest> userRequest, boolean innerCall) {
        log.debug("TradingClearingRegistryListUpdateRequest received");

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }
        //Валидация запроса
        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, tradingClearingRegistryListUpdateRequestValidator);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }
        TradingClearingRegistryListUpdateRequest req = userRequest.getRequestPayload();
        // The entry is read by the request id, and the validator runs before this read.
        TradingClearingRegistryList tradingClearingRegistryList = tradingClearingRegistryListImdg.getSingleObjectByID(req.getId());

        // No write happens when the request has no status or has the one already stored. For
        // example, a stored status S and a requested S leave both the status and the updated
        // timestamp unchanged.
        if (req.getStatus() == null || Objects.equals(req.getStatus(), tradingClearingRegistryList.getStatus())) {
            //Нефейлящийся вариант
            log.debug("Nothing to update TCRList.id={}.", tradingClearingRegistryList.getId());

        } else {
            //Обновление по статусу
            Instant now = Instant.now();
            // Only the updated timestamp and the status change. The account, currency and registry
            // links keep their values.
            tradingClearingRegistryList.setUpdated(now);
            tradingClearingRegistryList.setStatus(req.getStatus());
            tradingClearingRegistryListImdg.update(tradingClearingRegistryList);
            log.debug("Update TCRList.id={}.", tradingClearingRegistryList.getId());
        }

        log.debug("successfully processed, id {}", tradingClearingRegistryList.getId());
        // Both branches end in success, so a no-op update and a real one look the same to the
        // caller.
        return null;
    }

    /**
     * List overload that sends one notification per id through the single-id method, in list
     * order.
     */
    @Deprecated
    protected void sendNotificationToClearingSvc(List<Long> tradingClearingRegistries, TradingClearingRegistry tcr ) {
        for (Long tradingClearingRegistryId : tradingClearingRegistries) {
            sendNotificationToClearingSvc( tradingClearingRegistryId, tcr);
        }
    }

    /**
     * The first argument is the list entry id and goes into tcrListId. The registry id and company
     * id come from the registry object itself.
     */
    protected void sendNotificationToClearingSvc(Long tradingClearingRegistryId, TradingClearingRegistry tcr) {
        CreateRegistryRequest request = new CreateRegistryRequest();
        request.setTcrListId(tradingClearingRegistryId);
        request.setCompanyId(tcr.getCompanyId());
        request.setTradingClearingRegistryId(tcr.getId());
        log.debug("Send message to kafka \"{}\": {}", "registry-new", LogFormatter.toStringWrapper(request));
        // The message is sent through KafkaSender to the fixed "registry-new" queue, not through
        // the raw producer field.
        kafkaSender.sendRequestToQueue("registry-new", request);
    }
}
