/*
 * Handles Kafka requests that create, change, block and check trading-clearing registry records
 * kept in Imdg maps, and pushes Tkr snapshots of those records to the "accounts-to-gateway" queue.
 * afterPropertiesSet waits for the Imdg provider, binds each destination topic to a handler, and
 * only then calls init(). Each user-facing handler runs role verification, then its validator, and
 * returns that non-null RequestInfoUpdate on rejection; otherwise it does its work and returns
 * null. The two creation paths derive a status and a type, build a per-company code through
 * companySequenceNextId and makeCode, insert the record, and then notify the report and clearing
 * queues. createRequestToGateway turns one stored registry into a Tkr from company, client code,
 * depo and money account data, and the creation, update, check and bulk-send paths all share it.
 */
package ru.tordenor.clearing.account.service;

import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.AccountSymbols;
import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.zennonia.classes.statics.data.account.ClientCode;
import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.zennonia.classes.statics.data.account.InformationAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.TkrAccount;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.TkrAccountsGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.CreateRegistryRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonIdRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.MoneyAccountMsgResponse;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.SendTkrRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.Tkr;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.reports.NotificationRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.serialization.LogFormatter;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.CompanySymbol;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.enumeration.TradingClearingRegistryPurpose;
import ru.tordenor.platform.enumeration.TradingClearingRegistryType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Queue-driven service: QueueConsumer receives the Kafka consumer and producer, and the handlers
 * below are added to its inherited callbacks registry under topic names. All state lives in the
 * Imdg maps, so the only instance fields are handles and collaborators.
 */
@Service
public class TradingClearingRegistryService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Returns a non-null RequestInfoUpdate for the first failing rule, which every user-facing
     * handler returns as its rejection.
     */
    private final ValidationHelper validationHelper;
    private final UserRoleVerification userRoleVerification;

    /**
     * Kept so afterPropertiesSet can wait on the grid before any handler is registered. The map
     * handles below are all obtained from it once, in the constructor.
     */
    private final ImdgProvider imdgProvider;
    /**
     * Registry records, keyed by id. They are also searched by companyId, code, purpose and type.
     */
    private final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;
    /**
     * Additional money accounts linked to a registry through tradingClearingRegistryId.
     * createRequestToGateway appends them after the main money account.
     */
    private final Imdg<TradingClearingRegistryList> tradingClearingRegistryListImdg;
    private final Imdg<DepoAccount> depoAccountImdg;
    private final Imdg<ClearingAccount> clearingAccountImdg;
    private final Imdg<InformationAccount> informationAccountImdg;
    private final Imdg<Account> accountImdg;
    private final Imdg<AccountSymbols> accountSymbolsImdg;
    private final Imdg<Company> companyImdg;
    private final Imdg<CompanySymbols> companySymbolsImdg;
    private final Imdg<Relation> relationImdg;
    private final Imdg<ClientCode> clientCodeImdg;

    /**
     * Each validator function takes a request payload and yields an IValidator that
     * validationHelper.validateTillFirstError runs.
     */
    private final Function<TradingClearingRegistryUpdateRequest, IValidator> tradingClearingRegistryUpdateRequestValidator;
    private final RequestHelper requestHelper;
    private final Function<TradingClearingRegistryNewRequest, IValidator> tradingClearingRegistryNewRequestValidator;
    /**
     * The constructor fills this from the same qualified bean as the new-request validator, so
     * both creation handlers validate with one function.
     */
    private final Function<TradingClearingRegistryNewRequest, IValidator> tradingClearingRegistryAutoNewRequestValidator;
    private final Function<CommonIdRequest, IValidator> tradingClearingRegistryBlockRequestValidator;
    private final IMessageResolver messageResolver;

    private final Producer<String, Object> kafkaProducer;
    private final KafkaSender kafkaSender;

    public TradingClearingRegistryService(
            Consumer<String, Object> kafkaQueue,
            Producer<String, Object> kafkaProducer,
            KafkaSender kafkaSender,
            ImdgProvider imdgProvider,
            ValidationHelper validationHelper,
            UserRoleVerification userRoleVerification,
            IMessageResolver messageResolver,
            RequestHelper requestHelper,
            @Qualifier("tradingClearingRegistryNewRequest") Function<TradingClearingRegistryNewRequest, IValidator> tradingClearingRegistryNewRequestValidator,
            @Qualifier("tradingClearingRegistryUpdateRequest") Function<TradingClearingRegistryUpdateRequest, IValidator> tradingClearingRegistryUpdateRequestValidator,
            @Qualifier("tradingClearingRegistryBlockRequest") Function<CommonIdRequest, IValidator> tradingClearingRegistryBlockRequestValidator
    ) {
        super(kafkaQueue, kafkaProducer);

        this.kafkaProducer = kafkaProducer;
        this.kafkaSender = kafkaSender;
        this.validationHelper = validationHelper;
        this.userRoleVerification = userRoleVerification;
        this.requestHelper = requestHelper;

        this.imdgProvider = imdgProvider;
        this.tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        this.tradingClearingRegistryListImdg = imdgProvider.getImdg("Map_TradingClearingRegistryList", TradingClearingRegistryList.class);
        this.depoAccountImdg = imdgProvider.getImdg("Map_DepoAccount", DepoAccount.class);
        this.clearingAccountImdg = imdgProvider.getImdg("Map_ClearingAccount", ClearingAccount.class);
        this.informationAccountImdg = imdgProvider.getImdg("Map_InformationAccount", InformationAccount.class);
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        this.accountSymbolsImdg = imdgProvider.getImdg("Map_AccountSymbols", AccountSymbols.class);
        this.relationImdg = imdgProvider.getImdg("Map_Relation", Relation.class);
        this.clientCodeImdg = imdgProvider.getImdg("Map_ClientCode", ClientCode.class);
        this.companySymbolsImdg = imdgProvider.getImdg("Map_CompanySymbols", CompanySymbols.class);

        this.tradingClearingRegistryNewRequestValidator = tradingClearingRegistryNewRequestValidator;
        this.tradingClearingRegistryAutoNewRequestValidator = tradingClearingRegistryNewRequestValidator;
        this.tradingClearingRegistryUpdateRequestValidator = tradingClearingRegistryUpdateRequestValidator;
        this.tradingClearingRegistryBlockRequestValidator = tradingClearingRegistryBlockRequestValidator;

        this.messageResolver = messageResolver;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Waiting first means no destination is bound before the provider returns from
        // waitAvailable.
        imdgProvider.waitAvailable();

        // The deprecated auto-creation handler stays bound to its own topic. Its result is
        // delivered through setFunction like the other user-facing handlers.
        callback(TradingClearingRegistryNewRequest.class)
                .setFunction(this::tradingClearingRegistryAutoNew)
                .forDestination("trading-clearing-registry-auto-new", callbacks::put);

        //Создание регистра торгово-клиринговых счетов
        callback(TradingClearingRegistryNewRequest.class)
                .setFunction(this::tradingClearingRegistryNew)
                .forDestination("trading-clearing-registry-new", callbacks::put);

        //Обновление регистра торгово-клиринговых счетов
        callback(TradingClearingRegistryUpdateRequest.class)
                .setFunction(this::tradingClearingRegistryUpdate)
                .forDestination("trading-clearing-registry-update", callbacks::put);

        //блокировка регистра тк
        callback(CommonIdRequest.class)
                .setFunction(this::tradingClearingRegistryBlock)
                .forDestination("trading-clearing-registry-block", callbacks::put);

        //Проверка ТКР по запросу шлюза
        callback(TkrAccountsGatewayRequest.class)
                .setFunction(this::tradingClearingRegistryCheck)
                .forDestination("trading-clearing-registry-check", callbacks::put);

        //Отправка всех ткр в шлюз
        callback(LauncherCommandRequest.class)
                .setConsumer(this::sendAllTkrToGateway)
                .forDestination(Task.makeFiles_MTCR.topic(), callbacks::put);

        // Runs last, after every destination has its handler in callbacks.
        init();
    }

    /**
     * Older creation path. It derives the registry status from the linked accounts instead of the
     * request. A depo-only request can attach to an existing money-only registry instead of
     * creating a new one. Unlike tradingClearingRegistryNew, it sends no Tkr for a newly inserted
     * registry, only the report and clearing notifications.
     */
    @Deprecated
    public RequestInfoUpdate tradingClearingRegistryAutoNew(BaseRequest<TradingClearingRegistryNewRequest> userRequest) {
        log.debug("TradingClearingRegistryNewRequest received");

        // Role check comes before validation. A non-null result is the rejection and is returned
        // unchanged.
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null)
            return requestInfoUpdate;

        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, tradingClearingRegistryAutoNewRequestValidator);
        if (requestInfoUpdate != null)
            return requestInfoUpdate;

        var req = userRequest.getRequestPayload();

        // The id is taken before any lookup. The depo-attach branch and the error returns below
        // never insert it.
        Long id = tradingClearingRegistryImdg.nextIDSequenceFor();
        TradingClearingRegistry tradingClearingRegistry = new TradingClearingRegistry();
        tradingClearingRegistry.setId(id);

        tradingClearingRegistry.setCompanyId(req.getCompanyId());
        tradingClearingRegistry.setMoneyAccountId(req.getMoneyAccountId());
        tradingClearingRegistry.setDepoAccountId(req.getDepoAccountId());

        // The depo account is read from the generic Account map by id. The DepoAccount detail,
        // used only to pick the registry type, is fetched only when that Account exists.
        Account depoAccountMain = (req.getDepoAccountId() != null)
                ? accountImdg.getSingleObjectByID(req.getDepoAccountId())
                : null;
        DepoAccount depoAccount = depoAccountMain != null ? depoAccountImdg.getFirstObjectByFieldValues(Map.of("accountId", req.getDepoAccountId())) : null;

        ClearingAccount clearingAccount = null;
        Account accountMain = null;
        // Without a money account id, both clearingAccount and accountMain stay null unless the
        // company fallback below fills them.
        if (req.getMoneyAccountId() != null) {
            clearingAccount = clearingAccountImdg.getFirstObjectByFieldValues(Map.of("accountId", req.getMoneyAccountId()));
            Long accountId = req.getMoneyAccountId();
            accountMain = accountImdg.getSingleObjectByID(accountId);
        }

        // The condition holds whenever no money account id is given. The company must then already
        // own at least one registry, or the request fails with TradingClearingRegistryNotFound.
        if (req.getMoneyAccountId() == null && (req.getMoneyAccountId() == null || req.getDepoAccountId() == null)
        ) {
            TradingClearingRegistry registryByCompany = tradingClearingRegistryImdg.getFirstObjectByFieldValues(
                    Map.of("companyId", req.getCompanyId())
            );
            if (registryByCompany == null) {
                log.trace("Not found registry with companyId={}", req.getCompanyId());
                return requestHelper.makeErrorResponse(userRequest, AccountError.TradingClearingRegistryNotFound, req.getCompanyId());
            }
        }


        // Depo account given without a money account: first try to complete an existing registry
        // of the same company that has a money account but no depo account.
        if (tradingClearingRegistry.getMoneyAccountId() == null && tradingClearingRegistry.getDepoAccountId() != null) {
            // нет клирингового счета но есть депо счет
            final Collection<TradingClearingRegistry> registriesByCompany = tradingClearingRegistryImdg.getCollectionObjectsByFieldValues(Map.of("companyId", req.getCompanyId()));

            TradingClearingRegistry targetExistTradingClearingRegistry = null;
            // The loop has no break, so when several money-only registries exist, the last one
            // returned by the collection wins.
            for (TradingClearingRegistry existRegistry : registriesByCompany) {
                if (existRegistry.getMoneyAccountId() != null && existRegistry.getDepoAccountId() == null) {
                    targetExistTradingClearingRegistry = existRegistry;
                }
            }

            // если найден то актуализировать его и сохранить а также отправить сообщения. Если не найдено то продолжить дальнейшую обработку по умолчанию
            if (targetExistTradingClearingRegistry != null) {
                log.debug("Update exist TCR.id={}, set DepoAccountId={}", targetExistTradingClearingRegistry, req.getDepoAccountId());
                // Only the depo account id and the updated time change on the existing record.
                // Status, type and code stay as they were.
                targetExistTradingClearingRegistry.setDepoAccountId(req.getDepoAccountId());
                targetExistTradingClearingRegistry.setUpdated(Instant.now());

                tradingClearingRegistryImdg.update(targetExistTradingClearingRegistry);
                log.debug(
                        "successfully processed, id {}. Updated exist TradingClearingRegistry.id={}",
                        id, targetExistTradingClearingRegistry.getId()
                );

                // A Tkr is sent only when createRequestToGateway can build one. Without a UUID
                // company symbol, nothing goes to the gateway.
                Optional<Tkr> tkr = createRequestToGateway(targetExistTradingClearingRegistry);
                if (tkr.isPresent()) {
                    SendTkrRequest sendTkrRequest = new SendTkrRequest();
                    sendTkrRequest.getTkrs().add(tkr.get());
                    kafkaSender.sendRequestToQueue("accounts-to-gateway", sendTkrRequest);
                }

                // This branch returns without inserting a new record and without report or
                // clearing notifications.
                return null;
            } else {
                log.warn("TradingClearingRegister with MoneyAccountId for companyId={} not found. Search exist accounts for company", req.getCompanyId());
                InformationAccount infoAccount = null;

                // Fallback: take the company's first clearing account, else its first information
                // account, as the money account. This overwrites clearingAccount, which can then
                // decide the registry type when no DepoAccount detail was found.
                clearingAccount = clearingAccountImdg.getFirstObjectByFieldValues(Map.of("companyId", req.getCompanyId()));
                Long accountId;
                if (clearingAccount == null) {
                    infoAccount = informationAccountImdg.getFirstObjectByFieldValues(Map.of("companyId", req.getCompanyId()));
                    if (infoAccount == null) {
                        log.warn("ClearingAccount and InfoAccount not exist for company {}.", req.getCompanyId());
                        accountId = null;
                    } else {
                        accountId = infoAccount.getAccountId();
                        log.debug(
                                "Found account.id={} and infoaccount.id={} by companyId={}",
                                accountId, infoAccount.getId(), req.getCompanyId()
                        );
                    }
                } else {
                    accountId = clearingAccount.getAccountId();
                    log.debug(
                            "Found account.id={} and clearingAccount.id={} by companyId={}",
                            accountId, clearingAccount.getId(), req.getCompanyId()
                    );
                }
                // The money account id is set only when the Account record exists. Otherwise the
                // registry keeps a null money account, and accountMain stays null for the status
                // rules below.
                if (accountId != null) {
                    accountMain = accountImdg.getSingleObjectByID(accountId);
                    if (accountMain == null) {
                        log.warn("Account {} not exist.", accountId);
                    } else {
                        tradingClearingRegistry.setMoneyAccountId(accountId);
                        log.debug("Set tradingClearingRegistry[{}].MoneyAccountId={}", tradingClearingRegistry.getId(), accountId);
                    }
                }
            }
        }

        String status;
        // Both Active and Reopened count as active when deriving the registry status.
        List<String> activeStatuses = Arrays.asList(ServiceStatus.Active.getKey(), ServiceStatus.Reopened.getKey());

        status = null;

        // With a depo account that has a status, Active needs both the depo and the money account
        // in the active set. Blocked, Suspended and Closed each apply if either account has it,
        // and later checks override earlier ones, so Closed beats Suspended, which beats Blocked.
        // Example: depo Reopened and money Suspended gives Suspended.
        if (depoAccountMain != null && depoAccountMain.getStatus() != null) {
            if (activeStatuses.contains(depoAccountMain.getStatus()) && accountMain != null && activeStatuses.contains(accountMain.getStatus())) {
                status = ServiceStatus.Active.getKey();
            }
            if (depoAccountMain.getStatus().equals(ServiceStatus.Blocked.getKey()) || (accountMain != null && ServiceStatus.Blocked.getKey().equals(accountMain.getStatus()))) {
                status = ServiceStatus.Blocked.getKey();
            }
            if (depoAccountMain.getStatus().equals(ServiceStatus.Suspended.getKey()) || (accountMain != null && ServiceStatus.Suspended.getKey().equals(accountMain.getStatus()))) {
                status = ServiceStatus.Suspended.getKey();
            }
            if (depoAccountMain.getStatus().equals(ServiceStatus.Closed.getKey()) || (accountMain != null && ServiceStatus.Closed.getKey().equals(accountMain.getStatus()))) {
                status = ServiceStatus.Closed.getKey();
            }
        } else if (accountMain != null && accountMain.getStatus() != null) {
            if (activeStatuses.contains(accountMain.getStatus())) {
                status = ServiceStatus.Active.getKey();
            }
            if (accountMain.getStatus().equals(ServiceStatus.Blocked.getKey())) {
                status = ServiceStatus.Blocked.getKey();
            }
            if (accountMain.getStatus().equals(ServiceStatus.Suspended.getKey())) {
                status = ServiceStatus.Suspended.getKey();
            }
            if (accountMain.getStatus().equals(ServiceStatus.Closed.getKey())) {
                status = ServiceStatus.Closed.getKey();
            }
        }

        // No rule matched, e.g. depo Active with no money account, or any status outside these
        // five keys. The request is rejected with the money account id, which may be null.
        if (status == null) {
            return requestHelper.makeErrorResponse(userRequest, AccountError.WrongFieldValue, req.getMoneyAccountId());
        }
        tradingClearingRegistry.setStatus(status);

        // Registry type precedence: the DepoAccount type, then the ClearingAccount type, then the
        // Owner_A key.
        String tradingRegistryType;
        if (depoAccount != null) {
            tradingRegistryType = depoAccount.getDepoAccountType();
        } else if (clearingAccount != null) {
            tradingRegistryType = clearingAccount.getClearingAccountType();
        } else {
            tradingRegistryType = TradingClearingRegistryType.Owner_A.getKey();
        }
        tradingClearingRegistry.setTradingClearingRegistryType(tradingRegistryType);

        // Purpose is fixed to C on this path. The same value feeds the sequence search, so the
        // numbering counts only C registries of this type.
        TradingClearingRegistryPurpose registryPurpose = TradingClearingRegistryPurpose.C;
        tradingClearingRegistry.setTradingClearingRegistryPurpose(registryPurpose.getKey());

        // The company is read here only for its clearing code, which makeCode needs.
        Company company = companyImdg.getSingleObjectByID(req.getCompanyId());
        Long nextId = companySequenceNextId(req.getCompanyId(), registryPurpose, tradingRegistryType);

        String code = makeCode(company.getClearingCode(), registryPurpose, tradingRegistryType, nextId);

        log.debug(
                "For new TCR.id={} of companyId={} next sequence={}; code={}",
                id, req.getCompanyId(), nextId, code
        );
        tradingClearingRegistry.setCode(code);

        Instant now = Instant.now();
        tradingClearingRegistry.setCreated(now);
        tradingClearingRegistry.setUpdated(now);

        // Inserted before the notifications, so both messages refer to a stored record.
        tradingClearingRegistryImdg.insert(tradingClearingRegistry);
        log.debug("New TCR.id={} was created", tradingClearingRegistry.getId());

        sendNotificationToReportSvc(tradingClearingRegistry);

        sendNotificationToClearingSvc(tradingClearingRegistry);

        log.debug("successfully processed, id {}", id);
        return null;
    }

    /**
     * Synchronized so that two creations handled by this instance cannot both read the same
     * highest sequence in companySequenceNextId before either inserts. Unlike the auto path,
     * status and type can come from the request, the existing-registry check runs before an id is
     * allocated, and a Tkr is sent to the gateway before the notifications.
     */
    public synchronized RequestInfoUpdate tradingClearingRegistryNew(BaseRequest<TradingClearingRegistryNewRequest> userRequest) {
        log.debug("TradingClearingRegistryNewRequest received");

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null)
            return requestInfoUpdate;

        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, this.tradingClearingRegistryNewRequestValidator);
        if (requestInfoUpdate != null)
            return requestInfoUpdate;

        TradingClearingRegistryNewRequest req = userRequest.getRequestPayload();

        // a. Проверка Данных Об Особых Счетах
        if (req.getMoneyAccountId() == null && (req.getMoneyAccountId() == null || req.getDepoAccountId() == null)

        ) {
            // b. Обработка Случая Отсутствия Данных Об Особых Счетах
            TradingClearingRegistry registryByCompany = tradingClearingRegistryImdg.getFirstObjectByFieldValues(
                    Map.of("companyId", req.getCompanyId())
            );
            if (registryByCompany == null) {
                return requestHelper.makeErrorResponse(userRequest, AccountError.TradingClearingRegistryNotFound, "companyId=" + req.getCompanyId());
            }
        }

        // Шаг 1
        Long id = tradingClearingRegistryImdg.nextIDSequenceFor();
        TradingClearingRegistry tradingClearingRegistry = new TradingClearingRegistry();
        tradingClearingRegistry.setId(id);

        tradingClearingRegistry.setCompanyId(req.getCompanyId());
        tradingClearingRegistry.setMoneyAccountId(req.getMoneyAccountId());
        tradingClearingRegistry.setDepoAccountId(req.getDepoAccountId());

        // These lookups only supply a default registry type. A missing DepoAccount or
        // ClearingAccount is not an error here.
        DepoAccount depoAccount = (req.getDepoAccountId() != null) ? depoAccountImdg.getFirstObjectByFieldValues(Map.of("accountId", req.getDepoAccountId())) : null;
        ClearingAccount clearingAccount = (req.getMoneyAccountId() != null) ? clearingAccountImdg.getFirstObjectByFieldValues(Map.of("accountId", req.getMoneyAccountId())) : null;

        // Шаг 2
        if (req.getStatus() == null) {
            // The request status wins. Only a null status falls back to the Active key.
            tradingClearingRegistry.setStatus(ServiceStatus.Active.getKey());
            log.trace("TCR status in request not set. Use default: {}", tradingClearingRegistry.getStatus());
        } else {
            tradingClearingRegistry.setStatus(req.getStatus());
            log.trace("TCR status in request set: {}", tradingClearingRegistry.getStatus());
        }

        // Шаг 3
        String tradingRegistryType;
        // Type precedence: the value in the request, then the DepoAccount type, then the
        // ClearingAccount type, then the Owner_A key.
        if (req.getTradingClearingRegistryType() != null) {
            tradingRegistryType = req.getTradingClearingRegistryType();
        } else if (depoAccount != null) {
            tradingRegistryType = depoAccount.getDepoAccountType();
        } else if (clearingAccount != null) {
            tradingRegistryType = clearingAccount.getClearingAccountType();
        } else {
            tradingRegistryType = TradingClearingRegistryType.Owner_A.getKey();
        }
        tradingClearingRegistry.setTradingClearingRegistryType(tradingRegistryType);

        // Шаг 4
        TradingClearingRegistryPurpose registryPurpose = TradingClearingRegistryPurpose.C;
        tradingClearingRegistry.setTradingClearingRegistryPurpose(registryPurpose.getKey());

        Company company = companyImdg.getSingleObjectByID(req.getCompanyId());
        // The sequence is per company, purpose and type. For example, the first registry of a
        // given type for a company gets 1.
        Long nextId = companySequenceNextId(req.getCompanyId(), registryPurpose, tradingRegistryType);
        String code = makeCode(company.getClearingCode(), registryPurpose, tradingRegistryType, nextId);
        log.debug(
                "For new TCR.id={} of companyId={} next sequence={}; code={}",
                id, req.getCompanyId(), nextId, code
        );
        tradingClearingRegistry.setCode(code);

        // Шаг 5
        Instant now = Instant.now();
        tradingClearingRegistry.setCreated(now);
        tradingClearingRegistry.setUpdated(now);

        tradingClearingRegistryImdg.insert(tradingClearingRegistry);
        log.info("New TCR.id={} was created.", tradingClearingRegistry.getId());

        // The gateway message is optional. An empty Optional, e.g. a company without a UUID
        // symbol, still lets the registry be created and notified.
        Optional<Tkr> tkr = createRequestToGateway(tradingClearingRegistry);
        if (tkr.isPresent()) {
            SendTkrRequest sendTkrRequest = new SendTkrRequest();
            sendTkrRequest.getTkrs().add(tkr.get());

            kafkaSender.sendRequestToQueue("accounts-to-gateway", sendTkrRequest);
        }

        sendNotificationToReportSvc(tradingClearingRegistry);

        sendNotificationToClearingSvc(tradingClearingRegistry);

        log.debug("successfully processed, id {}", id);

        return null;
    }


    /**
     * Finds all registries with the same company, purpose and type, and returns one more than the
     * highest sequence parsed from their codes. Example: existing codes ending in 00007 and 00012
     * give 13. With no registries, or only codes that do not parse, the result is 1.
     */
    protected Long companySequenceNextId(Long companyId, TradingClearingRegistryPurpose registryPurpose, String tradingRegistryType) {
        final ImdgPredicateBuilder pb = tradingClearingRegistryImdg.predicateBuilder();
        Collection<TradingClearingRegistry> existTCR = tradingClearingRegistryImdg.getCollectionObjectsByPredicate(
                pb.and(
                        pb.equals("companyId", companyId),
                        pb.equals("tradingClearingRegistryPurpose", registryPurpose.getKey()),
                        pb.equals("tradingClearingRegistryType", tradingRegistryType)
                )
        );
        if (existTCR.isEmpty()) {
            log.trace("For company id={} not found exist TCR.", companyId);
            return 1L;
        }

        log.trace("For company id={} found {} exist TCR.", companyId, existTCR.size());
        long maxN = 0;
        for (TradingClearingRegistry tcr : existTCR) {
            Long codeN = parseCodeSeqId(tcr.getCode());

            // Codes that parseCodeSeqId cannot read are skipped rather than failing the creation.
            if (codeN != null && maxN < codeN) {
                maxN = codeN;
            }
        }

        return ++maxN;
    }

    /**
     * Извлекает значение порядкового номера из кода ТКР
     *
     * @param code код ТКР
     * @return N (последние 5 символов кода), либо null, если их не удалось разобрать
     */
    protected Long parseCodeSeqId(String code) {
        // Null or whitespace-only codes yield null, which the caller ignores.
        if (code == null || code.isBlank()) return null;

        try {
            String toParse = code.trim();
            // Only the last five characters are parsed. Example: a code ending in "00042" gives
            // 42. A code of five characters or fewer is parsed whole.
            if (toParse.length() > 5) {
                toParse = toParse.substring(toParse.length() - 5);
            }
            Long codeN = Long.parseLong(toParse);
            return codeN;
        } catch (NumberFormatException nan) {
            log.warn("Can not parse number from TCR code \"{}\": {}", code, nan.getMessage());
            return null;
        }
    }

    /**
     * @param companyClearingCode Внутренний код компании
     * @param registryPurpose     назначение реестра
     * @param tradingRegistryType Тип торгово-клирингового регистра
     * @return XXXX + "C" + тип регистра + "T" + YYYYY
     */
    protected String makeCode(String companyClearingCode, TradingClearingRegistryPurpose registryPurpose, String tradingRegistryType, Long id) {
        // Layout: four company characters, the letter C, the type key, the letter T, then five
        // sequence digits. The clearing code must be non-null, since length() is called on it.
        String code = companyClearingCode;

        // Longer clearing codes keep their last four characters. Example: "123456" becomes "3456".
        if (code.length() > 4)
            code = code.substring(code.length() - 4);

        // Left-pads to four with spaces, then turns every space into '0'. Example: "987" becomes
        // "0987". Spaces inside the code also become zeros.
        code = "%4s".formatted(code).replace(' ', '0');

        code += "C";

        String trType = tradingRegistryType + "T";
        code += trType;

        // The sequence is zero-padded to five digits, e.g. 42 becomes "00042". A value above five
        // digits keeps only its last five, so 100000 becomes "00000".
        String sId = "%5s".formatted(id).replace(' ', '0');
        if (sId.length() > 5) {
            sId = sId.substring(sId.length() - 5);
        }
        code += sId;

        return code;
    }

    /**
     * Изменение регистра торгово-клиринговых счетов
     */
    public RequestInfoUpdate tradingClearingRegistryUpdate(BaseRequest<TradingClearingRegistryUpdateRequest> userRequest) {
        // Only status and depo account can change. The money account must match the stored one,
        // and a depo account can be set only while the registry has none.
        log.debug("TradingClearingRegistryUpdateRequest received");

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null)
            return requestInfoUpdate;

        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, this.tradingClearingRegistryUpdateRequestValidator);
        if (requestInfoUpdate != null)
            return requestInfoUpdate;

        TradingClearingRegistryUpdateRequest req = userRequest.getRequestPayload();

        // The record is fetched by id right after validation, and its fields are used directly.
        TradingClearingRegistry tradingClearingRegistry = tradingClearingRegistryImdg.getSingleObjectByID(req.getId());

        // Any non-null money account id that differs from the stored one is rejected with the
        // field name and value.
        if (req.getMoneyAccountId() != null && !req.getMoneyAccountId().equals(tradingClearingRegistry.getMoneyAccountId())) {
            return requestHelper.makeErrorResponse(userRequest, AccountError.WrongFieldValue, "MoneyAccountId", req.getMoneyAccountId());
        }

        // A depo account id is rejected only when the registry already has a different one.
        // Filling an empty depo slot is allowed.
        if (tradingClearingRegistry.getDepoAccountId() != null && req.getDepoAccountId() != null && !req.getDepoAccountId().equals(tradingClearingRegistry.getDepoAccountId())) {
            return requestHelper.makeErrorResponse(userRequest, AccountError.WrongFieldValue, "DepoAccountId", req.getDepoAccountId());
        }

        // && binds tighter than ||, so an update runs when the status differs or the depo id
        // differs. Example: the same status and no depo id goes to "Nothing to update", with no
        // write and no gateway message.
        if (req.getStatus() != null && !Objects.equals(req.getStatus(), tradingClearingRegistry.getStatus()) || req.getDepoAccountId() != null && !req.getDepoAccountId().equals(tradingClearingRegistry.getDepoAccountId())) {
            Instant now = Instant.now();

            tradingClearingRegistry.setUpdated(now);
            if (req.getStatus() != null)
                tradingClearingRegistry.setStatus(req.getStatus());
            if (req.getDepoAccountId() != null)
                tradingClearingRegistry.setDepoAccountId(req.getDepoAccountId());

            tradingClearingRegistryImdg.update(tradingClearingRegistry);

            // After a real change the gateway gets a fresh Tkr. The report and clearing queues are
            // not notified on update.
            Optional<Tkr> tkr = createRequestToGateway(tradingClearingRegistry);
            if (tkr.isPresent()) {
                SendTkrRequest sendTkrRequest = new SendTkrRequest();
                sendTkrRequest.getTkrs().add(tkr.get());

                kafkaSender.sendRequestToQueue("accounts-to-gateway", sendTkrRequest);
            }

            log.debug("Update TCR.id={}.", tradingClearingRegistry.getId());
        } else {
            log.debug("Nothing to update TCR.id={}.", tradingClearingRegistry.getId());
        }

        log.debug("successfully processed, id {}", tradingClearingRegistry.getId());
        return null;
    }

    public RequestInfoUpdate tradingClearingRegistryBlock(BaseRequest<CommonIdRequest> userRequest) {
        log.debug("TradingClearingRegistryBlockRequest received");

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null)
            return requestInfoUpdate;

        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, this.tradingClearingRegistryBlockRequestValidator);
        if (requestInfoUpdate != null)
            return requestInfoUpdate;

        CommonIdRequest req = userRequest.getRequestPayload();

        // Blocking ignores the current status and always writes Blocked with a new updated time.
        TradingClearingRegistry tradingClearingRegistry = tradingClearingRegistryImdg.getSingleObjectByID(req.getId());

        tradingClearingRegistry.setStatus(ServiceStatus.Blocked.getKey());
        tradingClearingRegistry.setUpdated(Instant.now());

        // Only the Imdg record changes here. No Tkr or notification is sent.
        tradingClearingRegistryImdg.update(tradingClearingRegistry);

        log.debug("successfully processed, id {}", tradingClearingRegistry.getId());
        return null;
    }

    /**
     * Gateway-originated check: there is no role check or validator. Each listed Tkr code is
     * looked up, and every registry found is sent as a separate single-Tkr message.
     */
    public RequestInfoUpdate tradingClearingRegistryCheck(BaseRequest<TkrAccountsGatewayRequest> gatewayRequest) {
        TkrAccountsGatewayRequest req = gatewayRequest.getRequestPayload();

        log.debug("TradingClearingRegistryCheckRequest received with requestId : {}", req.getRequestId());

        for (TkrAccount accountForCheck : req.getAccounts()) {
            log.debug("Checking TKR with code: {}", accountForCheck.getTkrCode());
            // A code with no registry gives null, and createRequestToGateway then returns empty,
            // so that code is skipped silently.
            TradingClearingRegistry tradingClearingRegistry = tradingClearingRegistryImdg.getSingleObjectByFieldValues(Map.of("code", accountForCheck.getTkrCode()));

            Optional<Tkr> tkr = createRequestToGateway(tradingClearingRegistry);
            if (tkr.isPresent()) {
                SendTkrRequest sendTkrRequest = new SendTkrRequest();
                sendTkrRequest.getTkrs().add(tkr.get());

                kafkaSender.sendRequestToQueue("accounts-to-gateway", sendTkrRequest);
            }
        }

        return null;
    }

    /**
     * Bound to the makeFiles_MTCR task topic through setConsumer. It batches every registry into
     * one message, which is sent even when the map is empty or no Tkr could be built.
     */
    public RequestInfoUpdate sendAllTkrToGateway(BaseRequest<?> gatewayRequest) {
        Collection<TradingClearingRegistry> tkrs = tradingClearingRegistryImdg.getAllValues();

        SendTkrRequest sendTkrRequest = new SendTkrRequest();

        for (TradingClearingRegistry tkr : tkrs) {
            log.debug("Create TKR request with id: {}", tkr.getId());

            Optional<Tkr> tkrRequest = createRequestToGateway(tkr);
            // Registries without a buildable Tkr, e.g. no UUID company symbol, are left out of the
            // batch.
            tkrRequest.ifPresent(value -> sendTkrRequest.getTkrs().add(value));
        }

        kafkaSender.sendRequestToQueue("accounts-to-gateway", sendTkrRequest);

        return null;
    }

    /**
     * Формирование ткр для гейтвея
     */
    private Optional<Tkr> createRequestToGateway(TradingClearingRegistry tradingClearingRegistry) {
        // Builds the gateway view of one registry. It returns empty for a null registry or when
        // the company has no UUID symbol. Otherwise it fills identifiers, the active flag, the
        // account type label, an optional depo symbol and the money accounts: the main one first,
        // then the linked list entries.
        if (tradingClearingRegistry != null) {
            Tkr tkr = new Tkr();
            log.debug("Found TKR with id: {} and code: {}", tradingClearingRegistry.getId(), tradingClearingRegistry.getCode());

            Company company = companyImdg.getSingleObjectByID(tradingClearingRegistry.getCompanyId());

            //получение представления компании для гейтвея
            CompanySymbols companySymbols = companySymbolsImdg.getSingleObjectByFieldValues(Map.of("companySymbol", CompanySymbol.UUID.getKey(), "companyId", company.getId()));
            if (companySymbols == null) {
                log.warn("CompanySymbols is null, searched by company.id: {}, skip this tkr", company.getId());
                return Optional.empty();
            }
            //Проверка на наличие кода клиента
            ClientCode clientCode = clientCodeImdg.getFirstObjectByFieldValues(Map.of("tradingClearingRegistryId", tradingClearingRegistry.getId()));

            String accountType;
            tkr.setCompanyId(companySymbols.getCompanySymbolValue());
            tkr.setTradingCode(Long.valueOf(company.getTradingCode()));
            tkr.setTkrCode(tradingClearingRegistry.getCode());
            tkr.setTkrType(tradingClearingRegistry.getTradingClearingRegistryPurpose());
            // The active flag is true only when the registry status matches Status.Active by key.
            tkr.setActive(Status.Active.equalsByKey(tradingClearingRegistry.getStatus()));
            // The account type label follows one rule: a linked client code sets the client code
            // and the third label. Without one, Client_B registries get the first label and all
            // others the second.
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


            if (tradingClearingRegistry.getDepoAccountId() != null) {
                AccountSymbols depoAccountSymbol = accountSymbolsImdg.getFirstObjectByFieldValues(Map.of("accountId", tradingClearingRegistry.getDepoAccountId()));
                // A depo account without an AccountSymbols entry leaves the Tkr depo field unset
                // rather than skipping the Tkr.
                if (depoAccountSymbol != null) {
                    tkr.setDepoAccount(depoAccountSymbol.getAccountSymbolValue());
                }
            }

            if (tradingClearingRegistry.getMoneyAccountId() != null) {
                Account moneyAccount = accountImdg.getSingleObjectByID(tradingClearingRegistry.getMoneyAccountId());

                //заполняем списки корсчетов
                MoneyAccountMsgResponse moneyAccountMsg = new MoneyAccountMsgResponse();
                moneyAccountMsg.setAccount(moneyAccount.getAccount());
                // An empty or missing currency is sent as "RUB".
                moneyAccountMsg.setCurrCode(StringUtils.hasText(moneyAccount.getCurrency()) ? moneyAccount.getCurrency() : "RUB");

                getEksAccount(moneyAccount).ifPresent(moneyAccountMsg::setEksAccount);

                moneyAccountMsg.setActive(Status.Active.equalsByKey(moneyAccount.getStatus()));
                tkr.getMoneyAccounts().add(moneyAccountMsg);
            }

            // Extra money accounts linked through TradingClearingRegistryList get the same shape
            // as the main one: account, Eks account, currency and active flag.
            Collection<TradingClearingRegistryList> tradingClearingRegistries =
                    tradingClearingRegistryListImdg.getCollectionObjectsByFieldValues(Map.of("tradingClearingRegistryId", tradingClearingRegistry.getId()));
            for (TradingClearingRegistryList tkrList : tradingClearingRegistries) {
                Account additionalAcc = accountImdg.getSingleObjectByID(tkrList.getAccountId());

                MoneyAccountMsgResponse moneyAccountMsg = new MoneyAccountMsgResponse();
                moneyAccountMsg.setAccount(additionalAcc.getAccount());
                getEksAccount(additionalAcc).ifPresent(moneyAccountMsg::setEksAccount);
                moneyAccountMsg.setCurrCode(StringUtils.hasText(additionalAcc.getCurrency()) ? additionalAcc.getCurrency() : "RUB");
                moneyAccountMsg.setActive(Status.Active.equalsByKey(additionalAcc.getStatus()));
                tkr.getMoneyAccounts().add(moneyAccountMsg);
            }

            return Optional.of(tkr);
        }
        return Optional.empty();
    }

    /**
     * Only Info-type accounts get an Eks account: the first Anlt-type account in the same
     * currency, with the RUB key as the default currency. Any other account type, or no matching
     * Anlt account, gives empty.
     */
    private Optional<String> getEksAccount(Account account) {
        if (AccountType.Info.equalsByKey(account.getAccountType())) {
            String currency = StringUtils.hasText(account.getCurrency()) ? account.getCurrency() : CurrencyCode.RUB.getKey();
            Account anltAcc = accountImdg.getFirstObjectByFieldValues(Map.of("currency", currency, "accountType", AccountType.Anlt.getKey()));

            if (anltAcc != null)
                return Optional.of(anltAcc.getAccount());
        }

        return Optional.empty();
    }

    protected void sendNotificationToCompanySvc(TradingClearingRegistry tradingClearingRegistry) {
        ClientCodeNewRequest request = new ClientCodeNewRequest();
        request.setTradingClearingRegistryId(tradingClearingRegistry.getId());
        request.setCompanyId(tradingClearingRegistry.getCompanyId());
        request.setCode(tradingClearingRegistry.getCode());
        request.setMoneyAccountId(tradingClearingRegistry.getMoneyAccountId());
        request.setDepoAccountId(tradingClearingRegistry.getDepoAccountId());

        log.debug("Send message to kafka \"{}\": {}", "client-code-new-from-api-um-company", LogFormatter.toStringWrapper(request));
        kafkaSender.sendRequestToQueue("client-code-new-from-api-um-company", request);
    }

    /**
     * Tells the clearing side which company got which new registry id, on the "registry-new"
     * topic. Both creation paths call it after the insert.
     */
    protected void sendNotificationToClearingSvc(TradingClearingRegistry tradingClearingRegistry) {
        CreateRegistryRequest request = new CreateRegistryRequest();
        request.setCompanyId(tradingClearingRegistry.getCompanyId());
        request.setTradingClearingRegistryId(tradingClearingRegistry.getId());

        log.debug("Send message to kafka \"{}\": {}", "registry-new", LogFormatter.toStringWrapper(request));
        kafkaSender.sendRequestToQueue("registry-new", request);
    }

    protected void sendNotificationToReportSvc(TradingClearingRegistry tradingClearingRegistry) {
        NotificationRequest request = new NotificationRequest();
        // The notification names the new registry (015_reports' NTCR reads it by id).
        request.setConsumerId(tradingClearingRegistry.getId());

        log.debug("Send message to kafka \"{}\": {}", "create-notification-ntcr", LogFormatter.toStringWrapper(request));
        // Sent after the insert in both creation paths, carrying only the registry id as consumer
        // id.
        kafkaSender.sendRequestToQueue("create-notification-ntcr", request);
    }

}
