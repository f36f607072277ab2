/*
 * Handles create, update and delete requests for company role sets that arrive on three Kafka
 * destinations, storing the records in the IMDG map "Map_CompanyRoleSet". After construction,
 * afterPropertiesSet wraps each private handler with requestHelper, registers it for its
 * destination and then calls init. Every handler first runs the user role check, then its request
 * validator, and returns the first non-null result before touching the map. Create and update keep
 * each companyId and companyRole pair on at most one record, and delete answers RecordNotFound for
 * an unknown id. A handler returns null once its map write is done.
 */
package ru.tordenor.clearing.company.service;

import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.company.CompanyRoleSet;
import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyRoleSetNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyRoleSetUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.error.ValidationException;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Being a Spring bean that implements InitializingBean, afterPropertiesSet is run once the
 * constructor has wired every dependency.
 */
@Service
public class CompanyRoleSetService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());
    private final RequestHelper requestHelper;

    private final ImdgProvider imdgProvider;
    /**
     * Shared by all three handlers; records are found by id or by the companyId and companyRole
     * fields.
     */
    private final Imdg<CompanyRoleSet> companyRoleSetMap;
    /**
     * Supplies the id of each newly created record.
     */
    private final ImdgId idSequence;
    protected UserRoleVerification userRoleVerification;
    protected IMessageResolver messageResolver;
    private ValidationHelper validationHelper;
    /**
     * Each function builds an IValidator for one request, and validationHelper stops at the first
     * error it reports.
     */
    private Function<CompanyRoleSetNewRequest, IValidator> companyRoleSetNewRequestValidator;
    private Function<CompanyRoleSetUpdateRequest, IValidator> companyRoleSetUpdateRequestValidator;
    private Function<CommonDeleteRequest, IValidator> companyRoleSetDeleteRequestValidator;

    @Autowired
    public CompanyRoleSetService(Consumer<String, Object> kafkaQueue,
                                 Producer<String, Object> kafkaProducer,
                                 ImdgProvider imdgProvider,
                                 RequestHelper requestHelper,
                                 ValidationHelper validationHelper,
                                 UserRoleVerification userRoleVerification,
                                 @Qualifier("CompanyRoleSetNewRequestValidator")
                                 Function<CompanyRoleSetNewRequest, IValidator> companyRoleSetNewRequestValidator,
                                 @Qualifier("CompanyRoleSetUpdateRequestValidator")
                                Function<CompanyRoleSetUpdateRequest, IValidator> companyRoleSetUpdateRequestValidator,
                                 @Qualifier("CompanyRoleSetDeleteRequestValidator")
                                 Function<CommonDeleteRequest, IValidator> companyRoleSetDeleteRequestValidator) {
        super(kafkaQueue, kafkaProducer);
        this.imdgProvider = imdgProvider;
        // The map and the id generator are fetched once here, not per request.
        companyRoleSetMap = imdgProvider.getImdg("Map_CompanyRoleSet", CompanyRoleSet.class);
        idSequence = imdgProvider.getImdgIdGenerator();
        this.userRoleVerification = userRoleVerification;
        this.validationHelper = validationHelper;
        this.companyRoleSetNewRequestValidator = companyRoleSetNewRequestValidator;
        this.companyRoleSetUpdateRequestValidator = companyRoleSetUpdateRequestValidator;
        this.companyRoleSetDeleteRequestValidator = companyRoleSetDeleteRequestValidator;
        // The field keeps whatever setLogger returns, so requestHelper logs through this class's
        // logger.
        this.requestHelper = requestHelper.setLogger(log);
    }

    @Override
    public void afterPropertiesSet() {
        // Each destination maps one request type to its handler through requestHelper; each
        // registers a function, so its reply is sent.
        callback(CompanyRoleSetNewRequest.class).setFunction(request ->
                requestHelper.requestFunction(this::createCompanyRoleSet,
                request)).forDestination("company-role-sets-new", callbacks::put);

        callback(CompanyRoleSetUpdateRequest.class).setFunction(request ->
                requestHelper.requestFunction(this::updateCompanyRoleSet,
                request)).forDestination("company-role-sets-update", callbacks::put);

        callback(CommonDeleteRequest.class).setFunction(request ->
                requestHelper.requestFunction(this::deleteCompanyRoleSet,
                request)).forDestination("company-role-sets-delete", callbacks::put);

        // init is invoked only after all three callbacks have been put into callbacks.
        init();
    }

    private RequestInfoUpdate createCompanyRoleSet (BaseRequest<CompanyRoleSetNewRequest> companyRoleNewRequestBaseRequest) throws ValidationException {
        CompanyRoleSetNewRequest req = companyRoleNewRequestBaseRequest.getRequestPayload();
        log.debug("companyroleset-new request received, BaseRequest.id = {}", companyRoleNewRequestBaseRequest.getId());
        // Holds any early result; a non-null value from either check ends the handler without
        // changing the map.
        RequestInfoUpdate requestInfoUpdate;
        // Verifying the user's role
        if ((requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(companyRoleNewRequestBaseRequest)) != null) return requestInfoUpdate;
        // Validating the request
        if ((requestInfoUpdate = validationHelper.validateTillFirstError(companyRoleNewRequestBaseRequest, companyRoleSetNewRequestValidator)) != null) return requestInfoUpdate;
        // Example: if company 7 already has role R stored as id 15, a new request for (7, R) is
        // answered with RecordAlreadyExist carrying 15 and nothing is inserted. Map.of rejects
        // null values, so companyId and companyRole must both be non-null here.
        CompanyRoleSet existRole;
        //проверка нет ли такой идентичной роли
        if ((existRole = companyRoleSetMap.getFirstObjectByFieldValues(Map.of(
                "companyId", req.getCompanyId(),
                "companyRole", req.getCompanyRole()))) != null) {
            log.debug("Update exist CompanyRoleSet[{}] for company {}. Should use UPDATE method, action was rejected.", existRole.getId(), req.getCompanyId());
            return requestHelper.makeErrorResponse(companyRoleNewRequestBaseRequest, CompanyErrors.RecordAlreadyExist, new Object[]{existRole.getId()});
        }
        CompanyRoleSet newRole = new CompanyRoleSet();
        // The id is drawn only after the duplicate check passes, so rejected requests take no id
        // from the sequence.
        newRole.setId(idSequence.nextId());
        newRole.setCompanyId(req.getCompanyId());
        newRole.setCompanyRole(req.getCompanyRole());
        // A request without a workflow status gets the key of WorkflowStatus.Active.
        if (req.getWorkflowStatus() == null) newRole.setWorkflowStatus(WorkflowStatus.Active.getKey());
        else newRole.setWorkflowStatus(req.getWorkflowStatus());
        companyRoleSetMap.insert(newRole);
        log.debug("New CompanyRoleSet[{}] for company {}", newRole.getId(), req.getCompanyId());
        return null;
    }

    private RequestInfoUpdate updateCompanyRoleSet (BaseRequest<CompanyRoleSetUpdateRequest> companyRoleUpdateRequestBaseRequest) throws ValidationException {
        CompanyRoleSet existRole;
        CompanyRoleSetUpdateRequest req = companyRoleUpdateRequestBaseRequest.getRequestPayload();
        log.debug("companyroleset-update request received, BaseRequest.id = {}", companyRoleUpdateRequestBaseRequest.getId());
        RequestInfoUpdate requestInfoUpdate;
        // Verifying the user's role
        if ((requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(companyRoleUpdateRequestBaseRequest)) != null) return requestInfoUpdate;
        // Validating the request
        if ((requestInfoUpdate = validationHelper.validateTillFirstError(companyRoleUpdateRequestBaseRequest, companyRoleSetUpdateRequestValidator)) != null) return requestInfoUpdate;
        // Loaded first so the stored companyId and companyRole can be compared with the requested
        // ones.
        CompanyRoleSet role = companyRoleSetMap.getSingleObjectByID(req.getId());
        //если поменяли локальные идентификаторы
        if (!Objects.equals(role.getCompanyId(), req.getCompanyId())
                || !Objects.equals(role.getCompanyRole(), req.getCompanyRole())){
            // The uniqueness check runs only when the pair changes; an unchanged pair already
            // belongs to this record and needs no lookup.
            log.warn("By user request [{}] want change companyId or companyRole of CompanyRoleSet[{}]", companyRoleUpdateRequestBaseRequest.getId(), req.getId());
            //проверка нет ли такой идентичной роли в другой записи
            ImdgPredicateBuilder p = companyRoleSetMap.predicateBuilder();
            // The record's own id is excluded so it cannot clash with itself. Example: moving
            // record 10 to (7, R) while record 15 holds (7, R) is rejected with 15; if only record
            // 10 matched, the update goes ahead.
            if ((existRole = companyRoleSetMap.getFirstObjectByPredicate( p.and(
                    p.equals("companyId", req.getCompanyId()),
                    p.equals("companyRole", req.getCompanyRole()),
                    p.not(p.equals("id", req.getId()))))) != null){
                log.debug("Role \"{}\" for company {} already exist with other id={}. Action was rejected.", req.getCompanyRole(), req.getCompanyId(), existRole.getId());
                return requestHelper.makeErrorResponse(companyRoleUpdateRequestBaseRequest, CompanyErrors.RecordAlreadyExist, new Object[]{existRole.getId()});
            }
        }
        //set new values
        role.setCompanyId(req.getCompanyId());
        // companyId and companyRole are always overwritten from the request, even when unchanged.
        role.setCompanyRole(req.getCompanyRole());
        // Unlike create, a null status keeps the stored value instead of defaulting to Active.
        if (req.getWorkflowStatus() != null) role.setWorkflowStatus(req.getWorkflowStatus());
        // The whole modified object is written back to the map under its existing id.
        companyRoleSetMap.update(role);
        log.debug("Update CompanyRoleSet[{}] for company {}", role.getId(), req.getCompanyId());
        return null;
    }

    /**
     * Deletes the record named by the request id after the same role and validation checks as the
     * other handlers.
     */
    private RequestInfoUpdate deleteCompanyRoleSet(BaseRequest<CommonDeleteRequest> companyRoleSetDeleteRequest) throws ValidationException {
        RequestInfoUpdate requestInfoUpdate;
        CommonDeleteRequest request = companyRoleSetDeleteRequest.getRequestPayload();
        log.debug("companyRoleSetDeleteRequest received id = {}", request.getId());
        // Verifying the user's role
        if ((requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(companyRoleSetDeleteRequest)) != null) return requestInfoUpdate;
        // Validating the request
        if ((requestInfoUpdate = validationHelper.validateTillFirstError(companyRoleSetDeleteRequest, companyRoleSetDeleteRequestValidator)) != null) return requestInfoUpdate;
        CompanyRoleSet role = companyRoleSetMap.getSingleObjectByID(request.getId());
        // An unknown id produces RecordNotFound carrying the requested id, so a repeated delete
        // gets this error, not a silent success.
        if (role == null)
            return requestHelper.makeErrorResponse(companyRoleSetDeleteRequest, CompanyErrors.RecordNotFound, new Object[]{request.getId()});
        // The loaded object, not just its id, is passed to the map for removal.
        companyRoleSetMap.delete(role);
        log.debug("CompanyRoleSet {} for company {} delete" , role.getId(), role.getCompanyId());
        return null;
    }
}
