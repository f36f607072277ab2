/*
 * Creates depository accounts from two Kafka topics: single requests on "depo-account-new" and
 * batches of rows on "account-new-sdf08". Each depo account is an Account of type Depo plus a
 * DepoAccount that points to it through accountId. Account numbers containing "BC" always get type
 * C. After a batch commits, the per-row results go to "statement-process" for the statement
 * service. Each account inserted by either handler triggers a message on "notification-new".
 * Handlers return null on success, or a RequestInfoUpdate describing the first error.
 */
package ru.tordenor.clearing.account.service;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.DepoAccountNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01.AccountSdf01Request;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01.AccountSdfRequestPart;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.AccountSdfToStatementRequestPart;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationNewRequest;
import ru.tordenor.clearing.platform.messaging.serialization.LogFormatter;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.DepoAccountType;
import ru.tordenor.platform.enumeration.ObjectType;
import ru.tordenor.platform.enumeration.Priority;
import ru.tordenor.platform.enumeration.SdfTable;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.ImdgTransaction;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class DepoAccountService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * Sends both outgoing messages. sendRequestToQueue returns a Long request id.
     */
    private final KafkaSender kafkaSender;
    private final ValidationHelper validationHelper;
    private final ImdgProvider imdgProvider;
    /**
     * Used by both handlers to complete a new Account from its related records before it is
     * inserted.
     */
    private final AccountHelper accountService;

    private final Function<DepoAccountNewRequest, IValidator> depoAccountNewRequestValidator;

    /**
     * DepoAccountService constructor
     *
     * @param kafkaQueue                     - kafkaQueue
     * @param kafkaProducer                  - kafka producer
     * @param kafkaSender                    - kafka sender
     * @param validationHelper               - validation helper
     * @param imdgProvider                   - imdg provider
     * @param accountService                 - account helper
     * @param depoAccountNewRequestValidator - depoAccountNewRequestValidator
     */
    public DepoAccountService(Consumer<String, Object> kafkaQueue,
                              Producer<String, Object> kafkaProducer,
                              KafkaSender kafkaSender,
                              ValidationHelper validationHelper,
                              ImdgProvider imdgProvider,
                              AccountHelper accountService,
                              @Qualifier("depoAccountNewRequestValidator") Function<DepoAccountNewRequest, IValidator> depoAccountNewRequestValidator) {
        // QueueConsumer gets the consumer and producer it uses for the topics registered in
        // afterPropertiesSet.
        super(kafkaQueue, kafkaProducer);
        this.kafkaSender = kafkaSender;
        this.validationHelper = validationHelper;
        this.imdgProvider = imdgProvider;
        this.accountService = accountService;
        this.depoAccountNewRequestValidator = depoAccountNewRequestValidator;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Both topics are bound to handlers in the inherited callbacks map. The batch topic
        // carries AccountSdf01Request payloads.
        callback(DepoAccountNewRequest.class)
                .setFunction(this::depoAccountNew)
                .forDestination("depo-account-new", callbacks::put);

        callback(AccountSdf01Request.class)
                .setFunction(this::accountNewSdf08)
                .forDestination("account-new-sdf08", callbacks::put);

        // init runs after both registrations, so the callbacks map is complete when it is called.
        init();
    }

    /**
     * Create the new depo account request
     *
     * @param userRequest - request
     * @return - error info or null if no error
     */
    public RequestInfoUpdate depoAccountNew(BaseRequest<DepoAccountNewRequest> userRequest) {
        log.debug("DepoAccountNewRequest received");
        // The first failing rule is returned as the error, and nothing is written.
        RequestInfoUpdate requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, depoAccountNewRequestValidator);

        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        DepoAccountNewRequest req = userRequest.getRequestPayload();
        Instant now = Instant.now();

        // The Account gets type Depo. Unlike the bank path, no currency is set here.
        Account account = new Account();
        account.setAccount(req.getAccount());
        account.setAccountType(AccountType.Depo.getKey());

        // A missing status defaults to WorkflowStatus.Active. A supplied status is copied
        // unchanged.
        if (req.getStatus() == null) {
            account.setStatus(WorkflowStatus.Active.getKey());
            log.trace("Status not set in request. Use default: {}", account.getStatus());
        } else {
            account.setStatus(req.getStatus());
        }

        account.setCompanyId(req.getCompanyId());
        account.setCreated(now);
        account.setUpdated(now);

        // fill account from the relations
        requestInfoUpdate = accountService.fillAccountFromRelation(account, userRequest.getId(), true);

        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        // Both ids stay -1 until their insert returns, which lets the failure log show how far the
        // inserts got.
        Long depoAccountId = -1L;
        Long accountId = -1L;

        ImdgTransaction imdgTransaction = imdgProvider.newTransaction();
        boolean txOk = false;

        imdgTransaction.beginTransaction();

        DepoAccount depoAccount = null;
        try {
            Imdg<Account> accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
            Imdg<DepoAccount> depoAccountImdg = imdgProvider.getImdg("Map_DepoAccount", DepoAccount.class);

            // The Account is inserted first because its generated id is needed for
            // DepoAccount.accountId.
            accountId = accountImdg.insert(account);

            depoAccount = new DepoAccount();
            depoAccount.setCompanyId(req.getCompanyId());
            depoAccount.setAccountId(accountId);
            // accounts containing "BC" get depo account type C
            if (account.getAccount() != null && account.getAccount().contains("BC")) {
                depoAccount.setDepoAccountType(DepoAccountType.C.getKey());
            } else {
                // The request's type is used only when the number lacks "BC". contains is
                // case-sensitive, so "40BC01" becomes C whatever the request says, while "40bc01"
                // keeps the requested type.
                depoAccount.setDepoAccountType(req.getDepoAccountType());
            }
            depoAccountId = depoAccountImdg.insert(depoAccount);

            // Set only when both inserts completed. An exception leaves it false, so finally rolls
            // back and the exception propagates.
            txOk = true;
        } finally {
            if (txOk) {
                imdgTransaction.commitTransaction();
                log.debug("successfully processed, new depo account id {}, account id {}", depoAccountId, accountId);
            } else {
                log.debug("failed insert, new depo account id {}, new account id {} (if id = -1 then insert is failed)", depoAccountId, accountId);
                imdgTransaction.rollbackTransaction();
            }
        }

        // notify about the new account
        if (txOk && depoAccount != null) {
            // Sent only after the commit, so a failed send cannot undo the stored account.
            sendNotificationAccountNewRequest(account);
        }

        return null;
    }

    /**
     * Processes every row of the batch in one transaction and gives each row exactly one result
     * part, keyed by its sdfId. A row whose relations cannot be filled gets an error part and is
     * skipped without stopping the batch. An account that already exists gets an empty part, as
     * does a newly created one. Only an exception rolls back the whole batch.
     */
    public RequestInfoUpdate accountNewSdf08(BaseRequest<AccountSdf01Request> userRequest) {
        log.debug("AccountSdf08Request received, id={}", userRequest.getId());
        AccountSdf01Request req = userRequest.getRequestPayload();

        // accountToStatement collects a result for every row, in row order. accountsToNotification
        // collects only the accounts actually inserted.
        List<AccountSdfToStatementRequestPart> accountToStatement = new ArrayList<>();
        List<Account> accountsToNotification = new ArrayList<>();

        ImdgTransaction imdgTransaction = imdgProvider.newTransaction();
        boolean txOk = false;

        imdgTransaction.beginTransaction();

        try {
            Imdg<Account> accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
            Imdg<DepoAccount> depoAccountImdg = imdgProvider.getImdg("Map_DepoAccount", DepoAccount.class);

            for (AccountSdfRequestPart accountReq : req.getAccounts()) {
                // Taken per row, so created and updated may differ slightly between rows of one
                // batch.
                Instant now = Instant.now();

                Account account = new Account();
                account.setAccount(accountReq.getAccount());
                account.setAccountType(AccountType.Depo.getKey());

                // Every row is created Active. No status is read from the row.
                account.setStatus(WorkflowStatus.Active.getKey());

                account.setCompanyId(accountReq.getCompanyId());
                account.setCreated(now);
                account.setUpdated(now);

                // fill account from the relations
                RequestInfoUpdate requestInfoUpdate = accountService.fillAccountFromRelation(account, userRequest.getId(), true);

                // The error code is always ClearingCategoryNotFound, and the helper's message goes
                // into the error text.
                if (requestInfoUpdate != null) {
                    log.warn("Error fill new account from relation. {}", requestInfoUpdate.getMessage());
                    AccountSdfToStatementRequestPart responsePart = new AccountSdfToStatementRequestPart();
                    responsePart.setSdfId(accountReq.getSdfId());
                    responsePart.setErrorCode(AccountError.ClearingCategoryNotFound.getId());
                    responsePart.setErrorText(requestInfoUpdate.getMessage());
                    accountToStatement.add(responsePart);
                    continue;
                }

                // escape single quotes so the account number cannot alter the query
                String accountNumber = accountReq.getAccount();
                String escapedAccount = accountNumber == null ? null : accountNumber.replace("'", "''");
                // The filter becomes a WHERE-style condition. For example, the number O'Neil
                // yields account = 'O''Neil'. This check runs after the relation fill, so a
                // duplicate row whose relations fail is reported as an error, not as existing.
                Account existingAccount = accountImdg.getFirstObjectBySQL("account = '%s'".formatted(escapedAccount));

                // An existing account is reported with a null code and null text, exactly like a
                // success. No record is written and no notification is sent for it.
                if (existingAccount != null) {
                    log.debug("Account {} already exists", accountReq.getAccount());
                    AccountSdfToStatementRequestPart responsePart = new AccountSdfToStatementRequestPart();
                    responsePart.setSdfId(accountReq.getSdfId());
                    responsePart.setErrorCode(null);
                    responsePart.setErrorText(null);
                    accountToStatement.add(responsePart);
                    continue;
                }

                // These ids serve only the creation log below.
                Long depoAccountId = -1L;
                Long accountId = -1L;

                // The account is queued for notification right after its insert. If a later insert
                // throws, the whole batch rolls back, and the exception propagates before any
                // notification is sent.
                accountId = accountImdg.insert(account);
                accountsToNotification.add(account);

                DepoAccount depoAccount = new DepoAccount();
                depoAccount.setCompanyId(accountReq.getCompanyId());
                depoAccount.setAccountId(accountId);

                // accounts containing "BC" get depo account type C
                if (account.getAccount() != null && account.getAccount().contains("BC")) {
                    depoAccount.setDepoAccountType(DepoAccountType.C.getKey());
                } else {
                    // The type here comes from the row's getAccountType, whereas the
                    // single-request path uses getDepoAccountType.
                    depoAccount.setDepoAccountType(accountReq.getAccountType());
                }

                depoAccountId = depoAccountImdg.insert(depoAccount);

                log.debug("New account {}, depoAccount {} was created.", accountId, depoAccountId);

                AccountSdfToStatementRequestPart responsePart = new AccountSdfToStatementRequestPart();
                responsePart.setSdfId(accountReq.getSdfId());
                responsePart.setErrorCode(null);
                responsePart.setErrorText(null);
                accountToStatement.add(responsePart);
            }

            // Reached only if every row was handled without an exception, including rows that were
            // skipped by continue.
            txOk = true;
        } finally {
            if (txOk) {
                imdgTransaction.commitTransaction();
            } else {
                log.debug("failed insert, new clearing accounts. Request id={}", userRequest.getId());
                imdgTransaction.rollbackTransaction();
            }
        }

        // Send result to statement service.
        sendStatementRequestBack(req.getGroupingSdf01Id(), req.getGroupingSdf02Id(), accountToStatement);

        // Reached only after a commit, because an exception from the loop propagates through
        // finally. The statement result is therefore always sent before the notifications.
        if (txOk) {
            // Notification
            for (Account account : accountsToNotification) {
                sendNotificationAccountNewRequest(account);
            }
        }

        // The count covers every row, whether it errored, already existed or was created.
        log.debug("successfully processed, grouping id={}, processed number={}", req.getGroupingSdf01Id(), accountToStatement.size());

        // Null even when some rows failed. Per-row errors reach only the statement service,
        // through the results list.
        return null;
    }

    /**
     * Отправить отчет по созданным счетам
     *
     * @param groupingSdf01Id      id
     * @param groupingSdf02Id      id
     * @param results              result info
     */
    public void sendStatementRequestBack(Long groupingSdf01Id,
                                         Long groupingSdf02Id,
                                         List<AccountSdfToStatementRequestPart> results) {
        // One StatementRequest carries the results for the whole batch.
        StatementRequest request = new StatementRequest();

        // Должны совпадать с пришедшим request'ом
        request.setGroupId(groupingSdf01Id);
        request.setChildGenerationId(groupingSdf02Id);

        // These three values are the same on every call. Only the two group ids and the results
        // list vary.
        request.setContinueSdf(true);
        request.setAccountCreationResults(results);
        request.setFromAccount(true);
        request.setTable(SdfTable.SDF_08);

        log.debug("Send message to kafka \"{}\": {}", "statement-process", LogFormatter.toStringWrapper(request));
        // The request id returned by sendRequestToQueue is not used here.
        kafkaSender.sendRequestToQueue("statement-process", request);
    }

    /**
     * Отправка уведомления
     *
     * @param account счет
     * @return id запроса
     */
    public Long sendNotificationAccountNewRequest(Account account) {
        // The comment text carries only the account number. The request sets just object type,
        // priority and this comment.
        String message = String.format("Добавлен новый счет %s", account.getAccount());
        String destination = "notification-new";

        NotificationNewRequest request = new NotificationNewRequest();

        request.setObjectType(ObjectType.rgst.getKey());
        request.setPriority(Priority.HIGH.getKey());
        request.setComment(message);

        log.debug("Send message to kafka \"{}\": {}", "notification-new", LogFormatter.toStringWrapper(request));
        // The request id is returned to the caller, although both callers in this class ignore it.
        Long rKey = kafkaSender.sendRequestToQueue("notification-new", request);

        // Logged at trace level so the account can be matched to its notification request id.
        log.trace("About account.id={} send notification request id={}", account.getId(), rKey);

        return rKey;
    }
}
