/*
 * Creates and deletes AccountSymbols records in Map_AccountSymbols for requests from two queue
 * destinations. Both handlers check the caller's role first and return any error response from
 * that check. Creation also runs a validator up to its first error, then inserts a record whose id
 * is taken from the map's sequence. Deletion looks the record up by id and returns an
 * AccountNotFound error when it is absent. Both return null on success.
 */
package ru.tordenor.clearing.account.service;

import java.util.function.Function;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.AccountSymbols;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.AccountSymbolsNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonIdRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class AccountSymbolsService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final ValidationHelper validationHelper;
    private final UserRoleVerification userRoleVerification;
    private final ImdgProvider imdgProvider;
    /**
     * Handle to Map_AccountSymbols, resolved once in the constructor and used by both handlers
     * without a transaction.
     */
    private final Imdg<AccountSymbols> accountSymbolsImdg;
    private final RequestHelper requestHelper;

    /**
     * Builds a fresh validator for each new-record payload; validateTillFirstError applies it and
     * stops at the first error it reports.
     */
    private final Function<AccountSymbolsNewRequest, IValidator> accountSymbolsNewRequestValidator;
    private final IMessageResolver messageResolver;
    private final Producer<String, Object> kafkaProducer;
    private final KafkaSender kafkaSender;

    public AccountSymbolsService(Consumer<String, Object> kafkaQueue,
                                 Producer<String, Object> kafkaProducer,
                                 KafkaSender kafkaSender,
                                 ImdgProvider imdgProvider,
                                 ValidationHelper validationHelper,
                                 UserRoleVerification userRoleVerification,
                                 IMessageResolver messageResolver,
                                 RequestHelper requestHelper,
                                 @Qualifier("accountSymbolsDepoNewRequest") Function<AccountSymbolsNewRequest, IValidator> accountSymbolsNewRequestValidator) {
        super(kafkaQueue, kafkaProducer);
        this.kafkaProducer = kafkaProducer;
        this.kafkaSender = kafkaSender;

        this.validationHelper = validationHelper;
        this.userRoleVerification = userRoleVerification;

        this.requestHelper = requestHelper;

        this.imdgProvider = imdgProvider;
        accountSymbolsImdg = imdgProvider.getImdg("Map_AccountSymbols", AccountSymbols.class);

        this.accountSymbolsNewRequestValidator = accountSymbolsNewRequestValidator;
        this.messageResolver = messageResolver;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Waits for the grid before any handler is registered, because the handlers rely on the
        // map resolved in the constructor.
        imdgProvider.waitAvailable();

        // The new and delete destinations are bound to their handlers through the inherited
        // callbacks map; the payload class must match each handler's BaseRequest type.
        callback(AccountSymbolsNewRequest.class)
                .setFunction(this::accountSymbolsNew)
                .forDestination("depo-accounts-symbols-new", callbacks::put);

        callback(CommonIdRequest.class)
                .setFunction(this::accountSymbolsDelete)
                .forDestination("depo-accounts-symbols-delete", callbacks::put);

        // init() is called only after both destinations are registered.
        init();
    }

    protected RequestInfoUpdate accountSymbolsNew(BaseRequest<AccountSymbolsNewRequest> userRequest) {
        log.debug("AccountSymbolsNewRequest received, id={}", userRequest.getId());

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest,accountSymbolsNewRequestValidator);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        final AccountSymbolsNewRequest req = userRequest.getRequestPayload();

        // The id is drawn from the map's own sequence and set on the record before insert, so the
        // logged id is the one the record was given.
        Long id = accountSymbolsImdg.nextIDSequenceFor();

        AccountSymbols accountSymbols = new AccountSymbols();
        accountSymbols.setId(id);
        // Only the account id and the symbol value come from the request, and both have passed the
        // validator by this point.
        accountSymbols.setAccountId(req.getAccountId());
        accountSymbols.setAccountSymbolValue(req.getAccountSymbolValue());
        accountSymbolsImdg.insert(accountSymbols);

        log.debug("successfully processed, id {}. New accountSymbols.id={} was created", id, accountSymbols.getId());

        return null;
    }

    protected RequestInfoUpdate accountSymbolsDelete(BaseRequest<CommonIdRequest> userRequest) {
        log.debug("AccountSymbolsDeleteRequest(CommonIdRequest) received, id={}", userRequest.getId());

        // Deletion runs the role check only; there is no payload validator, so a missing record is
        // caught by the lookup below.
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        final CommonIdRequest req = userRequest.getRequestPayload();

        AccountSymbols accountSymbols = accountSymbolsImdg.getSingleObjectByID(req.getId());
        // An unknown id returns an AccountNotFound error built by RequestHelper with the id as
        // argument, and nothing is deleted.
        if (accountSymbols == null) {
            return requestHelper.makeErrorResponse(userRequest, AccountError.AccountNotFound, req.getId());
        }

        // The loaded object is passed to delete, so only a record that was actually found is
        // removed.
        accountSymbolsImdg.delete(accountSymbols);

        log.debug("successfully processed, id {}. New accountSymbols.id={} was deleted", userRequest.getId(), accountSymbols.getId());
        return null;
    }
}
