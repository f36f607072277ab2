/*
 * Handles three kinds of bank-account requests that arrive on Kafka topics: create, edit and
 * block. afterPropertiesSet binds each topic to a handler and then calls init. Each handler checks
 * the caller's role first, then runs that request's validator. The first non-null
 * RequestInfoUpdate is returned as the error, and null means success. Every BankAccount is paired
 * with a general Account record through accountId. Create and edit write both records in one IMDG
 * transaction, while block changes only the Account.
 */
package ru.tordenor.clearing.account.service;

import java.time.Instant;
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
import ru.zennonia.classes.statics.data.account.BankAccount;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.BankAccountNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.BankAccountUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonIdRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.ImdgTransaction;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class BankAccountService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Map views not bound to any transaction. They serve the reads in update and block, and also
     * the write in block. The transactional handlers open their own views inside the transaction.
     */
    private final Imdg<BankAccount> bankAccountMap;
    private final Imdg<Account> accountMap;
    private final ImdgProvider imdgProvider;
    private final UserRoleVerification userRoleVerification;
    private final ValidationHelper validationHelper;
    /**
     * Used only by bankAccountNew, to complete the new Account from its related records before
     * anything is stored.
     */
    private final AccountHelper accountService;

    /**
     * Each is picked by bean qualifier and passed to validationHelper.validateTillFirstError,
     * which yields the first error found or null.
     */
    private final Function<BankAccountNewRequest, IValidator> bankAccountNewRequestValidator;
    private final Function<BankAccountUpdateRequest, IValidator> bankAccountUpdateRequestValidator;
    private final Function<CommonIdRequest, IValidator> bankAccountBlockRequestValidator;

    @Autowired
    public BankAccountService(Consumer<String, Object> kafkaQueue,
                              Producer<String, Object> kafkaProducer,
                              ImdgProvider imdgProvider,
                              UserRoleVerification userRoleVerification,
                              ValidationHelper validationHelper,
                              AccountHelper accountService,
                              @Qualifier("bankAccountNewRequestValidator") Function<BankAccountNewRequest, IValidator> bankAccountNewRequestValidator,
                              @Qualifier("bankAccountUpdateRequestValidator") Function<BankAccountUpdateRequest, IValidator> bankAccountUpdateRequestValidator,
                              @Qualifier("bankAccountBlockRequestValidator") Function<CommonIdRequest, IValidator> bankAccountBlockRequestValidator) {
        // QueueConsumer gets the consumer and producer it uses for the topics registered in
        // afterPropertiesSet.
        super(kafkaQueue, kafkaProducer);

        // These names must match the ones opened inside the transactions below ("Map_BankAccount",
        // "Map_Account"). Otherwise the reads here and the transactional writes would address
        // different maps.
        this.bankAccountMap = imdgProvider.getImdg("Map_BankAccount", BankAccount.class);
        this.accountMap = imdgProvider.getImdg("Map_Account", Account.class);
        this.imdgProvider = imdgProvider;
        this.userRoleVerification = userRoleVerification;
        this.validationHelper = validationHelper;
        this.accountService = accountService;

        this.bankAccountNewRequestValidator = bankAccountNewRequestValidator;
        this.bankAccountUpdateRequestValidator = bankAccountUpdateRequestValidator;
        this.bankAccountBlockRequestValidator = bankAccountBlockRequestValidator;
    }

    @Override
    public void afterPropertiesSet() {
        // Each registration pairs a payload class, a handler and a topic name, and stores them
        // through the inherited callbacks map. The block topic carries only a CommonIdRequest
        // holding the bank account id.
        callback(BankAccountNewRequest.class)
                .setFunction(this::bankAccountNew)
                .forDestination("bank-account-new", callbacks::put);

        callback(BankAccountUpdateRequest.class)
                .setFunction(this::bankAccountUpdate)
                .forDestination("bank-account-update", callbacks::put);

        callback(CommonIdRequest.class)
                .setFunction(this::bankAccountBlock)
                .forDestination("bank-account-block", callbacks::put);

        // Runs after all three registrations, so the callbacks map is complete when init is
        // called.
        init();
    }

    /**
     * New bank account request
     *
     * @param userRequest - request
     * @return - error info or null if no error
     */
    public RequestInfoUpdate bankAccountNew(BaseRequest<BankAccountNewRequest> userRequest) {
        log.debug("BankAccountNewRequest received");
        // The role check comes first. A non-null result is returned unchanged, and nothing is
        // validated or written.
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);

        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        // Validation stops at the first failing rule, so the caller receives one error at a time.
        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, bankAccountNewRequestValidator);

        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        final BankAccountNewRequest req = userRequest.getRequestPayload();
        Instant now = Instant.now();

        // The Account gets type Bank plus the account number, company and currency it shares with
        // the BankAccount. Both timestamps get the same Instant.
        Account account = new Account();
        account.setAccount(req.getAccount());
        account.setAccountType(AccountType.Bank.getKey());

        // A missing status defaults to WorkflowStatus.Active. A supplied status is copied as
        // given, with no further check here.
        if (req.getStatus() == null) {
            account.setStatus(WorkflowStatus.Active.getKey());
            log.trace("Status not set in request. Use default: {}", account.getStatus());
        } else {
            account.setStatus(req.getStatus());
        }

        account.setCompanyId(req.getCompanyId());
        account.setCurrency(req.getCurrency());
        account.setCreated(now);
        account.setUpdated(now);

        // fill account from the relations
        requestInfoUpdate = accountService.fillAccountFromRelation(account, userRequest.getId(), false);

        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        // Both ids stay at -1 until their insert returns, so the failure log shows which insert
        // did not complete. For example, accountId 17 with bankAccountId -1 means the second
        // insert threw.
        Long bankAccountId = -1L;
        Long accountId = -1L;
        // The Account is inserted first because its generated id becomes BankAccount.accountId.
        // Both inserts share this transaction, so if the second one throws, the first is rolled
        // back.
        ImdgTransaction imdgTransaction = imdgProvider.newTransaction();
        boolean txOk = false;

        imdgTransaction.beginTransaction();

        try {
            // These local views come from the transaction and shadow the fields, so both inserts
            // become part of it.
            Imdg<BankAccount> bankAccountMap = imdgTransaction.getImdg("Map_BankAccount", BankAccount.class);
            Imdg<Account> accountMap = imdgTransaction.getImdg("Map_Account", Account.class);

            accountId = accountMap.insert(account);
            BankAccount bankAccount = new BankAccount();

            bankAccount.setBankIdentificationCode(req.getBankIdentificationCode());
            bankAccount.setBankName(req.getBankName());
            bankAccount.setCorrespondentAccount(req.getCorrespondentAccount());
            bankAccount.setCorrespondentAccountName(req.getCorrespondentAccountName());
            bankAccount.setCurrency(req.getCurrency());
            bankAccount.setDestination(req.getDestination());
            bankAccount.setTaxpayerIdentificationNumber(req.getTaxpayerIdentificationNumber());
            bankAccount.setTaxRegistrationReasonCode(req.getTaxRegistrationReasonCode());
            bankAccount.setAccount(req.getAccount());
            bankAccount.setCompanyId(req.getCompanyId());
            bankAccount.setAccountId(accountId);
            bankAccount.setSwiftCode(req.getSwiftCode());
            bankAccount.setIntermediarySwiftCode(req.getIntermediarySwiftCode());

            bankAccountId = bankAccountMap.insert(bankAccount);

            // txOk is set only after every statement above has completed. Any exception leaves it
            // false, so finally rolls back and the exception still propagates to the caller.
            txOk = true;
        } finally {
            if (txOk) {
                imdgTransaction.commitTransaction();
                log.debug("successfully processed, new bank account id {}, account id {}", bankAccountId, accountId);
            } else {
                log.debug("failed insert, new bank account id {}, new account id {} (if id = -1 then insert is failed)", bankAccountId, accountId);
                imdgTransaction.rollbackTransaction();
            }
        }

        // Null signals success. The new ids are only logged, not returned to the caller.
        return null;
    }

    /**
     * Update bank account request
     *
     * @param userRequest - request
     * @return - error info or null if no error
     */
    private RequestInfoUpdate bankAccountUpdate(BaseRequest<BankAccountUpdateRequest> userRequest) {
        // The payload is read before the role check because its id is logged first.
        BankAccountUpdateRequest req = userRequest.getRequestPayload();

        log.debug("BankAccountUpdateRequest received id = {}", req.getId());

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);

        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, bankAccountUpdateRequestValidator);

        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        // Loaded outside the transaction through the field map. The fields replaced below are the
        // ones set on creation, except companyId and accountId, which keep their stored values.
        BankAccount bankAccount = bankAccountMap.getSingleObjectByID(req.getId());

        bankAccount.setBankIdentificationCode(req.getBankIdentificationCode());
        bankAccount.setBankName(req.getBankName());
        bankAccount.setCorrespondentAccount(req.getCorrespondentAccount());
        bankAccount.setCorrespondentAccountName(req.getCorrespondentAccountName());
        bankAccount.setCurrency(req.getCurrency());
        bankAccount.setDestination(req.getDestination());
        bankAccount.setTaxpayerIdentificationNumber(req.getTaxpayerIdentificationNumber());
        bankAccount.setTaxRegistrationReasonCode(req.getTaxRegistrationReasonCode());
        bankAccount.setAccount(req.getAccount());
        bankAccount.setSwiftCode(req.getSwiftCode());
        bankAccount.setIntermediarySwiftCode(req.getIntermediarySwiftCode());

        // The linked Account gets the same account number and currency, so the two records stay in
        // step. Its status, type and created time are left unchanged.
        Account account = accountMap.getSingleObjectByID(bankAccount.getAccountId());
        account.setAccount(req.account);
        account.setCurrency(req.getCurrency());
        account.setUpdated(Instant.now());

        // Both updates run in one transaction, Account first. An exception in either one rolls
        // back both.
        ImdgTransaction imdgTransaction = imdgProvider.newTransaction();
        boolean txOk = false;

        imdgTransaction.beginTransaction();
        try {
            Imdg<BankAccount> bankAccountMap = imdgTransaction.getImdg("Map_BankAccount", BankAccount.class);
            Imdg<Account> accountMap = imdgTransaction.getImdg("Map_Account", Account.class);

            accountMap.update(account);
            bankAccountMap.update(bankAccount);

            txOk = true;
        } finally {
            if (txOk) {
                imdgTransaction.commitTransaction();
                log.debug("successfully processed, new bank account id {}, account id {}", bankAccount.getId(),
                        account.getId());
            } else {
                log.debug("failed update, bank account id {}, new account id {}", bankAccount.getId(),
                        account.getId());
                imdgTransaction.rollbackTransaction();

            }
        }

        // Reached only after a commit, because an exception from the try block propagates past
        // this line.
        log.debug("successfully update, existing bankAccount with id {}", bankAccount.getId());

        return null;
    }

    /**
     * Block bank account request
     *
     * @param userRequest - request
     * @return - error info or null if no error
     */
    private RequestInfoUpdate bankAccountBlock(BaseRequest<CommonIdRequest> userRequest) {
        CommonIdRequest req = userRequest.getRequestPayload();

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);

        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        // The block validator works on the bare id request, the same shape used by other id-based
        // requests.
        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, bankAccountBlockRequestValidator);

        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        log.debug("CommonIdRequest received id = {}", req.getId());
        // Only the linked Account's status becomes ServiceStatus.Blocked, and the BankAccount
        // record itself is unchanged. The single write goes through the field map, with no
        // transaction.
        BankAccount bankAccount = bankAccountMap.getSingleObjectByID(req.getId());
        Account account = accountMap.getSingleObjectByID(bankAccount.getAccountId());

        account.setStatus(ServiceStatus.Blocked.getKey());
        account.setUpdated(Instant.now());

        accountMap.update(account);

        log.debug("successfully block, existing bankAccount with id {}", bankAccount.getId());

        return null;
    }
}
