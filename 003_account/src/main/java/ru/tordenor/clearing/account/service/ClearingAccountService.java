/*
 * Creates clearing accounts and changes their status on Kafka requests, keeping Account and
 * ClearingAccount records in IMDG maps. Direct create and update requests are validated first,
 * then written inside one IMDG transaction that commits only when every step finished and rolls
 * back otherwise. SDF01 batch creation returns exactly one result part per input account to the
 * statement-process destination. SDF52 status changes run in two phases: the first handler sends a
 * notification for each account whose status would change and parks it in waitingList keyed by
 * account id, and the feedback handler writes the new status only after that notification is
 * accepted. Methods that insert or update accounts are synchronized on this instance, while
 * waitingList is a concurrent map shared by both phases.
 */
package ru.tordenor.clearing.account.service;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.MutableTriple;
import org.apache.commons.lang3.tuple.Triple;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.misc.Notification;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.sdf.SDf52;
import ru.zennonia.platform.dictionary.ClearingAccountTypeDictionary;
import ru.zennonia.platform.dictionary.ClearingCategoryDictionary;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClearingAccountNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClearingAccountUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01.AccountSdf01Request;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01.AccountSdfRequestPart;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.AccountSdfToStatementRequestPart;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationFeedbackRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationNewRequest;
import ru.tordenor.clearing.platform.messaging.serialization.LogFormatter;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.AccountStatus;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.ClearingAccountType;
import ru.tordenor.platform.enumeration.NotificationStatus;
import ru.tordenor.platform.enumeration.ObjectType;
import ru.tordenor.platform.enumeration.Priority;
import ru.tordenor.platform.enumeration.SdfTable;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.ImdgTransaction;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.collection.Pair;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * As a QueueConsumer it receives its Kafka consumer and response producer through the constructor,
 * and as an InitializingBean it registers its destination handlers once Spring has injected
 * everything.
 */
@Service
public class ClearingAccountService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final KafkaSender kafkaSender;
    /**
     * Used only through fillAccountFromRelation, which completes a new Account before it is
     * inserted; a non-null result from it stops creation of that account.
     */
    private final AccountHelper accountService;
    /**
     * Loads SDF52 rows by group id, maps their status codes to AccountStatus (null when a code
     * cannot be mapped), and receives the per-row results collected for the SDF53 report.
     */
    private final SDFProcessService sdfProcessService;
    private final ValidationHelper validationHelper;
    private final ImdgProvider imdgProvider;
    private final IMessageResolver messageResolver;
    private final RequestHelper requestHelper;

    /**
     * Each function builds an IValidator for one request; ValidationHelper runs it, and a non-null
     * RequestInfoUpdate it returns is handed back by the handler before anything is written.
     */
    private final Function<ClearingAccountNewRequest, IValidator> clearingAccountNewRequestValidator;
    private final Function<ClearingAccountUpdateRequest, IValidator> clearingAccountUpdateRequestValidator;

    /**
     * These handles work outside any transaction; lookups use them, and the SDF52 path writes
     * through them directly, while the transactional handlers open their own Map_Account and
     * Map_ClearingAccount handles from each ImdgTransaction.
     */
    private final Imdg<Account> accountImdg;
    private final Imdg<Currency> currImdg;
    private final Imdg<ClearingAccount> clearingAccountImdg;
    private final Imdg<Company> companyImdg;
    private final Imdg<Relation> relationImdg;
    private final Imdg<ClearingMemberCategory> clearingMemberCategoryImdg;
    private final Imdg<ClearingCategoryDictionary> clearingCategoryImdg;
    private final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;
    private final Imdg<Notification> notificationImdg;
    private final Imdg<ClearingAccountTypeDictionary> clearingAccountTypeDictionaryImdg;

    @Autowired
    public ClearingAccountService(Consumer<String, Object> kafkaQueue, Producer<String, Object> kafkaResponseQueue, KafkaSender kafkaSender, AccountHelper accountService, SDFProcessService sdfProcessService,
                                  ValidationHelper validationHelper, ImdgProvider imdgProvider, IMessageResolver messageResolver, RequestHelper requestHelper,
                                  @Qualifier("clearingAccountNewRequestValidator") Function<ClearingAccountNewRequest, IValidator> clearingAccountNewRequestValidator,
                                  @Qualifier("clearingAccountUpdateRequestValidator") Function<ClearingAccountUpdateRequest, IValidator> clearingAccountUpdateRequestValidator) {
        super(kafkaQueue, kafkaResponseQueue);
        this.kafkaSender = kafkaSender;
        this.accountService = accountService;
        this.sdfProcessService = sdfProcessService;
        this.validationHelper = validationHelper;
        this.imdgProvider = imdgProvider;
        this.messageResolver = messageResolver;
        this.requestHelper = requestHelper;

        this.clearingAccountNewRequestValidator = clearingAccountNewRequestValidator;
        this.clearingAccountUpdateRequestValidator = clearingAccountUpdateRequestValidator;

        // Every map is resolved once here by name; Map_Account and Map_ClearingAccount are opened
        // again under the same names inside each transaction.
        accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        currImdg = imdgProvider.getImdg("Map_Currency", Currency.class);
        clearingAccountImdg = imdgProvider.getImdg("Map_ClearingAccount", ClearingAccount.class);
        companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        relationImdg = imdgProvider.getImdg("Map_Relation", Relation.class);
        clearingMemberCategoryImdg = imdgProvider.getImdg("Map_ClearingMemberCategory", ClearingMemberCategory.class);
        clearingCategoryImdg = imdgProvider.getImdg("Map_ClearingCategoryDictionary", ClearingCategoryDictionary.class);
        tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        notificationImdg = imdgProvider.getImdg("Map_Notification", Notification.class);
        clearingAccountTypeDictionaryImdg = imdgProvider.getImdg("Map_ClearingAccountTypeDictionary", ClearingAccountTypeDictionary.class);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Each line binds a request type to a handler for one destination and stores it through
        // callbacks::put, covering direct create, direct update, SDF01 batch creation, SDF52
        // processing and notification feedback; init() runs only after all five are stored.
        callback(ClearingAccountNewRequest.class).setFunction(this::clearingAccountNew).forDestination("clearing-account-new", callbacks::put);
        callback(ClearingAccountUpdateRequest.class).setFunction(this::clearingAccountUpdate).forDestination("clearing-account-update", callbacks::put);
        callback(AccountSdf01Request.class).setFunction(this::accountNewSdf01).forDestination("account-new-sdf01", callbacks::put);
        callback(StatementRequest.class).setFunction(this::accountUpdateSdf52).forDestination("account-process-sdf52", callbacks::put);
        callback(NotificationFeedbackRequest.class).setFunction(this::accountUpdateSdf52_part2Notification).forDestination("account-notification-feedback", callbacks::put);
        init();
    }

    /**
     * Builds the Account from the request, completes it from relations, then inserts Account and
     * ClearingAccount together in one transaction; null is returned on success, the same value the
     * validation step uses for no error.
     */
    public synchronized RequestInfoUpdate clearingAccountNew(BaseRequest<ClearingAccountNewRequest> userRequest) {
        RequestInfoUpdate requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, clearingAccountNewRequestValidator);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        ClearingAccountNewRequest req = userRequest.getRequestPayload();

        // One instant feeds both created and updated, so a new account starts with equal
        // timestamps.
        final Instant now = Instant.now();

        Account account = new Account();
        account.setAccount(req.getAccount());
        account.setAccountType(AccountType.Clrn.getKey());
        // A request without a status gets WorkflowStatus.Active's key; any status that is given is
        // copied as is.
        if (req.getStatus() == null) {
            account.setStatus(WorkflowStatus.Active.getKey());
            log.trace("Status not set in request. Use default: {}", account.getStatus());
        } else {
            account.setStatus(req.getStatus());
        }
        account.setCompanyId(req.getCompanyId());
        account.setCreated(now);
        account.setUpdated(now);

        // Runs before the transaction opens, so a failure here returns the error with nothing
        // written.
        requestInfoUpdate = accountService.fillAccountFromRelation(account, userRequest.getId(), true);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        // The -1 values stay in place when an insert throws, so the failure log shows which insert
        // was reached.
        Long clearingAccountId = -1L;
        Long accountId = -1L;
        ImdgTransaction imdgTransaction = imdgProvider.newTransaction();
        boolean txOk = false;
        // txOk becomes true only after both inserts; if either throws, the finally block rolls
        // back and the exception still propagates out of the method.
        imdgTransaction.beginTransaction();

        ClearingAccount clearingAccount = null;

        try {
            Imdg<Account> accountImdg = imdgTransaction.getImdg("Map_Account", Account.class);
            Imdg<ClearingAccount> clearingAccountImdg = imdgTransaction.getImdg("Map_ClearingAccount", ClearingAccount.class);

            // The Account goes in first because its generated id is the link stored in the
            // ClearingAccount.
            accountId = accountImdg.insert(account);

            clearingAccount = new ClearingAccount();
            clearingAccount.setCompanyId(req.getCompanyId());
            clearingAccount.setAccountId(accountId);
            clearingAccount.setClearingAccountType(req.getClearingAccountType());
            clearingAccountId = clearingAccountImdg.insert(clearingAccount);

            txOk = true;
        } finally {
            if (txOk) {
                imdgTransaction.commitTransaction();
                log.debug("successfully processed, new clearing account id {}, account id {}", clearingAccountId, accountId);
            } else {
                log.debug("failed insert, new clearing account id {}, new account id {} " +
                        "(if id = -1 then insert is failed)", clearingAccountId, accountId);
                imdgTransaction.rollbackTransaction();
            }
        }

        // The notification goes out only after the commit, so a rolled-back insert never announces
        // an account.
        if (txOk && account != null) {
            sendNotificationAccountNewRequest(account);
        }

        return null;
    }

    /**
     * Finds the active clearing Account by its number, checks that a ClearingAccount links to it,
     * and rewrites its status inside one transaction.
     */
    public synchronized RequestInfoUpdate clearingAccountUpdate(BaseRequest<ClearingAccountUpdateRequest> userRequest) {
        RequestInfoUpdate requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, clearingAccountUpdateRequestValidator);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        ClearingAccountUpdateRequest req = userRequest.getRequestPayload();

        ImdgTransaction imdgTransaction = imdgProvider.newTransaction();
        boolean txOk = false;
        imdgTransaction.beginTransaction();

        try {
            Imdg<Account> accountImdg = imdgTransaction.getImdg("Map_Account", Account.class);
            Imdg<ClearingAccount> clearingAccountImdg = imdgTransaction.getImdg("Map_ClearingAccount", ClearingAccount.class);

            // All three conditions must hold: same account number, status equal to
            // ServiceStatus.Active's key, and type Clrn.
            ImdgPredicateBuilder pb = accountImdg.predicateBuilder();
            ImdgPredicate accountValuePredicate    = pb.equals("account", req.getAccount());
            ImdgPredicate accountStatusPredicate   = pb.equals("status", ServiceStatus.Active.getKey());
            ImdgPredicate accountTypePredicate     = pb.equals("accountType", AccountType.Clrn.getKey());
            ImdgPredicate finalPredicate = pb.and(accountValuePredicate, accountStatusPredicate, accountTypePredicate);

            // Only the first match is used; with no match, next() throws NoSuchElementException,
            // which the finally block answers with a rollback.
            Account account = accountImdg.getCollectionObjectsByPredicate(finalPredicate).iterator().next();
            Long accountId = account.getId();

            ClearingAccount clearingAccount = clearingAccountImdg.getFirstObjectByFieldValues(Map.of("accountId", accountId));

            // Returning from inside the try leaves txOk false, so the finally block rolls back and
            // nothing is written.
            if (clearingAccount == null) {
                return requestHelper.makeErrorResponse(userRequest, AccountError.AccountNotFound, account.getAccount());
            }

            // Codes 0, 1 and 2 map to Blocked, Active and Closed; any other code keeps the old
            // status, but updated is still set and the account is still written.
            Integer statusValue = req.getStatus();
            if (statusValue == 0) { // блокировка счета
                account.setStatus(ServiceStatus.Blocked.getKey());
            } else if (statusValue == 1) { // разблокировка счета
                account.setStatus(ServiceStatus.Active.getKey());
            } else if (statusValue == 2) { //для закрытия счета
                account.setStatus(ServiceStatus.Closed.getKey());
            }
            account.setUpdated(Instant.now());
            accountImdg.update(account);

            txOk = true;
        } finally {
            if (txOk) {
                imdgTransaction.commitTransaction();
            } else {
                imdgTransaction.rollbackTransaction();
            }
        }

        return null;
    }

    /**
     * Processes every account of one SDF01 batch inside a single transaction, collecting a result
     * part for each input account, then returns the parts to the statement process and announces
     * only the accounts actually inserted.
     */
    public synchronized RequestInfoUpdate accountNewSdf01(BaseRequest<AccountSdf01Request> userRequest) {
        log.debug("AccountSdf01Request received, id={}", userRequest.getId());

        AccountSdf01Request req = userRequest.getRequestPayload();
        // Every loop pass adds exactly one part before it continues or ends, so this list has one
        // entry per input account, in input order.
        List<AccountSdfToStatementRequestPart> accountToStatement = new ArrayList<>();
        // Holds only accounts inserted by this call; skipped and already existing accounts never
        // reach it.
        List<Account> accountsToNotification = new ArrayList<>();

        ImdgTransaction imdgTransaction = imdgProvider.newTransaction();
        boolean txOk = false;
        imdgTransaction.beginTransaction();

        try {
            Imdg<Account> accountImdg = imdgTransaction.getImdg("Map_Account", Account.class);
            Imdg<ClearingAccount> clearingAccountImdg = imdgTransaction.getImdg("Map_ClearingAccount", ClearingAccount.class);

            // Per-account problems are recorded as parts and skipped; an exception from an insert
            // instead ends the whole batch, rolls it back, and no statement request is sent.
            for (AccountSdfRequestPart accountReq : req.getAccounts()) {
                final Instant now = Instant.now();
                Account account = new Account();

                try {
                    // код валюты берется из символов 6-8 номера счета
                    Long currencyId = Long.valueOf(accountReq.getAccount().substring(5, 8));
                    // For example an account value "ABCDE123XYZ" gives substring(5, 8) = "123" and
                    // currency id 123; a value shorter than 8 characters, non-digit characters, or
                    // a lookup yielding no currency all throw into the catch below.
                    Currency currency = currImdg.getSingleObjectByID(currencyId);
                    account.setCurrency( currency.getCurrencyCode() );
                } catch (Throwable e) {
                    AccountSdfToStatementRequestPart responsePart = new AccountSdfToStatementRequestPart();
                    responsePart.setSdfId( accountReq.getSdfId() );
                    responsePart.setErrorCode( AccountError.DictionaryNotFound.getId() );
                    responsePart.setErrorText(
                            "couldn't extract currency from '%s' account".formatted(accountReq.getAccount()));
                    accountToStatement.add( responsePart );
                    log.info("sdf.id={} companyId={} accountType={} couldn't find currency for account {}",
                            accountReq.getSdfId(), accountReq.getCompanyId(), accountReq.getAccountType(),
                            accountReq.getAccount());
                    continue;
                }

                account.setAccount(accountReq.getAccount());
                account.setAccountType(AccountType.Clrn.getKey());
                account.setStatus(ServiceStatus.Active.getKey());
                account.setCompanyId(accountReq.getCompanyId());
                // A failed lookup already skipped this account, so this warning fires only when
                // the currency found has an empty code.
                if (TextUtil.isEmpty(account.getCurrency())) {
                    log.warn("Sdf52: Wrong accountValue=\"{}\" - can not parse for get currency", accountReq.getAccount());
                }
                account.setCreated(now);
                account.setUpdated(now);

                // Failure here yields a part coded ClearingCategoryNotFound carrying the helper's
                // message as its text.
                RequestInfoUpdate requestInfoUpdate = accountService.fillAccountFromRelation(account, userRequest.getId(), true);
                if (requestInfoUpdate != null) {
                    // если у участника нет ClearingCategory, то такой счет не поддерживаем
                    log.warn("Error fill new account from relation. {}", requestInfoUpdate.getMessage());
                    AccountSdfToStatementRequestPart responsePart = new AccountSdfToStatementRequestPart();
                    responsePart.setSdfId( accountReq.getSdfId() );
                    responsePart.setErrorCode( AccountError.ClearingCategoryNotFound.getId() );
                    responsePart.setErrorText( requestInfoUpdate.getMessage() );
                    accountToStatement.add( responsePart );
                    continue;
                }

                // Проверить, существует ли уже такой account
                Account accountInDb = accountImdg.getFirstObjectByFieldValues(Map.of("account", accountReq.getAccount()));
                if (accountInDb != null) {
                    log.debug("Account {} already exists", accountReq.getAccount());
                    AccountSdfToStatementRequestPart responsePart = new AccountSdfToStatementRequestPart();
                    responsePart.setSdfId( accountReq.getSdfId() );
                    responsePart.setErrorCode( null );
                    responsePart.setErrorText( null );
                    accountToStatement.add( responsePart );
                    continue;
                }

                Long clearingAccountId = -1L;
                Long accountId = -1L;
                ClearingAccount clearingAccount = null;

                // The Account must be inserted first because its generated id links the
                // ClearingAccount.
                accountId = accountImdg.insert(account);
                accountsToNotification.add(account);

                clearingAccount = new ClearingAccount();
                clearingAccount.setCompanyId(accountReq.getCompanyId());
                clearingAccount.setAccountId(accountId);
                clearingAccount.setClearingAccountType(accountReq.getAccountType());
                clearingAccountId = clearingAccountImdg.insert(clearingAccount);
                log.debug("New account {}, clearingAccount {} was created.", accountId, clearingAccountId);

                // Newly created and already existing accounts produce identical parts, so the
                // statement side sees both as success.
                AccountSdfToStatementRequestPart responsePart = new AccountSdfToStatementRequestPart();
                responsePart.setSdfId( accountReq.getSdfId() );
                responsePart.setErrorCode( null );
                responsePart.setErrorText( null );
                accountToStatement.add( responsePart );
            }
            // Reached only after every account was handled without an exception, which is the only
            // case that commits.
            txOk = true;
        } finally {
            if (txOk) {
                imdgTransaction.commitTransaction();
            } else {
                log.debug("failed insert, new clearing accounts. Request id={}", userRequest.getId());
                imdgTransaction.rollbackTransaction();
            }
        }

        // Runs only after a commit, because any exception in the loop leaves the method from the
        // finally block.
        sendStatementRequestBack(req.getGroupingSdf01Id(), req.getGroupingSdf02Id(), accountToStatement);

        if (txOk) {
            for (Account account : accountsToNotification) {
                sendNotificationAccountNewRequest(account);
            }
        }

        // The count includes error parts, since it is the size of the result list, not the number
        // of inserts.
        log.debug("successfully processed, grouping id={}, processed number={}",
                req.getGroupingSdf01Id(), accountToStatement.size());
        return null;
    }

    /**
     * Creates an account for an SDF52 opening row outside any transaction; returns null whenever
     * the account must not be used, or the already existing account of the same company, so the
     * caller only has to check for null.
     */
    private synchronized Account createSdf52Account(String accountValue, String acctType,
                                                    Long companyId, Long userRequestId) {
        // A blank acctType counts as missing without a dictionary lookup; otherwise a dictionary
        // entry with that code must exist.
        boolean existClearingAccountTypeDictionary = (!StringUtils.hasText(acctType))
                ? false
                : (clearingAccountTypeDictionaryImdg.getFirstObjectByFieldValues(Map.of("code", acctType)) != null);
        if (!existClearingAccountTypeDictionary) {
            String errMsg = messageResolver.resolve(new EnumMessage(AccountError.DictionaryNotFound, acctType,
                    clearingAccountTypeDictionaryImdg.getMapName()));
            log.warn(errMsg);
            return null;
        }
        // A company without any ClearingMemberCategory is only logged; creation still continues.
        ClearingMemberCategory companyAnyCMC = clearingMemberCategoryImdg.getFirstObjectByFieldValues(Map.of("companyId", companyId));
        if (companyAnyCMC == null) {
            String errMsg = messageResolver.resolve(new EnumMessage(AccountError.CompanyHasNotClearingMemberCategory, companyId));
            log.warn(errMsg);
        }

        final Instant now = Instant.now();

        Account account = new Account();
        account.setAccount(accountValue);
        account.setAccountType(AccountType.Clrn.getKey());
        account.setStatus(ServiceStatus.Active.getKey());
        // Values shorter than 8 characters end without a currency, either by this check or by the
        // exception caught below, and only the warning after it records that.
        if (accountValue.length() >= 7) {
            try {
                Long currencyId = Long.valueOf(accountValue.substring(5, 8));
                Currency currency = currImdg.getSingleObjectByID(currencyId);
                account.setCurrency( currency.getCurrencyCode());
            } catch (Throwable e) {
                log.trace("When obtain currency from accountValue: {}", e.toString());
            }
        }
        if (TextUtil.isEmpty(account.getCurrency())) {
            log.warn("Sdf52: Wrong accountValue=\"{}\" - can not parse for get currency", accountValue);
        }
        account.setCompanyId(companyId);
        account.setCreated(now);
        account.setUpdated(now);

        // A failure to complete the account from relations cancels creation and the caller ignores
        // the row.
        RequestInfoUpdate requestInfoUpdate = accountService.fillAccountFromRelation(account, userRequestId, true);
        if (requestInfoUpdate != null) {
            // если у участника нет ClearingCategory, то такой счет не добавляем
            log.warn("Error fill new account from relation. {}", requestInfoUpdate.getMessage());
            return null;
        }

        // The existing-account query uses number and type but not company: the same company gets
        // the stored account back without an insert, and a different company gets null.
        Account existAccount = accountImdg.getFirstObjectByFieldValues(
                Map.of("account", accountValue, "accountType", AccountType.Clrn.getKey()));
        if (existAccount != null) {
            log.debug("Sdf52: Account {} already exists", accountValue);
            if (companyId.equals(existAccount.getCompanyId())) {
                return existAccount;
            }
            log.debug("Sdf52: Account {} already exists for other companyId={}, do not apply for companyId={}",
                    accountValue, existAccount.getCompanyId(), companyId);
            return null;
        }

        Long clearingAccountId = -1L;
        Long accountId = -1L;
        ClearingAccount clearingAccount = null;

        // Both inserts go through the constructor's handles, outside any ImdgTransaction, and the
        // Account id is again needed to link the ClearingAccount.
        accountId = accountImdg.insert(account);

        clearingAccount = new ClearingAccount();
        clearingAccount.setCompanyId(companyId);
        clearingAccount.setAccountId(accountId);
        // An acctType with no matching ClearingAccountType constant is only logged; the raw string
        // is still stored.
        ClearingAccountType caType = IEnumKey.getEnumByKey(ClearingAccountType.class, acctType);
        if (caType == null) {
            log.warn("Wrong ClearingAccountType=\"{}\" for account \"{}\"", acctType, accountValue);
        }
        clearingAccount.setClearingAccountType(acctType);
        clearingAccountId = clearingAccountImdg.insert(clearingAccount);
        log.debug("New account {}, clearingAccount {} was created.", accountId, clearingAccountId);

        return account;
    }

    /**
     * First phase of SDF52 handling: resolves each row's company and account, collects report
     * entries for every row, and sends a notification for each account whose status would change,
     * leaving the actual status write to accountUpdateSdf52_part2.
     */
    public RequestInfoUpdate accountUpdateSdf52(BaseRequest<StatementRequest> systemRequest) {
        log.debug("accountUpdateSdf52 StatementRequest received, id={}", systemRequest.getId());

        StatementRequest req = systemRequest.getRequestPayload();

        Long groupId = req.getGroupId();
        // A table other than SDF_52 is only logged; the rows are still loaded and processed by
        // groupId.
        if (SdfTable.SDF_52 != req.getTable()) {
            log.warn("Unsupported table {} received on accountUpdateSdf52. Expected only {}.",
                    req.getTable(), SdfTable.SDF_52);
        }

        Collection<SDf52> sdfs = sdfProcessService.sdfsByGroupId(groupId);
        if (sdfs.isEmpty()) {
            log.info("Do not processing SDF52: S_DF52 not found by groupId={}", groupId);
            return null;
        }

        log.info("start processing {} SDF52: groupId={}", sdfs.size(), groupId);

        List<Pair<SDf52, Account>> toUpdate = new ArrayList<>();
        // Each triple holds the row, its account or null, and either "OK" or a short error code
        // from makeSdfErrorText.
        List<Triple<SDf52, Account, String>> toProcessSDF53 = new ArrayList<>();

        for (SDf52 sDf52 : sdfs) {
            if (sdfProcessService.parseSdf52Status(sDf52.getStatus()) == null) { //если не парсится статус
                String msg = messageResolver.resolve(new EnumMessage(AccountError.WrongFieldValue, "status"));
                log.warn("By generationId={} s_df52[{}] error: {}", groupId, sDf52.getId(), msg);
                // Because the error is not null, makeSdfErrorText ignores "9" and returns the last
                // three digits of the error id instead.
                toProcessSDF53.add(new MutableTriple<>(sDf52, null, makeSdfErrorText(AccountError.WrongFieldValue, "9")));
                continue;
            }

            // The company is matched by tradingCode against the row's deal value; a row without a
            // deal gets CompanyNotFound.
            Company company = sDf52.getDeal() == null
                    ? null
                    : companyImdg.getSingleObjectByFieldValues(Map.of("tradingCode", sDf52.getDeal()));
            if (company == null) {
                String msg = messageResolver.resolve(new EnumMessage(AccountError.CompanyNotFound, sDf52.getDeal()));
                log.warn("By generationId={} s_df52[{}] error: {}", groupId, sDf52.getId(), msg);
                toProcessSDF53.add(new MutableTriple<>(sDf52, null, makeSdfErrorText(AccountError.CompanyNotFound, "2")));
                continue;
            }

            // This lookup also requires the row's company, so an account number stored under
            // another company is treated as missing here.
            Map<String, Comparable<?>> accountQuery = new HashMap<>();
            accountQuery.put("accountType", AccountType.Clrn.getKey());
            accountQuery.put("account", sDf52.getAccount());
            accountQuery.put("companyId", company.getId());
            Account account = (sDf52.getAccount() == null)
                    ? null
                    : accountImdg.getFirstObjectByFieldValues(accountQuery);
            if (account == null) {
                // Only an opening status with an account value may create a missing account; any
                // other row for an unknown account is reported to SDF53 as AccountNotFound.
                if (SDFProcessService.SDF52_STATUS_3Open.equals(sDf52.getStatus()) && sDf52.getAccount() != null) {
                    log.trace("By generationId={} s_df52[{}].status={}, account not found (query: {})." +
                                    " Try create new account.",
                            groupId, sDf52.getId(), sDf52.getStatus(), accountQuery);
                    // If creation returns null, the row is skipped without any entry in
                    // toProcessSDF53, so it is absent from the report.
                    account = createSdf52Account(sDf52.getAccount(), sDf52.getAcc_type(),
                            company.getId(), systemRequest.getId());
                    if (account == null) {
                        log.info("Can not create account: \"{}\", companyId={}. Ignore SDF52.id={}",
                                sDf52.getAccount(), company.getId(), sDf52.getId());
                        continue;
                    }
                } else {
                    String msg = messageResolver.resolve(new EnumMessage(AccountError.AccountNotFound, sDf52.getAccount()));
                    log.warn("By generationId={} s_df52[{}] (query: {}) error: {}",
                            groupId, sDf52.getId(), accountQuery, msg);
                    toProcessSDF53.add(new MutableTriple<>(sDf52, null, makeSdfErrorText(AccountError.AccountNotFound, "2")));
                    continue;
                }
            }

            // Every row that reaches this point has an account, so it is both reported as OK and
            // queued for the status check.
            toProcessSDF53.add(new MutableTriple<>(sDf52, account, "OK"));
            if (account != null) {
                toUpdate.add(new Pair<>(sDf52, account));
            }
        }

        log.debug("Selected to update {} account's", toUpdate.size());

        List<Long> notificationAccountIds = new ArrayList<>();

        // Nothing is written to accounts in this loop; it only decides which accounts need a
        // confirmed notification.
        for (var item : toUpdate) {
            SDf52 sdf = item.getFirst();
            Account account = item.getSecond();

            AccountStatus newStatus = sdfProcessService.parseSdf52Status(sdf.getStatus());
            if (newStatus == null) {
                throw new IllegalArgumentException("Can not parse sdf status " + sdf.getStatus());
            }
            // A row whose status already matches the stored one sends no notification and starts
            // no waiting.
            if (newStatus.equalsByKey(account.getStatus())) {
                log.trace("In sDF_52[{}] for account [{}] status {} not changed.", sdf.getId(), account.getId(), newStatus);
                continue;
            }

            // BLOCKED and CLOSE both use the account_block notification type, ACTIVE uses
            // account_active; any other parsed status sends nothing, so such a row never changes
            // the account.
            if (AccountStatus.BLOCKED == newStatus || AccountStatus.CLOSE == newStatus) {
                sendNotificationRequest(ObjectType.account_block, account, newStatus);
                notificationAccountIds.add(account.getId());
                // Each waiting entry is keyed by account id; a later row for the same account
                // replaces the earlier entry.
                putNotificationWaiting(systemRequest, item.getFirst(), item.getSecond());
            }
            if (AccountStatus.ACTIVE == newStatus) {
                sendNotificationRequest(ObjectType.account_active, account, newStatus);
                notificationAccountIds.add(account.getId());
                putNotificationWaiting(systemRequest, item.getFirst(), item.getSecond());
            }
        }

        // All triples, OK ones included, go to processing before any notification is answered, so
        // the report reflects resolution of rows, not the final status change.
        sdfProcessService.process(req, toProcessSDF53); // если участник найден, но ошибка со счетом, то все равно формируем отчет 53

        log.info("{} account's need wait accept over notification. GroupId={}", notificationAccountIds.size(), groupId);

        log.debug("successfully processed, grouping id={} with {} accounts.", groupId, toUpdate.size());
        return null;
    }

    /**
     * Second phase entry: turns notification feedback into a waiting entry through
     * onNotificationResponse and applies the stored SDF52 row only when the notification was
     * accepted.
     */
    protected RequestInfoUpdate accountUpdateSdf52_part2Notification(BaseRequest<NotificationFeedbackRequest> notificationRequest) {
        log.debug("accountUpdateSdf52 NotificationFeedbackRequest received, id={}", notificationRequest.getId());

        NotificationFeedbackRequest onNotification = notificationRequest.getRequestPayload();

        SDF52WaitingData trigger = onNotificationResponse(onNotification);
        if (trigger == null) {
            log.trace("Not triggered, continue waiting");
            return null;
        }
        log.debug("Triggered, groupId={}, notification's status: {}, last notification user id={}",
                trigger.getGroupId(), trigger.globalStatus, notificationRequest.getUserId());

        // ACPT resumes the stored request, row and account exactly as they were parked in
        // waitingList.
        if (NotificationStatus.ACPT.equalsByKey(trigger.globalStatus)) {
            return accountUpdateSdf52_part2(trigger.systemRequest, trigger.sdf, trigger.account, notificationRequest);
        }
        // CNCL drops the change; the entry was already removed from waitingList, so the account
        // keeps its status.
        if (NotificationStatus.CNCL.equalsByKey(trigger.globalStatus)) {
            log.debug("groupId={} rejected by user {}.", trigger.getGroupId(), notificationRequest.getUserId());
            return null;
        }
        log.warn("Unknown waiting group status \"{}\"", trigger.globalStatus);
        return null;
    }

    /**
     * Applies one accepted SDF52 row to one account and, when an active account leaves the active
     * status, asks the trading clearing registry to follow.
     */
    protected synchronized RequestInfoUpdate accountUpdateSdf52_part2(BaseRequest<StatementRequest> systemRequest, SDf52 sdf, Account account, BaseRequest<NotificationFeedbackRequest> notificationRequest) {

        StatementRequest req = systemRequest.getRequestPayload();

        Long groupId = req.getGroupId();
        log.info("Continue Sdf52 groupId={}, first request id={}, second request id={}", groupId,
                systemRequest == null ? null : systemRequest.getId(),
                notificationRequest == null ? null : notificationRequest.getId());

        int countOfUpdated = 0;
        final Instant now = Instant.now();
        // The status is parsed again from the stored row, so the value written is the one the
        // notification described.
        AccountStatus newStatus = sdfProcessService.parseSdf52Status(sdf.getStatus());
        if (newStatus == null) {
            throw new IllegalArgumentException("Can not parse sdf status " + sdf.getStatus());
        }

        // The account is reloaded by id, so the comparison uses the current stored status rather
        // than the copy taken when waiting began.
        account = accountImdg.getSingleObjectByID(account.getId());
        if (!newStatus.equalsByKey(account.getStatus())) {
            String oldStatus = account.getStatus();
            account.setStatus(newStatus.getKey());
            account.setUpdated(now);
            accountImdg.update(account);
            log.trace("S_DF52[{}] do update status to {} for account[{}]", sdf.getId(), newStatus.getKey(), account.getId());

            // Only a move away from ACTIVE triggers a registry update; for example ACTIVE to
            // BLOCKED sends one, while BLOCKED to CLOSE does not.
            if (AccountStatus.ACTIVE.equalsByKey(oldStatus) && AccountStatus.ACTIVE != newStatus) {
                TradingClearingRegistryUpdateRequest tcrReq = new TradingClearingRegistryUpdateRequest();
                tcrReq.setMoneyAccountId(account.getId());
                tcrReq.setCompanyId(account.getCompanyId());
                tcrReq.setStatus(account.getStatus());

                // companyId joins the query only when the account has one, so an account without a
                // company matches on moneyAccountId alone.
                Map<String, Long> queryTCR = new HashMap<>();
                queryTCR.put("moneyAccountId", tcrReq.getMoneyAccountId());
                if (tcrReq.getCompanyId() != null) {
                    queryTCR.put("companyId", tcrReq.getCompanyId());
                }

                TradingClearingRegistry tcr = tradingClearingRegistryImdg.getFirstObjectByFieldValues(queryTCR);

                // A missing registry entry only skips the Kafka message; the account status change
                // above stays written.
                if (tcr == null)  {
                    log.warn("TradingClearingRegistry by {} not found, do not send update TCR.", queryTCR);
                } else {
                    tcrReq.setId(tcr.getId());
                    final String destination = "trading-clearing-registry-update";
                    log.debug("Send message to kafka \"{}\": {}", destination, LogFormatter.toStringWrapper(tcrReq));
                    kafkaSender.sendRequestToQueue(destination, tcrReq);
                }
            }

            // One account is handled per call, so the logged count is 0 or 1.
            countOfUpdated ++;
        } else {
            log.info("Account[{}] \"{}\" do not updated - same status \"{}\"",
                    account.getId(), account.getAccount(), newStatus);
        }

        log.debug("successfully processed, grouping id={}. Updated {} accounts.", groupId, countOfUpdated);
        return null;
    }

    /**
     * Returns sdfCode unchanged only when no error is given; otherwise the error id replaces it
     * and is cut to its last three characters, so id 10042 gives "042" and id 42 gives "42".
     */
    protected String makeSdfErrorText(IErrorEnumId clrError, String sdfCode) {
        if (clrError == null) {
            return sdfCode;
        }
        sdfCode = clrError.getId().toString();
        if (sdfCode.length() > 3) {
            sdfCode = sdfCode.substring(sdfCode.length() - 3);
        }
        return sdfCode;
    }

    /**
     * Returns the SDF01 creation results to the statement-process destination, with the SDF01
     * group as groupId and the SDF02 group as childGenerationId.
     */
    public void sendStatementRequestBack(Long groupingSdf01Id, Long groupSdf02Id,
                                         List<AccountSdfToStatementRequestPart> results) {
        final String destination = "statement-process";
        StatementRequest request = new StatementRequest();
        request.setGroupId(groupingSdf01Id);
        request.setChildGenerationId(groupSdf02Id);
        request.setAccountCreationResults(results);
        request.setFromAccount(true);
        request.setContinueSdf(true);
        request.setTable(SdfTable.SDF_01);
        log.debug("Send message to kafka \"{}\": {}", destination, LogFormatter.toStringWrapper(request));
        kafkaSender.sendRequestToQueue(destination, request);
    }

    /**
     * Announces a pending status change for one account and returns the key from the Kafka sender;
     * BLOCKED, CLOSE and ACTIVE get fixed Russian labels, and any other status is shown by its
     * key.
     */
    public Long sendNotificationRequest(ObjectType objectType, Account account, AccountStatus requestToStatus) {
        String statusText = (AccountStatus.BLOCKED == requestToStatus)
                ? "Заблокирован"
                : (AccountStatus.CLOSE == requestToStatus)
                ? "Закрыт"
                : (AccountStatus.ACTIVE == requestToStatus)
                ? "Разблокирован"
                : requestToStatus.getKey(); // не ожидаемое значение. Так и пишем
        String message = String.format("Для счета %s будет изменен статус на «%s»", account.getAccount(), statusText);
        final String destination = "notification-new";
        NotificationNewRequest request = new NotificationNewRequest();
        request.setObjectType(objectType.getKey());
        // The object id is the account id, which onNotificationResponse later uses to find the
        // waiting entry.
        request.setObjectId(account.getId());
        request.setPriority(Priority.HIGH.getKey());
        request.setComment(message);
        log.debug("Send message to kafka \"{}\": {}", destination, LogFormatter.toStringWrapper(request));
        Long rKey = kafkaSender.sendRequestToQueue(destination, request);
        log.trace("About account.id={} send notification request id={}", account.getId(), rKey);
        return rKey;
    }

    /**
     * Announces a newly added account with object type rgst and no object id; feedback on such
     * notifications is rejected by onNotificationResponse, so they never resume any waiting SDF52
     * change.
     */
    public Long sendNotificationAccountNewRequest(Account account) {
        String message = String.format("Добавлен новый счет %s", account.getAccount());
        final String destination = "notification-new";
        NotificationNewRequest request = new NotificationNewRequest();
        request.setObjectType(ObjectType.rgst.getKey());
        request.setPriority(Priority.HIGH.getKey());
        request.setComment(message);
        log.debug("Send message to kafka \"{}\": {}", destination, LogFormatter.toStringWrapper(request));
        Long rKey = kafkaSender.sendRequestToQueue(destination, request);
        log.trace("About account.id={} send notification request id={}", account.getId(), rKey);
        return rKey;
    }

    /**
     * Everything the second SDF52 phase needs to resume: the original request, the row with the
     * target status, and the account snapshot taken when waiting began.
     */
    public static class SDF52WaitingData {
        public BaseRequest<StatementRequest> systemRequest;
        public SDf52 sdf;
        public Account account;

        /**
         * Set from the account's id in the constructor and used as the waitingList key, so the
         * account passed in must not be null.
         */
        public Long notAnsweredAccountId;
        /**
         * Stays null while waiting; onNotificationResponse sets it to the feedback status, ACPT or
         * CNCL, just before handing the entry back.
         */
        public String globalStatus;

        public SDF52WaitingData(BaseRequest<StatementRequest> systemRequest, SDf52 sdf, Account account) {
            this.systemRequest = systemRequest;
            this.sdf = sdf;
            this.account = account;
            this.notAnsweredAccountId = account.getId();
        }

        /**
         * Null-safe, so log lines can call it even when the request or its payload is missing.
         */
        public Long getGroupId() {
            if (systemRequest == null || systemRequest.getRequestPayload() == null) {
                return null;
            }
            return systemRequest.getRequestPayload().getGroupId();
        }
    }

    /**
     * Shared by accountUpdateSdf52, which adds entries, and onNotificationResponse, which removes
     * them; holds at most one entry per account id.
     */
    protected ConcurrentHashMap<Long, SDF52WaitingData> waitingList = new ConcurrentHashMap<>();

    /**
     * Always returns true; an entry already waiting for the same account is logged and then
     * overwritten, with globalStatus reset to null.
     */
    public boolean putNotificationWaiting(
            BaseRequest<StatementRequest> systemRequest, SDf52 sdf, Account account) {
        SDF52WaitingData data = new SDF52WaitingData(systemRequest, sdf, account);
        if (waitingList.containsKey(data.notAnsweredAccountId)) {
            log.warn("groupId={} accountId={} already waiting", data.getGroupId(), data.notAnsweredAccountId);
        }
        data.globalStatus = null;
        waitingList.put(data.notAnsweredAccountId, data);
        return true;
    }

    /**
     * Maps feedback to a waiting entry: notification id, then the notification's object type and
     * object id, then the waiting entry for that account id; any failed step returns null and
     * leaves waitingList unchanged.
     */
    public SDF52WaitingData onNotificationResponse(NotificationFeedbackRequest onNotification) {
        if (onNotification.getNotificationId() == null) {
            log.trace("notificationId was empty");
            return null;
        }

        Notification notification = notificationImdg.getSingleObjectByID(onNotification.getNotificationId());
        if (notification == null) {
            log.warn("Notification with id={} not exist", onNotification.getNotificationId());
            return null;
        }

        // Only the two types sent by sendNotificationRequest are accepted, which rules out rgst
        // notifications for new accounts.
        if (!ObjectType.account_active.equalsByKey(notification.getObjectType())
                && !ObjectType.account_block.equalsByKey(notification.getObjectType())) {
            log.warn("Notification[{}].objectType={} not supported", notification.getId(), notification.getObjectType());
            return null;
        }
        if (notification.getObjectId() == null) {
            log.warn("Notification[{}] with empty objectId", notification.getId());
            return null;
        }
        Long accountId = notification.getObjectId();
        log.trace("Match accountId={} by notificationId={}", accountId, notification.getId());

        SDF52WaitingData inWaitingLst = waitingList.get(accountId);
        if (inWaitingLst == null) {
            log.debug("SDF52 waiting list (count {}) not found for accountId={}", waitingList.size(), accountId);
            return null;
        }

        boolean returnTrigger = false;

        // ACPT and CNCL both end the wait; the difference between them is acted on by
        // accountUpdateSdf52_part2Notification.
        if (NotificationStatus.ACPT.equalsByKey(onNotification.getNotificationStatus())) {
            log.trace("Triggered ACPT, by accountId={}", accountId);
            inWaitingLst.globalStatus = onNotification.getNotificationStatus();
            returnTrigger = true;
        } else if (NotificationStatus.CNCL.equalsByKey(onNotification.getNotificationStatus())) {
            log.trace("Triggered CNCL, by accountId={}", accountId);
            inWaitingLst.globalStatus = onNotification.getNotificationStatus();
            returnTrigger = true;
        } else {
            log.warn("Unknown notification[{}] status={}", onNotification.getNotificationId(), onNotification.getNotificationStatus());
        }

        // The entry is removed before it is returned, so a second ACPT or CNCL for the same
        // account finds nothing and triggers no second update.
        if (returnTrigger) {
            log.debug("Remove from waiting list accountId={} (list groupId={})", accountId, inWaitingLst.getGroupId());
            this.waitingList.remove(accountId);
        }

        return returnTrigger ? inWaitingLst : null;
    }
}
