/*
 * Handles Kafka requests to add and to update fixed income cash flow records held in the
 * Map_FixedIncomeCashFlow store. afterPropertiesSet registers the two handlers in the inherited
 * callbacks map and then calls init. Each handler checks the Admin role, then calls a synchronized
 * worker that validates with an injected validator function and writes to the store. A
 * ValidationException becomes an error response, and success returns null. Creation copies every
 * field from the request, whereas update only replaces the fields the request supplies.
 */
package ru.tordenor.clearing.securities.service.cud;

import java.util.function.Function;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeCashFlow;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeCashFlowNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeCashFlowUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.error.ValidationException;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class FixedIncomeCashFlowService extends QueueConsumer implements InitializingBean {


    private final Logger log = LoggerFactory.getLogger(getClass());

    private final Imdg<FixedIncomeCashFlow> fixedIncomeCashFlowImdg;
    private final ImdgProvider imdgProvider;
    private final UserRoleVerification userRoleVerification;
    private final ValidationHelper validationHelper;
    private final RequestHelper requestHelper;

    private final Function<FixedIncomeCashFlowNewRequest, IValidator> fixedIncomeCashFlowNewRequestValidator;
    private final Function<FixedIncomeCashFlowUpdateRequest, IValidator> fixedIncomeCashFlowUpdateRequestValidator;

    public FixedIncomeCashFlowService(Consumer<String, Object> kafkaQueue,
                                      Producer<String, Object> kafkaResponseQueue, ImdgProvider imdgProvider,
                                      UserRoleVerification userRoleVerification, ValidationHelper validationHelper,
                                      RequestHelper requestHelper,
                                      @Qualifier("fixedIncomeCashFlowNewRequestValidator") Function<FixedIncomeCashFlowNewRequest, IValidator> fixedIncomeCashFlowNewRequestValidator,
                                      @Qualifier("fixedIncomeCashFlowUpdateRequestValidator") Function<FixedIncomeCashFlowUpdateRequest, IValidator> fixedIncomeCashFlowUpdateRequestValidator) {
        super(kafkaQueue, kafkaResponseQueue);
        this.imdgProvider = imdgProvider;
        // The verifier is set to Admin and the returned object is kept, so both handlers require
        // that role.
        this.userRoleVerification = userRoleVerification.setRoleForVerification(UserRole.Admin);
        this.validationHelper = validationHelper;
        this.requestHelper = requestHelper;
        this.fixedIncomeCashFlowNewRequestValidator = fixedIncomeCashFlowNewRequestValidator;
        this.fixedIncomeCashFlowUpdateRequestValidator = fixedIncomeCashFlowUpdateRequestValidator;
        fixedIncomeCashFlowImdg = imdgProvider.getImdg("Map_FixedIncomeCashFlow", FixedIncomeCashFlow.class);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        log.debug("EquitySecurityNewRequest received");
        // Both destinations are put into callbacks before init is called below.
        callback(FixedIncomeCashFlowNewRequest.class).setFunction(this::fixedIncomeCashFlowNew).forDestination("fixed-income-cash-flow-new", callbacks::put);
        callback(FixedIncomeCashFlowUpdateRequest.class).setFunction(this::fixedIncomeCashFlowUpdate).forDestination("fixed-income-cash-flow-update", callbacks::put);
        init();
    }

    /**
     * # Добавлена новая дата потока выплат по держателю облигации
     */
    public RequestInfoUpdate fixedIncomeCashFlowNew(BaseRequest<FixedIncomeCashFlowNewRequest> userRequest) {
        log.debug("FixedIncomeCashFlowNewRequest received id = {}", userRequest.getId());
        try {
            userRoleVerification.validateRoleAndThrow(userRequest);
            FixedIncomeCashFlow fixedIncomeCashFlow = fixedIncomeCashFlowNew0(userRequest.getRequestPayload());

            log.debug("successfully processed, request id {}, new object id {}", userRequest.getId(), fixedIncomeCashFlow.getId());
        } catch (ValidationException e) {
            // Only ValidationException is turned into an error response; any other exception,
            // including a parse failure in the worker, leaves the method.
            return requestHelper.makeErrorResponse(userRequest, e.getEnumMsg());
        }
        return null;
    }

    /**
     * # Добавлена новая дата потока выплат по держателю облигации
     */
    public synchronized FixedIncomeCashFlow fixedIncomeCashFlowNew0(FixedIncomeCashFlowNewRequest req) throws ValidationException {

        // Throws at the first failing rule, before anything is built or stored. Synchronized
        // together with the update worker, so the two never run at once on this instance.
        validationHelper.validateTillFirstErrorAndThrow(req, fixedIncomeCashFlowNewRequestValidator);
        FixedIncomeCashFlow fixedIncomeCashFlow = new FixedIncomeCashFlow();
        // The symbol text is parsed as a Long and used as the security id, e.g. "42" gives 42; a
        // null or non-numeric symbol throws NumberFormatException.
        fixedIncomeCashFlow.setSecurityId(Long.valueOf(req.getSecuritySymbol()));
        fixedIncomeCashFlow.setAccruedCoupon(req.getAccruedCoupon());
        fixedIncomeCashFlow.setNominalValue(req.getNominalValue());
        fixedIncomeCashFlow.setNumber(req.getNumber());
        fixedIncomeCashFlow.setValueDate(req.getValueDate());

        // Stored directly through the shared handle, without a transaction.
        fixedIncomeCashFlowImdg.insert(fixedIncomeCashFlow);
        return fixedIncomeCashFlow;
    }

    /**
     * # Обновить дату потока выплат по держателю облигации
     */
    public RequestInfoUpdate fixedIncomeCashFlowUpdate(BaseRequest<FixedIncomeCashFlowUpdateRequest> userRequest) {
        log.debug("FixedIncomeCashFlowUpdateRequest received id = {}", userRequest.getId());
        try {
            userRoleVerification.validateRoleAndThrow(userRequest);
            FixedIncomeCashFlow fixedIncomeCashFlow = fixedIncomeCashFlowUpdate0(userRequest.getRequestPayload());

            log.debug("successfully processed, request id {}, update object id {}", userRequest.getId(), fixedIncomeCashFlow.getId());
        } catch (ValidationException e) {
            return requestHelper.makeErrorResponse(userRequest, e.getEnumMsg());
        }
        return null;
    }

    /**
     * # Обновить дату потока выплат по держателю облигации
     */
    public synchronized FixedIncomeCashFlow fixedIncomeCashFlowUpdate0(FixedIncomeCashFlowUpdateRequest req) throws ValidationException {
        // Validation runs before the lookup, so an invalid request never reads or changes the
        // stored record.
        validationHelper.validateTillFirstErrorAndThrow(req, fixedIncomeCashFlowUpdateRequestValidator);
        // обновить существующую запись
        FixedIncomeCashFlow fixedIncomeCashFlow = fixedIncomeCashFlowImdg.getSingleObjectByID(req.getId());
        // Partial update: a null field in the request keeps the stored value, e.g. a request
        // carrying only valueDate changes just that date. The security id is never touched by an
        // update.
        if (req.getAccruedCoupon() != null) fixedIncomeCashFlow.setAccruedCoupon(req.getAccruedCoupon());
        if (req.getNominalValue() != null) fixedIncomeCashFlow.setNominalValue(req.getNominalValue());
        if (req.getNumber() != null) fixedIncomeCashFlow.setNumber(req.getNumber());
        if (req.getValueDate() != null) fixedIncomeCashFlow.setValueDate(req.getValueDate());
        // The changed object is written back to the store.
        fixedIncomeCashFlowImdg.update(fixedIncomeCashFlow);
        log.debug("successfully processed, id {}", fixedIncomeCashFlow.getId());
        return fixedIncomeCashFlow;
    }
}
