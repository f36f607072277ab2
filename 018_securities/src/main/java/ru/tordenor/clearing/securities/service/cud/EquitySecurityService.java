/*
 * Handles create, update and delete requests for equity securities that arrive as Kafka messages,
 * keeping the records in the Map_EquitySecurity store obtained from ImdgProvider.
 * afterPropertiesSet puts one handler per destination into the inherited callbacks map and then
 * calls init. Each handler first checks that the caller has the Admin role. It then calls a
 * synchronized worker method that validates the payload and writes the record. A
 * ValidationException from either step becomes an error response, and success returns null. Delete
 * keeps the record and only changes its workflow status and update time.
 */
package ru.tordenor.clearing.securities.service.cud;

import java.time.Instant;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurity;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.EquitySecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.EquitySecurityUpdateRequest;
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
import ru.tordenor.platform.imdg.api.ImdgTransaction;
import ru.tordenor.platform.utils.error.ValidationException;

@Service
public class EquitySecurityService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Store handle fetched once in the constructor and used by update and delete; creation instead
     * takes its handle for the same map from a transaction.
     */
    private final Imdg<EquitySecurity> equitySecurityImdg;
    private final ImdgProvider imdgProvider;
    /**
     * Source of ids for new records; each generated id is also copied into securityId.
     */
    private final ImdgId idGenerator;

    private final ValidationProvider validation;
    private final UserRoleVerification userRoleVerification;
    private final ValidationHelper validationHelper;
    private final RequestHelper requestHelper;

    @Autowired
    public EquitySecurityService(Consumer<String, Object> kafkaQueue, Producer<String, Object> kafkaProducer,
                                 ImdgProvider imdgProvider, UserRoleVerification userRoleVerification, ValidationProvider validation,
                                 ValidationHelper validationHelper, RequestHelper requestHelper) {
        super(kafkaQueue, kafkaProducer);
        this.validation = validation;
        equitySecurityImdg = imdgProvider.getImdg("Map_EquitySecurity", EquitySecurity.class);
        this.imdgProvider = imdgProvider;
        idGenerator = imdgProvider.getImdgIdGenerator();
        // The verifier is set to Admin and the returned object is the one kept, so all three
        // handlers check against that role.
        this.userRoleVerification = userRoleVerification.setRoleForVerification(UserRole.Admin);
        this.validationHelper = validationHelper;
        this.requestHelper = requestHelper;
    }

    @Override
    public void afterPropertiesSet() {
        // Each registration binds a request type and handler method to a destination name; all
        // three are put into callbacks before init is called below.
        callback(EquitySecurityNewRequest.class).setFunction(this::newEquity).forDestination("equity-security-new", callbacks::put);
        callback(EquitySecurityUpdateRequest.class).setFunction(this::updateEquity).forDestination("equity-security-update", callbacks::put);
        callback(CommonDeleteRequest.class).setFunction(this::deleteEquity).forDestination("equity-security-delete", callbacks::put);
        // Waits for the provider to become available before init, so the handlers' stores can be
        // reached once requests start arriving.
        imdgProvider.waitAvailable();
        init();
    }

    /**
     * добавлен еквити
     */
    protected RequestInfoUpdate newEquity(BaseRequest<EquitySecurityNewRequest> userRequest) {
        log.debug("EquitySecurityNewRequest received, id={}", userRequest.getId());
        try {
            userRoleVerification.validateRoleAndThrow(userRequest);
            EquitySecurity equitySecurity = newEquity0(userRequest.getRequestPayload());

            log.debug("successfully processed, request id {}, new object id {}", userRequest.getId(), equitySecurity.getId());
        } catch (ValidationException e) {
            // Role and validation failures end here as an error response built from the
            // exception's message enum; any other exception, such as the IllegalStateException
            // from a failed insert, leaves the method.
            return requestHelper.makeErrorResponse(userRequest, e.getEnumMsg());
        }
        // Null on success: no response object is built for a processed request.
        return null;
    }

    /**
     * добавлен еквити
     */
    protected synchronized EquitySecurity newEquity0(EquitySecurityNewRequest req) throws ValidationException {
        // Stops at the first failing rule and throws ValidationException, so nothing is built or
        // stored for an invalid request. The method is synchronized together with the update and
        // delete workers, so only one of them runs at a time on this instance.
        validationHelper.validateTillFirstErrorAndThrow(req, validation.equityNewValidator());
        log.debug("EquitySecurityNewRequest received");
        EquitySecurity equity = new EquitySecurity();
        equity.setId(idGenerator.nextId());
        // A blank or whitespace-only symbol is stored as null; otherwise surrounding spaces are
        // dropped, e.g. "  ABC " is stored as "ABC".
        equity.setSecuritySymbol(StringUtils.hasText(req.getSecuritySymbol()) ? req.getSecuritySymbol().trim() : null);
        equity.setShortName(req.getShortName());
        equity.setFullName(req.getFullName());
        equity.setIsin(req.getIsin());
        equity.setShareType(req.getShareType());
        equity.setLotSize(req.getLotSize());
        equity.setIssuerId(req.getIssuerId());
        equity.setShortNameEng(req.getShortNameEng());
        equity.setFullNameEng(req.getFullNameEng());
        // A missing workflow status defaults to the Active key; a supplied one is kept as given.
        if (req.getWorkflowStatus() == null) equity.setWorkflowStatus(WorkflowStatus.Active.getKey());
        else equity.setWorkflowStatus(req.getWorkflowStatus());
        equity.setInstrumentType(req.getInstrumentType());
        equity.setSecurityId(equity.getId());

        equity.setCreated(Instant.now());
        // Updated starts equal to created because both come from the same Instant.now() call.
        equity.setUpdated(equity.getCreated());

        // The insert runs in a transaction; any Throwable rolls it back and is rethrown as
        // IllegalStateException carrying the new id, which newEquity does not catch.
        ImdgTransaction transaction = imdgProvider.newTransaction();

        try {
            transaction.beginTransaction();
            // The map is taken from the transaction rather than from the field, so the insert goes
            // through the transaction committed below.
            Imdg<EquitySecurity> equityImdg = transaction.getImdg("Map_EquitySecurity", EquitySecurity.class);
            equityImdg.insert(equity);
            transaction.commitTransaction();
        } catch (Throwable e) {
            transaction.rollbackTransaction();
            throw new IllegalStateException("Failed to store new EquitySecurity id " + equity.getId(), e);
        }
        return equity;
    }

    /**
     * обновление акции
     */
    protected RequestInfoUpdate updateEquity(BaseRequest<EquitySecurityUpdateRequest> userRequest) {
        log.debug("EquitySecurityUpdateRequest received, id={}", userRequest.getId());
        try {
            userRoleVerification.validateRoleAndThrow(userRequest);
            EquitySecurity equitySecurity = updateEquity0(userRequest.getRequestPayload());

            log.debug("successfully processed, request id {}, updated object id {}", userRequest.getId(), equitySecurity.getId());
        } catch (ValidationException e) {
            return requestHelper.makeErrorResponse(userRequest, e.getEnumMsg());
        }
        return null;
    }

    /**
     * обновление акции
     */
    protected synchronized EquitySecurity updateEquity0(EquitySecurityUpdateRequest req) throws ValidationException {
        validationHelper.validateTillFirstErrorAndThrow(req, validation.equityUpdateValidator());
        // Loads the stored record by request id once validation has passed; the setters below
        // change that object in place.
        EquitySecurity equity = equitySecurityImdg.getSingleObjectByID(req.getId());
        Instant updateTime = Instant.now();
        equity.setUpdated(updateTime);
        // The symbol gets the same blank-to-null and trimming rule as on create.
        equity.setSecuritySymbol(StringUtils.hasText(req.getSecuritySymbol()) ? req.getSecuritySymbol().trim() : null);
        equity.setShortName(req.getShortName());
        equity.setFullName(req.getFullName());
        equity.setIsin(req.getIsin());
        equity.setShareType(req.getShareType());
        equity.setLotSize(req.getLotSize());
        equity.setIssuerId(req.getIssuerId());
        equity.setShortNameEng(req.getShortNameEng());
        equity.setFullNameEng(req.getFullNameEng());
        // Workflow status is the only field kept when the request leaves it null; every other
        // field, null or not, replaces the stored value.
        if (req.getWorkflowStatus() != null) equity.setWorkflowStatus(req.getWorkflowStatus());
        equity.setInstrumentType(req.getInstrumentType());
        // Written back through the shared handle, with no transaction, unlike creation.
        equitySecurityImdg.update(equity);
        return equity;
    }

    /**
     * удаление еквити
     */
    private RequestInfoUpdate deleteEquity(BaseRequest<CommonDeleteRequest> userRequest) {
        log.debug("CommonDeleteRequest received id = {}", userRequest.getId());
        try {
            userRoleVerification.validateRoleAndThrow(userRequest);
            Long equityId = deleteEquity0(userRequest.getRequestPayload());

            log.debug("successfully processed, request id {}, delete object id {}", userRequest.getId(), equityId);
        } catch (ValidationException e) {
            return requestHelper.makeErrorResponse(userRequest, e.getEnumMsg());
        }
        return null;
    }

    /**
     * удаление еквити
     */
    protected synchronized Long deleteEquity0(CommonDeleteRequest req) throws ValidationException {
        // Delete marks the record rather than removing it: after validation it gets the Blocked
        // status key and a fresh update time, and stays in the map.
        validationHelper.validateTillFirstErrorAndThrow(req, validation.equityDeleteValidator());
        Instant updateTime = Instant.now();
        EquitySecurity equity = equitySecurityImdg.getSingleObjectByID(req.getId());
        equity.setWorkflowStatus(Status.Blocked.getKey());
        equity.setUpdated(updateTime);
        equitySecurityImdg.update(equity);
        // The returned id is only logged by the handler.
        return equity.getId();
    }
}
