/*
 * Handles client-code requests that arrive from Kafka: create, update and delete (which only marks
 * the record blocked). Each handler checks the caller's role, runs a field validator, then
 * cross-checks against the trading-clearing registry map before touching the ClientCode map. When
 * a client code names a money account but no matching Client_B registry entry exists, the handler
 * first creates one synchronously through TradingClearingRegistryService, so the later lookup can
 * stamp its id on the code. Blocking a code that carries a money account and registry id also
 * sends a blocking update for that registry entry to Kafka before the code itself is stored as
 * blocked.
 */
package ru.tordenor.clearing.account.service;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Function;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.ClientCode;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.TkrAccount;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.MoneyAccountMsgRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.MoneyAccountMsgResponse;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.Tkr;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryListNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryUpdateRequest;
import ru.tordenor.clearing.platform.messaging.serialization.LogFormatter;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.TradingClearingRegistryType;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.log.ExceptionUtils;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Spring service that is also a queue consumer; handlers return a RequestInfoUpdate, where null
 * means the request passed every check and was applied, and any non-null value is an early reply
 * that stops further processing.
 */
@Service
public class ClientCodeService extends QueueConsumer implements InitializingBean {

    /**
     * Built from getClass() rather than a class literal, so a subclass logs under its own class
     * name.
     */
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * The same producer is handed to the QueueConsumer superclass and is also used directly by
     * sendMessage for the registry blocking message.
     */
    private final Producer<String, Object> kafkaProducer;
    /**
     * Supplies fresh ids for the internal requests this service builds (registry create,
     * registry-list create, registry block).
     */
    private final ImdgId idGenerator;
    private final ImdgProvider imdgProvider;

    /**
     * IMDG maps are looked up once, by fixed map name, in the constructor and reused by every
     * handler; clientCodeMap holds the records this service creates and changes.
     */
    private final Imdg<ClientCode> clientCodeMap;
    private final Imdg<TradingClearingRegistry> tradingClearingRegistryMap;
    private final Imdg<CompanySymbols> companySymbolsImdg;
    private final Imdg<Account> accountImdg;

    /**
     * Each validator maps a request payload to an IValidator;
     * ValidationHelper.validateTillFirstError runs it and returns a reply for the first failing
     * check only.
     */
    private final Function<ClientCodeNewRequest, IValidator> clientCodeNewRequestValidator;
    private final Function<ClientCodeUpdateRequest, IValidator> clientCodeUpdateRequestValidator;
    private final Function<CommonDeleteRequest, IValidator> clientCodeDeleteRequestValidator;
    private final Function<TkrAccount, IValidator> tkrAccountsGatewayValidator;

    private final ValidationHelper validationHelper;
    private final UserRoleVerification userRoleVerification;
    private final IMessageResolver messageResolver;
    private final RequestHelper requestHelper;
    /**
     * Called directly, in the same thread, to create a missing registry entry; its reply is passed
     * back to the original caller unchanged.
     */
    protected TradingClearingRegistryService tradingClearingRegistryService;
    
    /**
     * Used to fetch TradingClearingRegistryListService from the application context at the moment
     * a client code must also be added to a registry list.
     */
    protected ConfigurableApplicationContext context;

    private final KafkaSender kafkaSender;

    @Autowired
    public ClientCodeService(
        Consumer<String, Object> kafkaQueue,
        Producer<String, Object> kafkaProducer,
        KafkaSender kafkaSender,
        ImdgProvider imdgProvider,
        ValidationHelper validationHelper,
        IMessageResolver messageResolver,
        RequestHelper requestHelper,
        TradingClearingRegistryService tradingClearingRegistryService,
        ConfigurableApplicationContext context,
        UserRoleVerification userRoleVerification,
        @Qualifier("clientCodeNewRequestValidator") Function<ClientCodeNewRequest, IValidator> clientCodeNewRequestValidator,
        @Qualifier("clientCodeUpdateRequestValidator") Function<ClientCodeUpdateRequest, IValidator> clientCodeUpdateRequestValidator,
        @Qualifier("clientCodeDeleteRequestValidator") Function<CommonDeleteRequest, IValidator> clientCodeDeleteRequestValidator,
        @Qualifier("tkrAccountsGatewayValidator") Function<TkrAccount, IValidator> tkrAccountsGatewayValidator
    ) {
        // The consumer and producer go to QueueConsumer, which owns the polling side; the handler
        // table it reads is filled later in afterPropertiesSet.
        super(kafkaQueue, kafkaProducer);
        this.kafkaProducer = kafkaProducer;
        this.kafkaSender = kafkaSender;

        this.imdgProvider = imdgProvider;
        this.idGenerator = imdgProvider.getImdgIdGenerator();
        // The map names are string keys into the IMDG; a mismatch here would give an empty or
        // different map, not a compile error.
        clientCodeMap = imdgProvider.getImdg("Map_ClientCode", ClientCode.class);
        tradingClearingRegistryMap = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        companySymbolsImdg = imdgProvider.getImdg("Map_CompanySymbols", CompanySymbols.class);
        accountImdg = imdgProvider.getImdg("Map_Account", Account.class);

        this.clientCodeNewRequestValidator = clientCodeNewRequestValidator;
        this.clientCodeUpdateRequestValidator = clientCodeUpdateRequestValidator;
        this.clientCodeDeleteRequestValidator = clientCodeDeleteRequestValidator;
        this.tkrAccountsGatewayValidator = tkrAccountsGatewayValidator;

        this.validationHelper = validationHelper;
        this.requestHelper = requestHelper;
        this.messageResolver = messageResolver;
        this.userRoleVerification = userRoleVerification;
        this.tradingClearingRegistryService = tradingClearingRegistryService;
        this.context = context;
    }

    /**
     * Runs once after construction; the IMDG must be reachable before any handler may run, since
     * every handler reads or writes the maps.
     */
    @Override
    public void afterPropertiesSet() {
        // Blocks until the IMDG reports it is available.
        imdgProvider.waitAvailable();
        // Binds the request type, the handler method and the Kafka destination name into the
        // shared callbacks table; only these three destinations are registered here.
        callback(ClientCodeNewRequest.class).setFunction(this::clientCodeNewFromApiUmCompany).forDestination("client-code-new-from-api-um-company", callbacks::put);
        callback(ClientCodeUpdateRequest.class).setFunction(this::clientCodeUpdate).forDestination("client-code-update", callbacks::put);
        callback(CommonDeleteRequest.class).setFunction(this::clientCodeDelete).forDestination("client-code-delete", callbacks::put);
        // Called last, so by then the IMDG is available and all three handlers are already in
        // callbacks.
        init();
    }

    /**
     * Extra rule for requests without a money account: companyId becomes mandatory and at least
     * one registry entry of any type must exist for that company. For example moneyAccountId=null
     * and companyId=7 with no registry row whose companyId is 7 gives a
     * TradingClearingRegistryNotFound reply carrying 7. When a money account is given, no check is
     * made here and null is returned.
     */
    RequestInfoUpdate crossValidate(
        BaseRequest<?> userRequest,
        Long moneyAccountId, Long depoAccountId, Long companyId
    ) {
        if (moneyAccountId == null) {
            EnumMessage error = null;
            if ( companyId == null ) {
                error = new EnumMessage(AccountError.RequiredFieldEmpty, new Object[] {"companyId"});
            } else {
                // Matches on companyId only, so any registry type counts, unlike
                // selectTradingClearingRegistry which also demands the Client_B type.
                TradingClearingRegistry tcr = tradingClearingRegistryMap.getFirstObjectByFieldValues(Map.of("companyId", companyId));
                if ( tcr == null ) {
                    error = new EnumMessage(AccountError.TradingClearingRegistryNotFound, new Object[] {companyId});
                }
            }
            if ( error != null ) {
                return requestHelper.makeErrorResponse(userRequest, error);
            }
        }
        return null;
    }

    /**
     * Handler for the "client-code-new-from-api-um-company" destination; passes fromTCRList=false
     * so a non-empty currency list is also registered in a registry list.
     */
    protected RequestInfoUpdate clientCodeNewFromApiUmCompany(BaseRequest<ClientCodeNewRequest> userRequest) {
        return clientCodeNewFromApiUmCompany0(userRequest, false);
    }

    /**
     * Create pipeline: role check, field validation, cross-validation, creation of a missing
     * registry entry, optional registry-list registration, then insertion. Any step that returns a
     * reply ends the call before anything is inserted, except that a registry entry created in an
     * earlier step stays created if the list step fails.
     */
    protected RequestInfoUpdate clientCodeNew0(BaseRequest<ClientCodeNewRequest> userRequest, boolean fromTCRList) {
        log.debug("ClientCodeNewRequest received {}", userRequest.getId());

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, clientCodeNewRequestValidator);
        if ( requestInfoUpdate != null)
            return requestInfoUpdate;

        ClientCodeNewRequest req = userRequest.getRequestPayload();
        requestInfoUpdate = crossValidate(userRequest,
            req.getMoneyAccountId(), req.getDepoAccountId(), req.getCompanyId() );
        if ( requestInfoUpdate != null )
            return requestInfoUpdate;
        // Computed before any insertion, so buildClientCode below can find the registry entry
        // created here and store its id on each new code.
        boolean doCreateTCR = checkNeedCreateTCR(req.getCompanyId(), req.getMoneyAccountId(), req.getDepoAccountId());
        if ( doCreateTCR ) {
            try {
                // Passes null as the client-code id because the code does not exist yet; the value
                // is only used in the log line.
                requestInfoUpdate = createAndWaitTCR(userRequest.getId(), null
                    , req.getCompanyId(), req.getMoneyAccountId(), req.getDepoAccountId());
                if ( requestInfoUpdate != null ) {
                    return requestInfoUpdate;
                }
            } catch (Exception e) {
                log.error("Can not wait creation of TCR. request id={};CompanyId={}, MoneyAccountId={}, DepoAccountId={}; {}",
                    userRequest.getId(), req.getCompanyId(), req.getMoneyAccountId(), req.getDepoAccountId(),
                    e.toString());
                return makeErrorResponse(userRequest, AccountError.GeneralError, "Can not create TCR: " + e.getMessage());
            }
        }
        // A null or empty currency list falls through to the single-record branch, so at least one
        // ClientCode is always inserted once validation passes.
        if ( req.getCurrencyAccountList() != null && ! req.getCurrencyAccountList().isEmpty() ) {
            // Skipped when fromTCRList is true, and when there is no money account, since the
            // registry lookup needs one.
            if ( ! fromTCRList && req.getMoneyAccountId() != null ) {
            	// Включение клиентского кода также в список клиентских кодов
            	TradingClearingRegistry tcr = selectTradingClearingRegistry(req.getCompanyId(), req.getMoneyAccountId(), req.getDepoAccountId());
            	TradingClearingRegistryListNewRequest tcrListNewR = new TradingClearingRegistryListNewRequest();
            	// If no Client_B entry is found the list request is sent with a null registry id,
            	// and the list service's reply decides what happens.
            	tcrListNewR.setTradingClearingRegistryId(tcr == null ? null : tcr.getId());
            	tcrListNewR.setCurrencyAccountList(req.getCurrencyAccountList());
            	tcrListNewR.setStatus(req.getStatus());

            	// The list service is looked up on each use rather than held as a field.
            	TradingClearingRegistryListService tradingClearingRegistryListService = context.getBean(TradingClearingRegistryListService.class);
            	try {
                	BaseRequest<TradingClearingRegistryListNewRequest>
                    request2 = new BaseRequest<>();
            		// The nested request gets its own generated id, not the id of the incoming
            		// request.
            		request2.setId(idGenerator.nextId());
            		request2.setActionType(ActionType.NEW);
            		request2.setRequestPayload(tcrListNewR);

					// The list service is called with true as its second argument; a non-null
					// reply from it aborts this request before any client code is inserted.
					requestInfoUpdate = tradingClearingRegistryListService.tradingClearingRegistryListNew0(request2, true);
		            if ( requestInfoUpdate != null ) {
		                return requestInfoUpdate;
		            }
				} catch (Exception e) {
	                log.error( "Can not wait creation of tradingClearingRegistryList. request id={}; {}",
                        userRequest.getId(), ExceptionUtils.getStackTrace(e) );
	                return makeErrorResponse(userRequest, AccountError.GeneralError, "Can not create TCR: " + e.getMessage());
				}
            }
            List<Long> newClientCodeIds = new ArrayList<>();
            // One ClientCode per currency account, all sharing code, company, accounts and status.
            // For example a list of [10, 11] inserts two records that differ only in
            // currencyAccountId (10 and 11); their ids, read after insert, are collected for the
            // debug log.
            for (Long currencyAccountId : req.getCurrencyAccountList()) {
                // buildClientCode is rebuilt each time, so the registry lookup runs once per
                // currency account.
                ClientCode newClientCode = buildClientCode(req);
                newClientCode.setCurrencyAccountId(currencyAccountId);
                clientCodeMap.insert(newClientCode);
                newClientCodeIds.add(newClientCode.getId());
                log.trace("ClientCode.id={} for currencyAccountId={} created", newClientCode.getId(), currencyAccountId);
            }
            log.debug("successfully processed, new clientCode id {}", newClientCodeIds);
        }
        else {
            // Without a currency list the code is stored with no currencyAccountId.
            ClientCode newClientCode = buildClientCode(req);
            clientCodeMap.insert(newClientCode);
            log.debug("successfully processed, new clientCode id {}", newClientCode.getId());
        }
        return null;
    }

    /**
     * Same pipeline as clientCodeNew0 and reached from the UM_COMPANY destination; it differs in
     * the text of the registry-creation error and in not copying the request status into the
     * registry-list request.
     */
    protected RequestInfoUpdate clientCodeNewFromApiUmCompany0(BaseRequest<ClientCodeNewRequest> userRequest,
        boolean fromTCRList) {
        log.debug("ClientCodeNewRequest (UM_COMPANY) received {}", userRequest.getId());

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, clientCodeNewRequestValidator);
        if ( requestInfoUpdate != null)
            return requestInfoUpdate;

        ClientCodeNewRequest req = userRequest.getRequestPayload();
        requestInfoUpdate = crossValidate(userRequest,
            req.getMoneyAccountId(), req.getDepoAccountId(), req.getCompanyId() );
        if ( requestInfoUpdate != null )
            return requestInfoUpdate;
        boolean doCreateTCR = checkNeedCreateTCR(req.getCompanyId(), req.getMoneyAccountId(), req.getDepoAccountId());
        // Same ordering as in clientCodeNew0: the registry entry must exist before buildClientCode
        // looks it up.
        if ( doCreateTCR ) {
            try {
                requestInfoUpdate = createAndWaitTCR(userRequest.getId(), null
                    , req.getCompanyId(), req.getMoneyAccountId(), req.getDepoAccountId());
                if ( requestInfoUpdate != null ) {
                    return requestInfoUpdate;
                }
            } catch (Exception e) {
                log.error("Can not wait creation of TCR. request id={};CompanyId={}, MoneyAccountId={}, DepoAccountId={}; {}",
                    userRequest.getId(), req.getCompanyId(), req.getMoneyAccountId(), req.getDepoAccountId(),
                    e.toString());
                return makeErrorResponse(userRequest, AccountError.GeneralError, "Can not create TCR at this moment" + e.getMessage());
            }
        }
        if ( req.getCurrencyAccountList() != null && ! req.getCurrencyAccountList().isEmpty() ) {
            // Unlike clientCodeNew0, the list request carries no status.
            if ( ! fromTCRList && req.getMoneyAccountId() != null ) {
                // Включение клиентского кода также в список клиентских кодов
                TradingClearingRegistry tcr = selectTradingClearingRegistry(req.getCompanyId(), req.getMoneyAccountId(), req.getDepoAccountId());
                TradingClearingRegistryListNewRequest tcrListUpdateR = new TradingClearingRegistryListNewRequest();
                tcrListUpdateR.setTradingClearingRegistryId(tcr == null ? null : tcr.getId());
                tcrListUpdateR.setCurrencyAccountList(req.getCurrencyAccountList());

                TradingClearingRegistryListService tradingClearingRegistryListService = context.getBean(TradingClearingRegistryListService.class);
                try {
                    BaseRequest<TradingClearingRegistryListNewRequest>
                    request2 = new BaseRequest<>();
                    // A freshly generated id keeps the nested list request distinct from the
                    // incoming request.
                    request2.setId(idGenerator.nextId());
                    request2.setActionType(ActionType.NEW);
                    request2.setRequestPayload(tcrListUpdateR);

                    // Second argument true, as in clientCodeNew0; any reply aborts before client
                    // codes are inserted.
                    requestInfoUpdate = tradingClearingRegistryListService.tradingClearingRegistryListNew0(request2, true);
                    if ( requestInfoUpdate != null ) {
                        return requestInfoUpdate;
                    }
                } catch (Exception e) {
                    log.error( "Can not wait creation of tradingClearingRegistryList. request id={}; {}",
                        userRequest.getId(), ExceptionUtils.getStackTrace(e) );
                    return makeErrorResponse(userRequest, AccountError.GeneralError, "Can not create TCR: " + e.getMessage());
                }
            }
            List<Long> newClientCodeIds = new ArrayList<>();
            // Inserts one record per currency account; see clientCodeNew0 for a worked example.
            for (Long currencyAccountId : req.getCurrencyAccountList()) {
                ClientCode newClientCode = buildClientCode(req);
                newClientCode.setCurrencyAccountId(currencyAccountId);
                clientCodeMap.insert(newClientCode);
                newClientCodeIds.add(newClientCode.getId());
                log.trace("ClientCode.id={} for currencyAccountId={} created", newClientCode.getId(), currencyAccountId);
            }
            log.debug("successfully processed, new clientCode id {}", newClientCodeIds);
        }
        else {
            ClientCode newClientCode = buildClientCode(req);
            clientCodeMap.insert(newClientCode);
            log.debug("successfully processed, new clientCode id {}", newClientCode.getId());
        }
        return null;
    }

    /**
     * Update pipeline: role check, validation, cross-validation, load by id, create a missing
     * registry entry, then overwrite the stored record and write it back. The record must already
     * exist; otherwise RecordNotFound is returned with the requested id.
     */
    protected RequestInfoUpdate clientCodeUpdate(BaseRequest<ClientCodeUpdateRequest> userRequest) {

        // Payload is read before the role check, but nothing from it is used until the checks
        // pass.
        ClientCodeUpdateRequest req = userRequest.getRequestPayload();
    	RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, clientCodeUpdateRequestValidator);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        requestInfoUpdate = crossValidate(userRequest,
            req.getMoneyAccountId(), req.getDepoAccountId(), req.getCompanyId() );
        if ( requestInfoUpdate != null )
            return requestInfoUpdate;

        log.debug("ClientCodeUpdateRequest received, id={}", req.getId());
        // Looked up by the payload id, which identifies the client code being changed, not the
        // request.
        ClientCode clientCode = clientCodeMap.getSingleObjectByID(req.getId());
        if ( clientCode == null ) {
            return makeErrorResponse(userRequest, AccountError.RecordNotFound, req.getId());
        }


        boolean doCreateTCR = checkNeedCreateTCR(req.getCompanyId(), req.getMoneyAccountId(), req.getDepoAccountId());
        if ( doCreateTCR ) {
            try {
                // The existing code's id is passed only for the log line; the new registry entry
                // is not linked to it here but through the lookup in updateClientCode.
                requestInfoUpdate = createAndWaitTCR(userRequest.getId(), clientCode.getId()
                    , req.getCompanyId(), req.getMoneyAccountId(), req.getDepoAccountId());
                if ( requestInfoUpdate != null ) {
                    return requestInfoUpdate;
                }
            } catch (Exception e) {
                log.error("Can not wait creation of TCR. request id={};CompanyId={}, MoneyAccountId={}, DepoAccountId={}; {}",
                        userRequest.getId(), req.getCompanyId(), req.getMoneyAccountId(), req.getDepoAccountId(),
                    e.toString());
                return makeErrorResponse(userRequest, AccountError.GeneralError, "Can not create TCR: " + e.getMessage());
            }
        }
        // Mutates the loaded object in place; nothing is persisted until the update call on the
        // next line.
        updateClientCode(clientCode, req);
        clientCodeMap.update(clientCode);
        log.debug("successfully processed update, id {}", clientCode.getId());
        return null;
    }

    /**
     * Shortcut that forwards the AccountError and its message arguments to RequestHelper, which
     * builds the error reply.
     */
    private RequestInfoUpdate makeErrorResponse(
        BaseRequest<?> req, AccountError err, Object... arg) {
        return requestHelper.makeErrorResponse(req, err, arg);
    }

    /**
     * Delete is a soft delete: the record stays in the map with status Blocked and a fresh updated
     * time.
     */
    protected RequestInfoUpdate clientCodeDelete(BaseRequest<CommonDeleteRequest> userRequest) {
        log.debug("CommonDeleteRequest received id = {}", userRequest.getId());
        CommonDeleteRequest req = userRequest.getRequestPayload();

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, clientCodeDeleteRequestValidator);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        ClientCode clientCode = clientCodeMap.getSingleObjectByID(req.getId());
        // The registry entry is blocked only when the code has both a money account and a registry
        // id.
        if ( clientCode.getMoneyAccountId() != null && clientCode.getTradingClearingRegistryId() != null ) {
            log.debug("Blocking clientCode.id = {}: send message to account-service", clientCode.getId());
            // Runs before the code is blocked; if sending fails the exception escapes and the code
            // keeps its previous status.
            sendBlockTCR(clientCode.getTradingClearingRegistryId(), clientCode.getMoneyAccountId());
        }
        log.debug("Blocking clientCode.id={}", clientCode.getId());
        clientCode.setUpdated(Instant.now());
        clientCode.setStatus(WorkflowStatus.Blocked.getKey());
        clientCodeMap.update(clientCode);

        return null;
    }

    /**
     * Finds the Client_B registry entry for a company and money account. depoAccountId joins the
     * query only when not null, so a null depo account matches an entry with any depo account. For
     * example companyId=7, moneyAccountId=42, depoAccountId=null queries on three fields and
     * returns the first match.
     */
    protected TradingClearingRegistry selectTradingClearingRegistry(Long companyId, Long moneyAccountId, Long depoAccountId) {
        Map<String, Comparable<?>> query = new HashMap<>();
        query.put("companyId", companyId);
        query.put("moneyAccountId", moneyAccountId);
        // Only Client_B entries are ever selected, matching the type createAndWaitTCR creates.
        query.put("tradingClearingRegistryType", TradingClearingRegistryType.Client_B.getKey());
        if ( depoAccountId != null ) {
            query.put("depoAccountId", depoAccountId);
        }
        TradingClearingRegistry result = tradingClearingRegistryMap.getFirstObjectByFieldValues(query);
        // Logs "not found" when nothing matched; on a hit the word is empty.
        log.trace("TradingClearingRegistry by: {}; {} found", query, result == null ? "not" : "");
        return result;
    }

    /**
     * True only when a money account is given and no matching Client_B entry exists; without a
     * money account a registry entry is never created.
     */
    private boolean checkNeedCreateTCR(Long companyId, Long moneyAccountId, Long depoAccountId) {
        if ( moneyAccountId == null ) {
            return false;
        }
        TradingClearingRegistry result = selectTradingClearingRegistry(companyId, moneyAccountId, depoAccountId);
        if ( result == null ) {
            return true;
        }
        return false;
    }

    /**
     * Despite the name, nothing waits on a queue: the registry service is called directly and its
     * reply is returned as is. A null reply means creation succeeded and the caller continues; any
     * other reply is returned by the caller as its own result.
     */
    protected RequestInfoUpdate createAndWaitTCR(Long reqId, Long clientCode
        , Long companyId, Long moneyAccountId, Long depoAccountId) {
        log.debug("For request {}, clientCode={} need create TCR: companyId={}, moneyAccountId={}, depoAccountId={}",
            reqId, clientCode == null ? "new" : clientCode,
            companyId, moneyAccountId, depoAccountId);
        BaseRequest<TradingClearingRegistryNewRequest>
            request = new BaseRequest<>();
        request.setId(idGenerator.nextId());
        request.setActionType(ActionType.NEW);
        TradingClearingRegistryNewRequest requestPayload = new TradingClearingRegistryNewRequest();
        requestPayload.setCompanyId(companyId);
        requestPayload.setMoneyAccountId(moneyAccountId);
        requestPayload.setDepoAccountId(depoAccountId);
        // Type is fixed to Client_B so the follow-up selectTradingClearingRegistry call, which
        // filters on that type, can find the new entry.
        requestPayload.setTradingClearingRegistryType(TradingClearingRegistryType.Client_B.getKey());
        request.setRequestPayload(requestPayload);

        RequestInfoUpdate reply = tradingClearingRegistryService.tradingClearingRegistryNew(request);
        // Error replies are only logged here; the caller still returns them to the client.
        if ( reply != null && Status.Error.equals(reply.getStatus()) ) {
            log.warn("tradingClearingRegistryService return error: " + reply.getMessage());
        }

        return reply;
    }

    /**
     * Builds an UPDATE request that sets the registry entry's status to Blocked and sends it to
     * "trading-clearing-registry-update", waiting for the broker to acknowledge.
     */
    protected void sendBlockTCR(Long tradingClearingRegistryId, Long moneyAccountId) {
        // A null id is rejected before any id is generated or anything is sent.
        if ( tradingClearingRegistryId == null ) {
            throw new IllegalArgumentException("tradingClearingRegistryId was null");
        }
        BaseRequest<TradingClearingRegistryUpdateRequest>
            request = new BaseRequest<>();
        request.setId(idGenerator.nextId());
        request.setActionType(ActionType.UPDATE);
        TradingClearingRegistryUpdateRequest requestPayload = new TradingClearingRegistryUpdateRequest();
        // Only id and status are set in the payload; other registry fields are left unset.
        requestPayload.setId(tradingClearingRegistryId);
        requestPayload.setStatus(WorkflowStatus.Blocked.getKey());
        request.setRequestPayload(requestPayload);

        log.debug("Send message to kafka \"{}\": {}", "trading-clearing-registry-update", LogFormatter.toStringWrapper(request));
        try {
            // Exceptions are logged and rethrown so clientCodeDelete stops before blocking the
            // code.
            sendMessage("trading-clearing-registry-update", request);
        } catch (Exception e) {
            log.error("Can not send block TCR message, {}", e.toString());
            throw e;
        }
    }

    /**
     * Sends a message synchronously: the Kafka future is awaited, so the call returns only after
     * the broker acknowledges or the send fails. Every failure becomes an unchecked exception; the
     * message id is required and is returned on success.
     */
    private Long sendMessage(String queue, BaseRequest<?> message) {
        Long sentRequestId = message.getId();
        if ( sentRequestId == null ) {
            throw new IllegalArgumentException("Message " + message.getClass().getSimpleName() + " required id.");
        }
        log.debug("Send to \"{}\" message {} id={}", queue, message.getActionType(), sentRequestId);
        try {
            Future<RecordMetadata> send = kafkaProducer.send(new ProducerRecord<>(queue, message));
            // get() blocks this thread until the send completes, turning the asynchronous send
            // into a synchronous one.
            send.get();
            return sentRequestId;
        } catch (InterruptedException e) {
            log.error("Interrupt when send message, {}", ExceptionUtils.getStackTrace(e));
            // Restores the interrupt flag that catching InterruptedException cleared, so code
            // further up can still see the interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException("Thread interrupted when send message to " + queue, e);
        } catch (ExecutionException e) {
            log.error("Error at send message, {} cause: {}", e.toString(), ExceptionUtils.getStackTrace(e.getCause()));
            // Unwraps the ExecutionException so the producer's real failure becomes the cause of
            // the thrown exception.
            throw new RuntimeException("Send message error", e.getCause());
        } catch (Exception e) {
            // Any other exception is logged and rethrown as an unchecked exception.
            log.error("Unexpected exception when send message: {}", ExceptionUtils.getStackTrace(e));
            throw new RuntimeException("Send message error", e);
        }
    }

    /**
     * Creates an unsaved ClientCode from a create request; created and updated share one
     * timestamp. The registry id is set only when a money account is given and a matching Client_B
     * entry is found; otherwise the field stays unset and a warning is logged.
     */
    private ClientCode buildClientCode(ClientCodeNewRequest req) {
        ClientCode clientCode = new ClientCode();
        clientCode.setCreated(Instant.now());
        // Reuses the created value so both timestamps are equal on a new record.
        clientCode.setUpdated(clientCode.getCreated());
        clientCode.setCompanyId(req.getCompanyId());
        clientCode.setCode(req.getCode());
        if ( req.getMoneyAccountId() != null ) {
            TradingClearingRegistry tradingClearingRegistry = selectTradingClearingRegistry(
                req.getCompanyId(), req.getMoneyAccountId(), req.getDepoAccountId());
            if ( tradingClearingRegistry == null ) {
                log.warn("TCR not found: CompanyId {}, MoneyAccountId {}, DepoAccountId {}",
                    req.getCompanyId(), req.getMoneyAccountId(), req.getDepoAccountId());
            } else {
                clientCode.setTradingClearingRegistryId(tradingClearingRegistry.getId());
            }
        }
        clientCode.setMoneyAccountId(req.getMoneyAccountId());
        clientCode.setDepoAccountId(req.getDepoAccountId());
        clientCode.setStatus(req.getStatus());
        return clientCode;
    }

    /**
     * Overwrites every editable field from the request. The registry id from the request is
     * applied first and replaced by the looked-up entry when a money account is given and a match
     * exists. For example moneyAccountId=null keeps the request's registry id; moneyAccountId=42
     * with a match on entry 5 stores 5 whatever the request said.
     */
    private void updateClientCode(ClientCode clientCode, ClientCodeUpdateRequest req) {
        // Checked only when the JVM runs with assertions enabled; it states that the loaded record
        // and the request refer to the same id.
        assert clientCode.getId() != null && clientCode.getId().equals(req.getId());
        clientCode.setCompanyId(req.getCompanyId());
        clientCode.setCode(req.getCode());
        clientCode.setTradingClearingRegistryId(req.getTradingClearingRegistryId());
        if ( req.getMoneyAccountId() != null ) {
            TradingClearingRegistry tradingClearingRegistry = selectTradingClearingRegistry(
                req.getCompanyId(), req.getMoneyAccountId(), req.getDepoAccountId());
            if ( tradingClearingRegistry == null ) {
                log.warn("TCR not found: CompanyId {}, MoneyAccountId {}, DepoAccountId {}",
                    req.getCompanyId(), req.getMoneyAccountId(), req.getDepoAccountId());
            } else {
                clientCode.setTradingClearingRegistryId(tradingClearingRegistry.getId());
            }
        }
        clientCode.setMoneyAccountId(req.getMoneyAccountId());
        clientCode.setDepoAccountId(req.getDepoAccountId());
        clientCode.setStatus(req.getStatus());
        // Bumps the updated time; created is left untouched.
        clientCode.setUpdated(Instant.now());
    }

    /**
     * Copies the identifying fields of a TKR account into a gateway Tkr; the error message is set
     * only when the Optional holds one.
     */
    private Tkr crateErrorTkrToGateway(TkrAccount tkrAccount, Optional<String> errorMsg) {
        Tkr tkr = new Tkr();
        tkr.setTkrCode(tkrAccount.getTkrCode());
        tkr.setClientCode(tkrAccount.getClientCode());
        tkr.setCompanyId(tkrAccount.getCompanyId());
        tkr.setDepoAccount(tkrAccount.getDepoAccount());
        errorMsg.ifPresent(tkr::setErrorMessage);

        return tkr;
    }

    /**
     * Builds a response that echoes the request's account and currency code; no other fields are
     * copied.
     */
    private MoneyAccountMsgResponse convertAccountToResponse(MoneyAccountMsgRequest moneyAccountMsgRequest) {
        MoneyAccountMsgResponse msgResponse = new MoneyAccountMsgResponse();
        msgResponse.setAccount(moneyAccountMsgRequest.getAccount());
        msgResponse.setCurrCode(moneyAccountMsgRequest.getCurrCode());
        return msgResponse;
    }

}
