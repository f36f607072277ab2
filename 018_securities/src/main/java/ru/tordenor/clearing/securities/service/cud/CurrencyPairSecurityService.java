/*
 * Handles create, update and delete requests for currency-pair securities arriving on three queue
 * destinations, keeping them in the Map_CurrencyPairSecurity grid map. Each protected handler logs
 * the request, checks the Admin role set in the constructor, and calls a synchronized worker. The
 * worker validates, builds or loads the object, stamps timestamps and writes it back. A
 * ValidationException is converted into an error response, while a null return means success.
 * Deletion does not remove the entry but marks it blocked.
 */
package ru.tordenor.clearing.securities.service.cud;

import java.time.Instant;
import java.util.Optional;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.security.CurrencyPairSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.security.CurrencyPairSecurityUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.securities.validation.ValidationProvider;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.error.ValidationException;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class CurrencyPairSecurityService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private final Imdg<CurrencyPairSecurity> currencyPairSecurityImdg;
    private final ImdgProvider imdgProvider;
    private final ImdgId idGenerator;

    private final ValidationProvider validation;
    private final UserRoleVerification userRoleVerification;
    private final ValidationHelper validationHelper;
    private final RequestHelper requestHelper;

    @Autowired
    public CurrencyPairSecurityService(Consumer<String,Object> kafkaQueue,
                                       Producer<String,Object> kafkaProducer,
                                       ImdgProvider imdgProvider,
                                       ValidationProvider validation,
                                       UserRoleVerification userRoleVerification,
                                       ValidationHelper validationHelper,
                                       RequestHelper requestHelper) {
        super(kafkaQueue, kafkaProducer);
        this.validation = validation;
        this.currencyPairSecurityImdg = imdgProvider.getImdg("Map_CurrencyPairSecurity", CurrencyPairSecurity.class);
        this.imdgProvider = imdgProvider;
        this.idGenerator = imdgProvider.getImdgIdGenerator();
        // setRoleForVerification returns the verifier it configures, so the stored field is the
        // one bound to UserRole.Admin that all three handlers check against.
        this.userRoleVerification = userRoleVerification.setRoleForVerification(UserRole.Admin);
        this.validationHelper = validationHelper;
        // Likewise keeps the helper returned after handing it this class's logger.
        this.requestHelper = requestHelper.setLogger(log);
    }

    /**
     * All three destinations are put into callbacks before waiting for the grid, and init is
     * called last.
     */
    public void afterPropertiesSet() {

        callback(CurrencyPairSecurityNewRequest.class)
                .setFunction(this::newCurrencyPairSecurity).forDestination("currency-pair-securities-new",callbacks::put);

        callback(CurrencyPairSecurityUpdateRequest.class)
                .setFunction(this::updateCurrencyPairSecurity).forDestination("currency-pair-securities-update",callbacks::put);

        callback(CommonDeleteRequest.class)
                .setFunction(this::deleteCurrencyPairSecurity).forDestination("currency-pair-securities-delete",callbacks::put);

        imdgProvider.waitAvailable();
        init();
}

    //CurrencyPairSecurity

    /**
     * Создание ценной бумаги(новой валветной пары)
     */
    protected RequestInfoUpdate newCurrencyPairSecurity(BaseRequest<CurrencyPairSecurityNewRequest> userRequest) {
        log.debug("CurrencyPairSecurityNewRequest received, id={}", userRequest.getId());
        // Here the role check returns a ready response instead of throwing; a non-null result is
        // the rejection and is passed back unchanged, so the worker never runs.
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) return requestInfoUpdate;

        CurrencyPairSecurity currencyPair=null;
        try{
            currencyPair=newCurrencyPairSecurity0(userRequest.getRequestPayload());
            log.debug("successfully processed, request id {}, new object id {}", userRequest.getId(), currencyPair.getId());
        }catch (ValidationException e){
            return requestHelper.makeErrorResponse(userRequest,e.getEnumMsg());
        }
        return null;
    }

    /**
     * Applies the new-request validator function to the request to obtain an IValidator, then
     * throws on its first error, so nothing is stored for an invalid request.
     */
    protected synchronized CurrencyPairSecurity newCurrencyPairSecurity0(CurrencyPairSecurityNewRequest req) throws ValidationException {
        IValidator validator = (IValidator) validation.currencyPairSecurityNewValidator().apply(req);
        Optional<EnumMessage> validationError = validator.tillFirstError();
        if (validationError.isPresent()) throw new ValidationException(validationError.get());

        //Создание валютной пары в базе данных
        CurrencyPairSecurity currencyPairSecurity = new CurrencyPairSecurity();
        currencyPairSecurity.setId(idGenerator.nextId());
        currencyPairSecurity.setInstrumentType(req.getInstrumentType());
        // The symbol is trimmed when it holds text and stored as null when it is null, empty or
        // blank; for example "  ABC " becomes "ABC" and "   " becomes null.
        currencyPairSecurity.setSecuritySymbol(StringUtils.hasText(req.getSecuritySymbol()) ? req.getSecuritySymbol().trim() : null);
        currencyPairSecurity.setBaseUnitSize(req.getBaseUnitSize());
        currencyPairSecurity.setCurrencyPairId(req.getCurrencyPairId());
        currencyPairSecurity.setSettlementType(req.getSettlementType());
        currencyPairSecurity.setClearingOrganization(req.getClearingOrganization());
        // The security id is set to the object's own freshly generated id, so both fields hold the
        // same value.
        currencyPairSecurity.setSecurityId(currencyPairSecurity.getId());
        currencyPairSecurity.setSecuritySymbol(StringUtils.hasText(req.getSecuritySymbol()) ? req.getSecuritySymbol().trim() : null);
        currencyPairSecurity.setShortName(req.getShortName());
        currencyPairSecurity.setFullName(req.getFullName());
        // A missing workflow status defaults to the key of WorkflowStatus.Active; a supplied
        // status is stored unchanged.
        if (req.getWorkflowStatus() == null) {
            currencyPairSecurity.setWorkflowStatus(WorkflowStatus.Active.getKey());
        } else {
            currencyPairSecurity.setWorkflowStatus(req.getWorkflowStatus());
        }

        // Created and updated share one Instant reading, so a new record starts with equal
        // timestamps.
        currencyPairSecurity.setCreated(Instant.now());
        currencyPairSecurity.setUpdated(currencyPairSecurity.getCreated());

        currencyPairSecurityImdg.insert(currencyPairSecurity);
        return currencyPairSecurity;
    }

    /**
     * Обновление ценные бумаги(валетной пары)
     */
    protected RequestInfoUpdate updateCurrencyPairSecurity(BaseRequest<CurrencyPairSecurityUpdateRequest> userRequest) {
        // Logs the target object id only when a payload exists. The role check and update then
        // follow the throw-and-catch path, returning null on success and an error response on
        // ValidationException.
        log.debug("CurrencyPairSecurityUpdateRequest received id = {} (update object id={})", userRequest.getId(),
                ((userRequest.getRequestPayload() == null) ? null : userRequest.getRequestPayload().getId()));
        try {
            userRoleVerification.validateRoleAndThrow(userRequest);
            CurrencyPairSecurity currencyPairSecurity= updateCurrencyPairSecurity0(userRequest.getRequestPayload());
            log.debug("successfully processed, request id {}, new object id {}", userRequest.getId(), currencyPairSecurity.getId());
        } catch (ValidationException e) {
            return requestHelper.makeErrorResponse(userRequest, e.getEnumMsg());
        }
        return null;
    }

    protected synchronized CurrencyPairSecurity updateCurrencyPairSecurity0(CurrencyPairSecurityUpdateRequest req) throws ValidationException {
        validationHelper.validateTillFirstErrorAndThrow(req, validation.currencyPairSecurityUpdateValidator());

        // Loads the stored security by the request id and stamps the update time before the fields
        // are copied.
        final CurrencyPairSecurity currencyPairSecurity = currencyPairSecurityImdg.getSingleObjectByID(req.getId());
        final Instant updateTime = Instant.now();
        currencyPairSecurity.setUpdated(updateTime);

        // Unlike workflow status, these fields are copied from the request even when null, so the
        // request must carry every value that should remain; for example, a request without
        // baseUnitSize stores null there. Instrument type and created time are left as stored.
        currencyPairSecurity.setSecuritySymbol(StringUtils.hasText(req.getSecuritySymbol()) ? req.getSecuritySymbol().trim() : null);
        currencyPairSecurity.setBaseUnitSize(req.getBaseUnitSize());
        currencyPairSecurity.setCurrencyPairId(req.getCurrencyPairId());
        currencyPairSecurity.setSettlementType(req.getSettlementType());
        currencyPairSecurity.setClearingOrganization(req.getClearingOrganization());
        currencyPairSecurity.setSecurityId(currencyPairSecurity.getId());
        currencyPairSecurity.setSecuritySymbol(StringUtils.hasText(req.getSecuritySymbol()) ? req.getSecuritySymbol().trim() : null);
        currencyPairSecurity.setShortName(req.getShortName());
        currencyPairSecurity.setFullName(req.getFullName());
        // Only a non-null workflow status replaces the stored one.
        if (req.getWorkflowStatus() != null) {
            currencyPairSecurity.setWorkflowStatus(req.getWorkflowStatus());
        }

        currencyPairSecurityImdg.update(currencyPairSecurity);
        return currencyPairSecurity;
    }

    /**
     * Удаление ценной бумаги(валетной пары)
     */
    protected RequestInfoUpdate deleteCurrencyPairSecurity(BaseRequest<CommonDeleteRequest> userRequest) {
        // Same flow as the update handler; on success it logs the id returned by the worker.
        log.debug("CommonDeleteRequest received id = {} (object id={})", userRequest.getId(),
                ((userRequest.getRequestPayload() == null) ? null : userRequest.getRequestPayload().getId()));
        try {
            userRoleVerification.validateRoleAndThrow(userRequest);
            Long id = deleteCurrencyPairSecurity0(userRequest.getRequestPayload());
            log.debug("successfully processed, request id {}, delete object id {}", userRequest.getId(), id);
        } catch (ValidationException e) {
            return requestHelper.makeErrorResponse(userRequest, e.getEnumMsg());
        }
        return null;
    }

    /**
     * Soft delete: after validation the entry stays in the grid, with its workflow status set to
     * the key of Status.Blocked and a fresh updated time, and its id is returned for logging.
     */
    protected synchronized Long deleteCurrencyPairSecurity0(CommonDeleteRequest req) throws ValidationException {
        validationHelper.validateTillFirstErrorAndThrow(req, validation.currencyPairSecurityDeleteValidator());

        final Instant updateTime = Instant.now();
        CurrencyPairSecurity equity= currencyPairSecurityImdg.getSingleObjectByID(req.getId());
        equity.setWorkflowStatus(Status.Blocked.getKey());
        equity.setUpdated(updateTime);

        currencyPairSecurityImdg.update(equity);
        return equity.getId();
    }

}
