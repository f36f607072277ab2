/*
 * Handles four kinds of account request that arrive on queue destinations: creating an account,
 * changing its status, blocking it, and blocking every account of a company during termination.
 * Each handler checks the caller's role first. All but termination then run a validator up to its
 * first error. Each returns that RequestInfoUpdate as the error response, or null on success. A
 * new account is built from the request and completed by AccountHelper from relation data before
 * it is written to Map_Account. For every type except Corr, the Account row and any companion
 * InformationAccount, DepoAccount or ClearingAccount row are written in one grid transaction.
 * Termination blocks the company's accounts in one transaction and then forwards the same payload
 * to the account-termination-step2 destination.
 */
package ru.tordenor.clearing.account.service;

import java.time.Instant;
import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.zennonia.classes.statics.data.account.InformationAccount;
import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.CorrespondentAccountNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.CorrespondentAccountUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01.AccountTerminationRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonIdRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.DepoAccountType;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.ImdgTransaction;
import ru.tordenor.platform.imdg.validation.Stored;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class AccountService extends QueueConsumer implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final ImdgProvider imdgProvider;
    /**
     * Grid map handles are resolved once in the constructor. They serve lookups and writes made
     * outside a transaction; code that writes inside a transaction fetches its own handle from the
     * transaction instead.
     */
    private final Imdg<Account> accountMap;
    private final Imdg<ClearingMemberCategory> clearingMemberCategoryMap;
    private final Imdg<Relation> relationMap;
    private final Imdg<Currency> currencyMap;
    private final KafkaSender kafkaSender;
    private final IMessageResolver messageResolver;
    private final UserRoleVerification userRoleVerification;
    private final ValidationHelper validationHelper;
    private final AccountHelper accountHelper;
    private final InformationAccountService informationAccountService;

    /**
     * Each factory builds a fresh IValidator for one request payload. The new-account factory is
     * applied by hand in accountCorrespondentNew so that the same validator instance can be asked
     * for the Currency it stored while checking.
     */
    private final Function<CorrespondentAccountNewRequest, IValidator> accountNewRequestValidator;
    private final Function<CorrespondentAccountUpdateRequest, IValidator> accountUpdateRequestValidator;
    private final Function<CommonIdRequest, IValidator> accountBlockRequestValidator;

    @Autowired
    public AccountService(Consumer<String, Object> kafkaQueue,
                          Producer<String, Object> kafkaProducer,
                          ImdgProvider imdgProvider,
                          KafkaSender kafkaSender,
                          IMessageResolver messageResolver,
                          UserRoleVerification userRoleVerification,
                          ValidationHelper validationHelper,
                          AccountHelper accountHelper,
                          InformationAccountService informationAccountService,
                          @Qualifier("correspondentAccountNewRequestValidator") Function<CorrespondentAccountNewRequest, IValidator> accountNewRequestValidator,
                          @Qualifier("correspondentAccountUpdateRequestValidator") Function<CorrespondentAccountUpdateRequest, IValidator> accountUpdateRequestValidator,
                          @Qualifier("correspondentAccountBlockRequestValidator") Function<CommonIdRequest, IValidator> accountBlockRequestValidator) {
        super(kafkaQueue, kafkaProducer);

        this.accountHelper = accountHelper;
        this.imdgProvider = imdgProvider;
        accountMap = imdgProvider.getImdg("Map_Account", Account.class);
        clearingMemberCategoryMap = imdgProvider.getImdg("Map_ClearingMemberCategory", ClearingMemberCategory.class);
        relationMap = imdgProvider.getImdg("Map_Relation", Relation.class);
        currencyMap = imdgProvider.getImdg("Map_Currency", Currency.class);
        this.kafkaSender = kafkaSender;
        this.messageResolver = messageResolver;
        this.userRoleVerification = userRoleVerification;
        this.validationHelper = validationHelper;
        this.informationAccountService = informationAccountService;

        this.accountNewRequestValidator = accountNewRequestValidator;
        this.accountUpdateRequestValidator = accountUpdateRequestValidator;
        this.accountBlockRequestValidator = accountBlockRequestValidator;
    }

    @Override
    public void afterPropertiesSet() {
        // Blocks until the grid is available, so no handler is registered or started while the
        // maps resolved in the constructor cannot yet be used.
        imdgProvider.waitAvailable();

        // Binds each destination name to its handler method through the inherited callbacks map;
        // the payload class given to callback must match the handler's BaseRequest type.
        callback(CorrespondentAccountNewRequest.class)
                .setFunction(this::accountCorrespondentNew)
                .forDestination("correspondent-account-new", callbacks::put);

        callback(CorrespondentAccountUpdateRequest.class)
                .setFunction(this::correspondentAccountUpdate)
                .forDestination("correspondent-account-update", callbacks::put);

        callback(CommonIdRequest.class)
                .setFunction(this::correspondentAccountBlock)
                .forDestination("correspondent-account-block", callbacks::put);

        callback(AccountTerminationRequest.class)
                .setFunction(this::accountTerminationForCompany)
                .forDestination("account-termination", callbacks::put);

        // init() runs only after all four destinations have their callbacks in place.
        init();
    }

    /**
     * Check and create account, depends on its type : <br/>
     * For {@link AccountType#Corr Corr} or {@link AccountType#Anlt Anlt} make only insert into "Map_Account". <br/>
     * For {@link AccountType#Info Info} in addition fill InformationAccount. <br/>
     * For {@link AccountType#Depo Depo} in addition fill DepoAccount. <br/>
     * For {@link AccountType#Clrn Clrn} in addition fill ClearingAccount. <br/>
     *
     * @param userRequest          {@link CorrespondentAccountNewRequest}
     * @return - null (all ok) otherwise - RequestInfoUpdate with error
     */
    public ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate accountCorrespondentNew(
            BaseRequest<CorrespondentAccountNewRequest> userRequest) {
        log.debug("CorrespondentAccountNewRequest received");

        // The role check always comes first; a non-null result is already the error response and
        // is returned unchanged.
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) return requestInfoUpdate;

        IValidator validator = accountNewRequestValidator.apply(userRequest.getRequestPayload());

        // The lambda ignores its argument and returns the validator built above. As a result, the
        // checks run on the instance whose stored values are read a few lines below.
        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, r -> validator);
        if (requestInfoUpdate != null) return requestInfoUpdate;

        final CorrespondentAccountNewRequest req = userRequest.getRequestPayload();

        // The validator already loaded the Currency while checking, so it is taken from there
        // rather than looked up again.
        final Currency currency = (Currency)validator.getStored(Stored.currency);
        // A request without a currency is treated as RUB. For RUB the fixed id 810 is used and the
        // stored Currency is not read; any other code takes the id of the validator-stored
        // Currency. Example: currency null gives the RUB key and id 810.
        final String currencyCode = req.getCurrency() == null ? CurrencyCode.RUB.getKey() : req.getCurrency();
        final Long currencyCodeId = CurrencyCode.RUB.getKey().equals(currencyCode) ? 810L : currency.getId().longValue();

        // One Instant is shared, so created and updated start out exactly equal.
        Instant now = Instant.now();

        Account account = new Account();
        account.setCompanyId(req.getCompanyId());

        account.setAccount(req.getAccount());
        // For Info accounts the account number sent in the request is overwritten by one generated
        // from the next sequence id for this currency code and currency id.
        if (AccountType.Info.equalsByKey(req.getAccountType())) {
            Long infoSequenceId = informationAccountService.accountNextId(currencyCode, currencyCodeId);
            String accountValue = informationAccountService.generateInfoAccount(currencyCodeId, infoSequenceId);

            log.trace("New info-account SequenceId={} account={}", infoSequenceId, accountValue);
            account.setAccount(accountValue);
        }

        account.setAccountType(req.getAccountType());
        account.setCurrency(currencyCode);

        // A missing status defaults to WorkflowStatus Active; a status that is sent is stored as
        // given.
        if (req.getStatus() == null) {
            account.setStatus(WorkflowStatus.Active.getKey());
            log.trace("Status not set in request. Use default: {}", account.getStatus());
        } else {
            account.setStatus(req.getStatus());
        }

        account.setCreated(now);
        account.setUpdated(now);

        // AccountHelper completes the account from relation data. An error here returns before
        // anything is written, so a rejected request leaves no partial records.
        requestInfoUpdate = accountHelper.fillAccountFromRelation(account, userRequest.getId(), false);
        if (requestInfoUpdate != null) return requestInfoUpdate;

        Long newId = null;
        // Corr accounts need no companion record, so a single insert into the shared map is made
        // without a transaction.
        if (AccountType.Corr.equalsByKey(account.getAccountType())) {
            newId = accountMap.insert(account);

        } else {
            // Every other type writes the Account row and its companion row in one transaction, so
            // the two either both exist or neither does.
            ImdgTransaction imdgTransaction = imdgProvider.newTransaction();
            imdgTransaction.beginTransaction();
            // txOk becomes true only after every insert has succeeded. Any exception leaves it
            // false, so the finally block rolls back and the exception still propagates to the
            // caller.
            boolean txOk = false;
            try {
                // This local handle shadows the field, so the account insert is part of the
                // transaction.
                Imdg<Account> accountMap = imdgTransaction.getImdg("Map_Account", Account.class);
                newId = accountMap.insert(account);

                if (!AccountType.Corr.equalsByKey(account.getAccountType())) {
                    // Info, Depo and Clrn each get a companion row. Anlt and any other type get
                    // only the Account row, and the warning below is logged for them.
                    if (AccountType.Info.equalsByKey(account.getAccountType())) {
                        makeInfoPart(imdgTransaction, account);

                    } else if (AccountType.Depo.equalsByKey(account.getAccountType())) {
                        makeDepoPart(imdgTransaction, account, req);

                    } else if (AccountType.Clrn.equalsByKey(account.getAccountType())) {
                        makeClrnPart(imdgTransaction, account);

                    } else {
                        log.warn("Unexpected AccountType={}. Do not create additional record to other table's", account.getAccountType());
                    }
                }

                txOk = true;
            } finally {
                if (txOk) {
                    imdgTransaction.commitTransaction();
                } else {
                    log.debug("failed insert, new account id {} rollback", newId);
                    imdgTransaction.rollbackTransaction();
                }
            }
        }

        // null tells the caller that the request succeeded.
        log.debug("successfully processed, new account id {}", newId);
        return null;
    }

    /**
     * Creates the InformationAccount for a new Info account inside the caller's transaction. Its
     * clearingAccountId comes from the first Anlt account in the same currency whose companyId
     * equals Sender.One's id. This lookup reads the shared accountMap field, not the transaction.
     * When no such account exists the field is left unset and only a warning is logged; the insert
     * still happens.
     */
    protected void makeInfoPart(ImdgTransaction imdgTransaction, Account account) {
        Imdg<InformationAccount> informationAccountMap = imdgTransaction.getImdg("Map_InformationAccount", InformationAccount.class);

        InformationAccount infoAcc = new InformationAccount();
        infoAcc.setAccountId(account.getId());

        Account firstAccountAntl = accountMap.getFirstObjectByFieldValues(Map.of(
                "companyId", Sender.One.getId(),
                "accountType", AccountType.Anlt.getKey(),
                "currency", account.getCurrency()));

        if (firstAccountAntl == null) {
            log.warn("Can not find 1 ANTL {} account for fill information ClearingAccountId.", account.getCurrency());
        } else {
            infoAcc.setClearingAccountId(firstAccountAntl.getId());
        }

        infoAcc.setCompanyId(account.getCompanyId());

        final Long infoId = informationAccountMap.insert(infoAcc);
        log.debug("For account id={} make InformationAccount id={}", account.getId(), infoId);
    }

    /**
     * Creates the DepoAccount row inside the caller's transaction. The depo type is set to
     * DepoAccountType C only when the account number contains "BC"; otherwise, or when the number
     * is null, it stays unset. Example: a number containing "BC" gets C, any other number gets
     * none.
     */
    protected void makeDepoPart(ImdgTransaction imdgTransaction, Account account, CorrespondentAccountNewRequest req) {
        Imdg<DepoAccount> depoAccountMap = imdgTransaction.getImdg("Map_DepoAccount", DepoAccount.class);

        DepoAccount depoAcc = new DepoAccount();
        depoAcc.setAccountId(account.getId());
        depoAcc.setCompanyId(account.getCompanyId());
        if (account.getAccount() != null && account.getAccount().contains("BC")) {
            depoAcc.setDepoAccountType(DepoAccountType.C.getKey());
        }

        final Long depoId = depoAccountMap.insert(depoAcc);
        log.debug("For account id={} make DepoAccount id={}", account.getId(), depoId);
    }

    /**
     * Creates the ClearingAccount row, holding only the account and company ids, inside the
     * caller's transaction.
     */
    protected void makeClrnPart(ImdgTransaction imdgTransaction, Account account) {
        Imdg<ClearingAccount> clearingAccountMap = imdgTransaction.getImdg("Map_ClearingAccount", ClearingAccount.class);

        ClearingAccount clnrAcc = new ClearingAccount();
        clnrAcc.setAccountId(account.getId());
        clnrAcc.setCompanyId(account.getCompanyId());

        final Long clrnId = clearingAccountMap.insert(clnrAcc);
        log.debug("For account id={} make ClearingAccount id={}", account.getId(), clrnId);
    }


    /**
     * Update account with new values <br/>
     * Only Status may be to change
     *
     * @param userRequest {@link CorrespondentAccountUpdateRequest}
     * @return - null (all ok) otherwise - RequestInfoUpdate with error
     */
    public ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate correspondentAccountUpdate(
            BaseRequest<CorrespondentAccountUpdateRequest> userRequest) {
        log.debug("CorrespondentAccountUpdateRequest received");

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) return requestInfoUpdate;

        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, accountUpdateRequestValidator);
        if (requestInfoUpdate != null) return requestInfoUpdate;

        final CorrespondentAccountUpdateRequest request = userRequest.getRequestPayload();

        // The update validator has already run, so the id is looked up directly in the shared map
        // without a transaction.
        Account account = accountMap.getSingleObjectByID(request.getId());

        // accountType may be sent but cannot be changed. A value that differs from the stored one
        // returns a WrongFieldValue error naming "accountType", while a null value skips the
        // check.
        if (request.getAccountType() != null && !request.getAccountType().equals(account.getAccountType())) {
            requestInfoUpdate = makeError(userRequest.getId(), AccountError.WrongFieldValue, "accountType");
            return requestInfoUpdate;
        }

        // A null status keeps the current one. The updated timestamp is refreshed on every call,
        // even when no field changes.
        if (request.getStatus() != null) {
            account.setStatus(request.getStatus());
        }
        account.setUpdated(Instant.now());

        // The whole loaded object is written back, so only status and updated differ from what was
        // read.
        accountMap.update(account);

        log.debug("successfully processed, update account id {}", account.getId());
        return null;
    }

    /**
     * For correspondent account block operation
     * request must contain Id of account
     *
     * @param userRequest CommonIdRequest with Id into payload
     * @return - null (all ok) otherwise - RequestInfoUpdate with error
     */
    public ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate correspondentAccountBlock(BaseRequest<CommonIdRequest> userRequest) {
        log.debug("AccountBlockRequest received");

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) return requestInfoUpdate;

        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, accountBlockRequestValidator);
        if (requestInfoUpdate != null) return requestInfoUpdate;

        final CommonIdRequest request = userRequest.getRequestPayload();

        Account account = accountMap.getSingleObjectByID(request.getId());
        // Sets Blocked whatever the current status is, so blocking an already blocked account
        // still refreshes its updated time.
        account.setStatus(ServiceStatus.Blocked.getKey());
        account.setUpdated(Instant.now());

        accountMap.update(account);

        log.debug("successfully processed, block account id {}", account.getId());
        return null;
    }


    /**
     * Блокирует все ещё не заблокированные счета обслуживаемой компании
     * и отправляет запрос на следующий шаг терминации.
     *
     * @param userRequest AccountTerminationRequest
     * @return null or error
     */
    public ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate accountTerminationForCompany(
            BaseRequest<AccountTerminationRequest> userRequest) {
        log.debug("AccountTerminationRequest received, id={}", userRequest.getId());

        // Termination has a role check but no payload validator, so companyId is used as sent.
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) return requestInfoUpdate;

        final AccountTerminationRequest req = userRequest.getRequestPayload();
        final Long companyId = req.getCompanyId();

        // Accounts are read by a query on companyId outside the transaction. An empty result still
        // commits an empty transaction and forwards the request to the next step.
        Collection<Account> accounts = accountMap.getCollectionObjectsBySQL("companyId=" + companyId);
        log.trace("Found {} accounts (will be terminated) by company {}", accounts.size(), companyId);

        int blockCount = 0;

        ImdgTransaction tx = imdgProvider.newTransaction();
        boolean txOk = false;
        try {
            // beginTransaction is inside the try, so a failure there also reaches the rollback in
            // finally.
            tx.beginTransaction();
            Imdg<Account> accountMap = tx.getImdg("Map_Account", Account.class);

            for (Account account : accounts) {
                // Accounts that are already blocked are skipped, so blockCount counts only the
                // accounts changed here. Example: 5 found, 2 already blocked, gives 3 updates and
                // blockCount 3.
                if (!ServiceStatus.Blocked.equalsByKey(account.getStatus())) {
                    account.setStatus(ServiceStatus.Blocked.getKey());
                    account.setUpdated(Instant.now());
                    accountMap.update(account);
                    blockCount++;
                }
            }

            txOk = true;
        } finally {
            if (txOk) {
                tx.commitTransaction();
            } else {
                tx.rollbackTransaction();
            }
        }

        log.debug("For company {} block {} account (of {} account)", companyId, blockCount, accounts.size());

        // The next termination step is sent only after the commit; an exception in the transaction
        // skips it. The returned id of the new request is logged with the original id to link the
        // two.
        Long reqId = kafkaSender.sendRequestToQueue("account-termination-step2", req);
        log.info("On termination request id={} send to next step {} new request id={}", userRequest.getId(), "account-termination-step2", reqId);

        log.debug("successfully processed, account termination");
        return null;
    }

    /**
     * Builds the error response. The error enum and its arguments are turned into text by the
     * message resolver, and the request id and Error status are set. For example, WrongFieldValue
     * with "accountType" names the rejected field in the message.
     */
    private RequestInfoUpdate makeError(Long reqId, AccountError accountError, Object... args) {
        final String errMsg = messageResolver.resolve(new EnumMessage<>(accountError, args));

        return new RequestInfoUpdate()
                .setId(reqId)
                .setStatus(Status.Error)
                .setMessage(errMsg);
    }
}
