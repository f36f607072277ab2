package ru.tordenor.clearing.company.service;

import java.time.Instant;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.RelationNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.RelationUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.enumeration.ServiceProduct;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.ImdgTransaction;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.error.ValidationException;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Spring service bean and queue consumer; its handler and helper methods are synchronized on this
 * instance, so only one of them runs at a time per bean, and nested calls between them re-enter
 * the same lock.
 */
@Service
public class RelationService extends QueueConsumer implements InitializingBean {

    /**
     * Supplier id written into every relation this class creates or updates through relationNew,
     * relationNew0 and createNewRelation.
     */
    final protected static Long SPVB_ID = 1L;

    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Kept so that relationUpdate and relationDelete can open their own transactions with
     * newTransaction.
     */
    protected ImdgProvider imdgProvider;

    /**
     * Source of ids for newly created Relation records, taken from the provider once in the
     * constructor.
     */
    protected ImdgId idSequence;

    /**
     * Grid maps obtained once in the constructor; they are used for reads and writes made outside
     * any transaction, while transactional code asks the transaction for its own view of the same
     * named maps.
     */
    protected Imdg<Relation> relationMap;
    protected Imdg<Company> companyMap;
    protected Imdg<ClearingMemberCategory> clearingMemberCategoryImdg;

    /**
     * Used only when a company becomes Blocked, to notify or terminate its accounts.
     */
    protected AccountNotificationHelper accountNotification;

    protected UserRoleVerification userRoleVerification;

    protected RequestHelper requestHelper;

    protected ValidationHelper validationHelper;

    /**
     * Validator factories selected by bean qualifier; each is applied to a request by
     * validationHelper, which reports the first error found.
     */
    private final Function<RelationNewRequest, IValidator> relationNewRequestValidator;
    private final Function<RelationUpdateRequest, IValidator> relationUpdateRequestValidator;
    private final Function<CommonDeleteRequest, IValidator> relationDeleteRequestValidator;


    /**
     * The Kafka consumer and producer go to QueueConsumer, and the other dependencies are stored
     * for the handlers.
     */
    @Autowired
    public RelationService(final Consumer<String, Object> kafkaQueue, final Producer<String, Object> kafkaProducer,
                           final ImdgProvider imdgProvider, final RequestHelper requestHelper,
                           final UserRoleVerification userRoleVerification, final ValidationHelper validationHelper,
                           @Qualifier("relationNewRequestValidation") Function<RelationNewRequest, IValidator> relationNewRequestValidator,
                           @Qualifier("relationUpdateRequestValidation") Function<RelationUpdateRequest, IValidator> relationUpdateRequestValidator,
                           @Qualifier("relationDeleteRequestValidation") Function<CommonDeleteRequest, IValidator> relationDeleteRequestValidator,
                           AccountNotificationHelper accountNotification) {

        super(kafkaQueue, kafkaProducer);

        this.imdgProvider = imdgProvider;
        this.idSequence = imdgProvider.getImdgIdGenerator();
        this.accountNotification = accountNotification;

        this.userRoleVerification = userRoleVerification;
        this.validationHelper = validationHelper;
        this.relationNewRequestValidator = relationNewRequestValidator;
        this.relationUpdateRequestValidator = relationUpdateRequestValidator;
        this.relationDeleteRequestValidator = relationDeleteRequestValidator;

        // The map names here are the same ones that transactional methods later pass to
        // tx.getImdg, so both paths refer to the same data.
        relationMap = imdgProvider.getImdg( "Map_Relation", Relation.class );
        companyMap = imdgProvider.getImdg( "Map_Company", Company.class );
        clearingMemberCategoryImdg = imdgProvider.getImdg("Map_ClearingMemberCategory", ClearingMemberCategory.class);

        // setLogger returns the helper, and that return value is what is stored, so error
        // responses are logged under this class's logger.
        this.requestHelper = requestHelper.setLogger(log);
    }

    /**
     * Runs after Spring has built the bean and binds each destination name to its handler. init()
     * is called only after all three callbacks are in the callbacks map.
     */
    @Override
    public void afterPropertiesSet() {

        // Each callback deserializes the payload as the given request class and calls the handler;
        // the destination string is the key under which it is stored.
        callback( RelationNewRequest.class ).setFunction( this::relationNew
        ).forDestination("relation-new", callbacks::put);

        callback( RelationUpdateRequest.class ).setFunction( this::relationUpdate
        ).forDestination("relation-update", callbacks::put);

        callback( CommonDeleteRequest.class ).setFunction( this::relationDelete
        ).forDestination("relation-delete", callbacks::put);

        init();
    }


    /**
     * Обработчик создания Relation.
     *
     *   Если serviceStatus не указан, он берётся из workflowStatus компании.
     */
    private synchronized RequestInfoUpdate relationNew(BaseRequest<RelationNewRequest> relationNewBaseRequest){

        // Flow: fill in a missing status, check the role, validate, refuse if an open relation for
        // the same service already exists, and otherwise reuse the closed one or create a new one
        // and insert it. A null return means success; a non-null RequestInfoUpdate carries the
        // error.
        final RelationNewRequest req = relationNewBaseRequest.getRequestPayload();

        log.debug("relation-new request received, BaseRequest.id = {}", relationNewBaseRequest.getId() );

        // Если ServiceStatus null или пустое, то берем из Company.WorkflowStatus
        final String serviceStatus = req.getServiceStatus();
        // This runs before role and validation checks, so the validator sees the filled-in status.
        // If the company is not found, the status stays empty.
        if (null == serviceStatus || serviceStatus.isEmpty()) {
            final Company company = companyMap.getSingleObjectByID(req.getCompanyId());
            if (null != company) {
                req.setServiceStatus(company.getWorkflowStatus());
            }
        }

        // A non-null result means the role check failed, and that result is returned to the sender
        // as it is.
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(relationNewBaseRequest);
        if (requestInfoUpdate != null){
            return requestInfoUpdate;
        }

        // Проверка запроса валидатором
        requestInfoUpdate = validationHelper.validateTillFirstError(relationNewBaseRequest, relationNewRequestValidator);
        // A non-null result is the first validation error; nothing has been written yet at this
        // point.
        if (requestInfoUpdate != null)
            return requestInfoUpdate;

        // Read again here because the first read above happens only when the request had no
        // status.
        final Company company = companyMap.getSingleObjectByID(req.getCompanyId());

        // Lookup by company and the service derived from the category, outside any transaction.
        // Relations are keyed by service, not category, so a request for B finds an existing
        // relation made for V.
        final Relation existRelation = searchRelation(null, req.getClearingMemberCategory(), req.getCompanyId());
        // Closed, Blocked and Suspended count as closed here; any other status, including Reopened
        // or Active, makes the existing relation open.
        final boolean isClosedRelation =
                existRelation != null &&
                IEnumKey.contains(existRelation.getServiceStatus(), ServiceStatus.Closed, ServiceStatus.Blocked, ServiceStatus.Suspended);
        // An open relation for the same service rejects the request, and the error code names the
        // service of the existing relation.
        if (existRelation != null && !isClosedRelation) {
            final CompanyErrors errorType;
            if (ru.tordenor.platform.enumeration.Service.MKR.equalsByKey(existRelation.getService())) {
                errorType = CompanyErrors.ClearingMemberCategoryOnMKRAlreadyExist;
            } else if (ru.tordenor.platform.enumeration.Service.FOND.equalsByKey(existRelation.getService())) {
                errorType = CompanyErrors.ClearingMemberCategoryOnFONDAlreadyExist;
            } else {
                log.warn("Unknown relation[{}] service={}", existRelation.getId(), existRelation.getService());
                errorType = CompanyErrors.GeneralError;
            }
            return requestHelper.makeErrorResponse(relationNewBaseRequest, errorType);
        }

        // A closed relation keeps its id and created time and is overwritten in place; only a
        // brand new relation gets a fresh id from idSequence.
        Relation relation;
        if (existRelation == null) {
            relation = new Relation();
            relation.setId( idSequence.nextId() );
            relation.setCreated( Instant.now() );
            relation.setUpdated( relation.getCreated() );
            log.debug("New relation.id={}", relation.getId());
        } else {
            log.info("Found exist relation id={}, it will be update.", existRelation.getId());
            relation = existRelation;
            relation.setUpdated(Instant.now());
        }

        // Consumer, supplier, status, service, product and comment are all rewritten, so a reused
        // relation takes the request's comment even when that comment is null.
        relation.setConsumerId(req.getCompanyId());
        relation.setSupplierId(SPVB_ID);
        // Because of the fill-in at the top, this branch is taken whenever the request or the
        // company supplied a non-null status.
        if (req.getServiceStatus() != null) {
            relation.setServiceStatus(req.getServiceStatus());
        }
        else if (existRelation != null) {
            // ранее релейшн с таким клирингМемберКатегори уже существует, мы должны сделать его активным
            relation.setServiceStatus(ServiceStatus.Reopened.getKey());
            log.debug("Request has no status. Set status by resume: {}", relation.getServiceStatus());
        }
        else {
            // Company Active maps to relation Active, company Blocked maps to Closed, and any
            // other workflow status gives a null relation status.
            final String toStatus = ( WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus()) ? ServiceStatus.Active.getKey() :
                    (WorkflowStatus.Blocked.equalsByKey(company.getWorkflowStatus()) ? ServiceStatus.Closed.getKey() : null)
            );
            log.debug("Request has no status. Set status by company[{}].status={}. Relation[{}].serviceSStatus={}",
                    company.getId(), company.getWorkflowStatus(), relation.getId(), toStatus
            );
            relation.setServiceStatus(toStatus);
        }

        // Service is recomputed from the request's category; for a category outside B, I, V, C and
        // F it is null.
        String service = serviceForCMC(req.getClearingMemberCategory());

        relation.setService(service);
        // Every relation written by this class gets the ZERO service product.
        relation.setServiceProduct( ServiceProduct.ZERO.getKey() );

        relation.setComment( req.getComment() );

        // insert is used both for new relations and for reused ones found by searchRelation.
        relationMap.insert(relation);
        log.debug("New Relation[{}] created.", relation.getId());

        // null tells the queue layer the request succeeded.
        return null;
    }

    /**
     * Transactional variant of relation creation used by relationUpdate. It always builds a new
     * relation (no search for an existing one) and derives the service from the category passed
     * in. The status comes from the update request, or from the company workflow status as in
     * relationNew. The result is always null, and relationUpdate does not use it.
     */
    Relation relationNew0(ImdgTransaction tx, RelationUpdateRequest req, Long companyId,
                          String clearingMemberCategory
    ) {

        // These local maps shadow the fields, so reads and the insert go through the caller's
        // transaction.
        Imdg<Company> companyMap = tx.getImdg("Map_Company", Company.class);
        Imdg<Relation> relationMap = tx.getImdg("Map_Relation", Relation.class);

        Company company = companyMap.getSingleObjectByID(companyId);

        Relation relation = new Relation();
        relation.setId( idSequence.nextId() );
        relation.setCreated( Instant.now() );
        relation.setUpdated( relation.getCreated() );
        log.debug("New relation.id={}", relation.getId());

        relation.setConsumerId(companyId);
        relation.setSupplierId(SPVB_ID);
        // The request here is the update request, so its status and comment are copied into the
        // new relation.
        if (req.getServiceStatus() != null) {
            relation.setServiceStatus(req.getServiceStatus());
        }
        else {
            // Same mapping as in relationNew: Active gives Active, Blocked gives Closed, other
            // statuses give null.
            final String toStatus = ( WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus()) ? ServiceStatus.Active.getKey() :
                    (WorkflowStatus.Blocked.equalsByKey(company.getWorkflowStatus()) ? ServiceStatus.Closed.getKey() : null)
            );
            log.debug("Request has no status. Set status by company[{}].status={}. Relation[{}].serviceSStatus={}",
                    company.getId(), company.getWorkflowStatus(), relation.getId(), toStatus
            );
            relation.setServiceStatus(toStatus);
        }

        // With a null category, for example when the company has no categories, the service is
        // null.
        String service = serviceForCMC(clearingMemberCategory);

        relation.setService(service);
        relation.setServiceProduct( ServiceProduct.ZERO.getKey() );

        relation.setComment( req.getComment() );

        relationMap.insert(relation);
        log.debug("New Relation[{}] created.", relation.getId());

        return null;
    }

    String serviceForCMC(final String clearingMemberCategory) {
        String  svc = null;
        if (ClearingCategory.B.equalsByKey(clearingMemberCategory)
                || ClearingCategory.I.equalsByKey(clearingMemberCategory)
                || ClearingCategory.V.equalsByKey(clearingMemberCategory)
        ) {
            svc = ru.tordenor.platform.enumeration.Service.MKR.getKey();
        } else if (ClearingCategory.C.equalsByKey(clearingMemberCategory)
                || ClearingCategory.F.equalsByKey(clearingMemberCategory)) {
            svc = ru.tordenor.platform.enumeration.Service.FOND.getKey();
        }
        return svc;
    }


    /**
     * Enum form of the same mapping. It throws NullPointerException for a null argument and
     * IllegalStateException for any constant other than B, I, V, C and F.
     */
    ru.tordenor.platform.enumeration.Service serviceForCMC(final ClearingCategory clearingCategory) {
        ru.tordenor.platform.enumeration.Service svc;
        switch (Objects.requireNonNull(clearingCategory)) {
            case B:
            case I:
            case V:
                svc = ru.tordenor.platform.enumeration.Service.MKR;
                break;
            case C:
            case F:
                svc = ru.tordenor.platform.enumeration.Service.FOND;
                break;
            default:
                throw new IllegalStateException("Illegal state of clearingCategory " + clearingCategory);
        }
        return svc;
    }



    /**
     * Finds the relation for a consumer and the service of a category. It reads through the
     * transaction when one is given, and through the shared map when tx is null.
     */
    private Relation searchRelation(ImdgTransaction tx, final String clearingMemberCategory, final Long consumerId) {

        // The category only selects the service; categories that map to the same service find the
        // same relation.
        final String svc = serviceForCMC(clearingMemberCategory);

        // An unknown category gives no service, and this is reported as no relation found rather
        // than as an error.
        if (svc == null) {
            log.warn("Unexpected relation clearingMemberCategory={}", clearingMemberCategory);
            return null;
        }


        Imdg<Relation> currentRelationMap;
        if (tx == null) {
            currentRelationMap = this.relationMap;
        } else {
            currentRelationMap = tx.getImdg("Map_Relation", Relation.class);
        }

        // getFirstObjectByFieldValues returns one match; if several relations share the consumer
        // and service, which one comes back is decided by the grid.
        Relation existRelation = currentRelationMap.getFirstObjectByFieldValues(Map.of(
                "consumerId", consumerId,
                "service", svc
        ));

        if (existRelation == null) {
            log.trace("Relation with consumerId={} and service={} not exist.", consumerId, svc);
        } else {
            log.trace("Exist relation.id={}", existRelation.getId());
        }

        return existRelation;
    }

    /**
     * Минимальный набор разных CMC для данной компании.
     */
    Collection<String> selectCompanyClearingMemberCategory(final ImdgTransaction tx, final Long companyId) {

        // With tx null, the categories are read from the shared map and not inside a transaction;
        // relationUpdate and relationDelete use this before opening theirs.
        Imdg<ClearingMemberCategory> cmcMap;
        if (tx == null) {
            cmcMap = clearingMemberCategoryImdg;
        } else {
            cmcMap = tx.getImdg("Map_ClearingMemberCategory", ClearingMemberCategory.class);
        }

        // All category records of the company; each record holds one category key.
        final Collection<ClearingMemberCategory> companyCategory = cmcMap.getCollectionObjectsByFieldValues(Map.of(
                "companyId", companyId
        ));

        // Empty or null keys are dropped, and duplicates are removed while the first-seen order is
        // kept. For records B, B, "" and C the result is [B, C].
        return companyCategory.stream()
                .map( ClearingMemberCategory::getClearingMemberCategory )
                .filter( StringUtils::isNotEmpty)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * @param statusActive Искать только активный (true), неактивный (false) или любой (null)
     */
    Relation selectRelation(final ImdgTransaction tx, final Long companyId, String service, Boolean statusActive) {

        // Both are required for the field-value query; a null throws NullPointerException naming
        // the argument.
        Objects.requireNonNull(companyId, "companyId");
        Objects.requireNonNull(service, "service");

        // tx is dereferenced directly, so this method needs a transaction and cannot be called
        // with null, unlike searchRelation.
        final Imdg<Relation> relationMap = tx.getImdg("Map_Relation", Relation.class);

        // All relations of the company for the service, so callers can pick an open or a closed
        // one out of several.
        final Collection<Relation> relations = relationMap.getCollectionObjectsByFieldValues( Map.of(
                "consumerId", companyId,
                "service", service
        ));

        // The first relation in query order that passes the filter is returned, and the others are
        // ignored.
        final Optional<Relation> r = relations.stream()
                .filter(rel -> {
                    // null means there is no status filter, which is how relationUpdate picks the
                    // other service's relation to close whatever its state.
                    if (statusActive == null) {
                        return true;
                    }
                    // Closed, Suspended and Blocked make a relation inactive; any other status,
                    // including Reopened and null, counts as active.
                    final boolean wasClosed = IEnumKey.contains(
                            rel.getServiceStatus(), ServiceStatus.Closed, ServiceStatus.Suspended, ServiceStatus.Blocked
                    );
                    // true keeps active relations only and false keeps inactive ones only.
                    return statusActive ? !wasClosed : wasClosed;
                })
                .findFirst();

        if (r.isPresent()) {
            log.trace("Found relation[{}] by consumerId={} and service={} and active={}",
                    r.get().getId(), companyId, service, statusActive
            );
            return r.get();
        } else {
            log.trace("Relation not found by consumerId={} and service={} and active={}",
                    companyId, service, statusActive
            );
            return null;
        }

    }


    /**
     * Обработчик обновления Relation
     */
    private synchronized RequestInfoUpdate relationUpdate(BaseRequest<RelationUpdateRequest> relationUpdateBaseRequest){

        // Flow: check the role, validate, load the target relation, read the company's categories,
        // and then in one transaction reopen, create or close relations by service. The MKR and
        // FOND branches work on all relations of that service for the company, not only on the
        // requested id; the requested relation itself is updated only for other services.
        final RelationUpdateRequest req = relationUpdateBaseRequest.getRequestPayload();

        log.debug("relation-update request received, BaseRequest.id = {}", relationUpdateBaseRequest.getId() );

        // As in relationNew, a non-null result from either check is returned without any write.
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(relationUpdateBaseRequest);
        if (requestInfoUpdate != null){
            return requestInfoUpdate;
        }

        // Проверяем существование ID
        requestInfoUpdate = validationHelper.validateTillFirstError(relationUpdateBaseRequest, relationUpdateRequestValidator);
        if (requestInfoUpdate != null)
            return requestInfoUpdate;

        // The relation is used without a null check; the existence check is left to the update
        // validator.
        final Relation relation = relationMap.getSingleObjectByID(req.getId());

        // Определяем существующий набор CMC для соответствующей компании
        final Long companyId = relation.getConsumerId();
        // Read with tx null, so the category set comes from the shared map before the transaction
        // below begins.
        final Collection<String> companyCMC = selectCompanyClearingMemberCategory(null, companyId);

        // BIV and CF flags tell whether the company still holds any category for MKR or FOND.
        // Example: categories [B, C] make both true, and [F] makes only CF true.
        final boolean companyCMCisBIV = companyCMC.contains(ClearingCategory.B.getKey()) || companyCMC.contains(ClearingCategory.I.getKey()) || companyCMC.contains(ClearingCategory.V.getKey());
        final boolean companyCMCisCF = companyCMC.contains(ClearingCategory.C.getKey()) || companyCMC.contains(ClearingCategory.F.getKey());

        // First category in query order, used below as the category of any relation created by
        // relationNew0; with no categories it is null.
        final String firstCMC = companyCMC.isEmpty() ? null : companyCMC.iterator().next();

        // All writes below go through this one transaction, so either all of them commit or none
        // do.
        final ImdgTransaction tx = imdgProvider.newTransaction();
        boolean txOk = false;
        // txOk is set only after the last step, so any exception leaves it false and the finally
        // block rolls back before the exception propagates.
        try {
            tx.beginTransaction();

                // needAddNewRelation becomes true when no active relation of the service is found.
                boolean needAddNewRelation = false;

                // Для MKR/FOND: закрытый relation возобновляется, при отсутствии активного создаётся новый,
                // relation другого сервиса закрывается, если у компании нет соответствующих CMC.
                // Прочие сервисы просто обновляются.

                  if (ru.tordenor.platform.enumeration.Service.MKR.equalsByKey(relation.getService())) {
                        {
                            // 1a
                            final Relation relation1 = selectRelation(tx,companyId, ru.tordenor.platform.enumeration.Service.MKR.getKey(), false);
                            // An inactive relation of this service is found and reopened with the
                            // request's comment.
                            if (relation1 != null) {
                                relationUpdate0WithResume(tx, req, relation1);
                            }
                        }
                        {
                           // 2a
                           final Relation relation2 = selectRelation(tx, companyId, ru.tordenor.platform.enumeration.Service.MKR.getKey(), true);
                           // No relation of this service with a non-closed status was found, so a
                           // new one is created after the branches.
                           if (relation2 == null) {
                               needAddNewRelation = true;
                           }
                           // 3a
                            // при отсутствии у компании категорий C/F фонд закрываем
                            if (!companyCMCisCF) {
                                {
                                    // Any FOND relation, open or closed, is closed when the
                                    // company no longer holds C or F.
                                    final Relation relation3 = selectRelation(tx, companyId, ru.tordenor.platform.enumeration.Service.FOND.getKey(), null);
                                    if (relation3 != null) {
                                        relationClose0(tx, relation3);
                                    }
                                }
                            }
                        }
                    } else
                    if (ru.tordenor.platform.enumeration.Service.FOND.equalsByKey(relation.getService())) {
                        {
                            // 1b
                            final Relation relation1 = selectRelation(tx,companyId, ru.tordenor.platform.enumeration.Service.FOND.getKey(), false);
                            // Same steps as the MKR branch with the services swapped.
                            if (relation1 != null) {
                                relationUpdate0WithResume(tx, req, relation1);
                            }
                        }
                        {
                            // 2b
                            final Relation relation2 = selectRelation(tx, companyId, ru.tordenor.platform.enumeration.Service.FOND.getKey(), true);
                            // Sets the creation flag exactly as step 2a does.
                            if (relation2 == null) {
                                needAddNewRelation = true;
                            }
                            // 3b
                            // при отсутствии у компании категорий B/I/V МКР закрываем
                            if (!companyCMCisBIV) {
                                final Relation relation3 = selectRelation(tx, companyId, ru.tordenor.platform.enumeration.Service.MKR.getKey(), null);
                                if (relation3 != null) {
                                    relationClose0(tx, relation3);
                                }
                            }
                        }
                    } else {
                      // Relations of any other service are updated in place with the request's
                      // status and comment; no relation is created or closed.
                      relationUpdate0(tx, req, relation);
                  }

                if (needAddNewRelation) {
                    // The new relation's service comes from firstCMC, not from the branch taken.
                    // Example: categories [C, B] while updating an MKR relation give a FOND
                    // relation.
                    relationNew0(tx, req, companyId, firstCMC);
                }

            // Reached only if every step above finished without an exception.
            txOk = true;
        } finally {
            // Commit on success, roll back otherwise; both happen after the synchronized handler
            // has done all its reads and writes.
            if (txOk) {
                tx.commitTransaction();
            } else {
                tx.rollbackTransaction();
            }
        }

        return null;
    }


    /**
     * Основная операция обновления Relation
     *
     * @param req Запрос
     * @param relation Найденный елеменнт коллекции для обновления
     * @return Элемент коллекции после обновления
     */
    private synchronized Relation relationUpdate0(ImdgTransaction tx, RelationUpdateRequest req, Relation relation) {

        // Both maps come from the transaction, so the company read and the relation update join
        // the caller's transaction.
        final Imdg<Company> companyMap = tx.getImdg("Map_Company", Company.class);
        final Imdg<Relation> relationMap = tx.getImdg("Map_Relation", Relation.class);

        // An explicit status in the request wins over the one derived from the company.
        if (req.getServiceStatus() != null) {
            log.debug("To relation {} set serivceStatus=\"{}\" by user request.", relation.getId(), req.getServiceStatus());
            relation.setServiceStatus(req.getServiceStatus());
        }
        else {

            // Only logged; the lookup below still runs with the null id.
            if (relation.getConsumerId() == null) {
                log.warn("Relation[{}]. consumerId was null", relation.getId());
            }

            final Company company = companyMap.getSingleObjectByID(relation.getConsumerId());

            // Company Active gives Active, Blocked gives Closed, and any other workflow status
            // gives a null relation status.
            final String toStatus = ( WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus()) ? ServiceStatus.Active.getKey() :
                    (WorkflowStatus.Blocked.equalsByKey(company.getWorkflowStatus()) ? ServiceStatus.Closed.getKey() : null)
            );

            // A relation that was Closed and whose company is now Active becomes Reopened instead
            // of Active; every other case takes the derived status, which may be null.
            if (ServiceStatus.Active.equalsByKey(toStatus) && ServiceStatus.Closed.equalsByKey(relation.getServiceStatus())) {
                relation.setServiceStatus(ServiceStatus.Reopened.getKey());
                log.debug("Set status by resume: {}", relation.getServiceStatus());
            } else {
                relation.setServiceStatus(toStatus);
                log.debug("Request has no status. Set status by company[{}].status={}. Relation[{}].serviceSStatus={}",
                        new Object[]{company.getId(), company.getWorkflowStatus(), toStatus, relation.getServiceStatus()}
                );
            }
        }

        relation.setComment(req.getComment());
        relation.setUpdated(Instant.now());

        relationMap.update(relation);
        log.debug("Update Relation[{}].", relation.getId());

        return relation;
    }


    /**
     * Reopens a relation inside the transaction. A relation already Reopened is returned without
     * change, so repeated updates do not touch its updated time. The comment is replaced only when
     * the request carries one.
     */
    private synchronized Relation relationUpdate0WithResume(ImdgTransaction tx, RelationUpdateRequest req, Relation relation) {

        // если relation уже возобновлён, то не обновляем его
        if (ServiceStatus.Reopened.equalsByKey(relation.getServiceStatus())) {
            log.debug("Relation {} already reopened(resumed)", relation.getId());
            return relation;
        }

        // A null comment keeps the one already stored, unlike relationUpdate0, which always
        // overwrites it.
        if (req.getComment() != null) {
            relation.setComment(req.getComment());
        }
        // Any other status, such as Closed, Suspended or Blocked, becomes Reopened.
        relation.setServiceStatus( ServiceStatus.Reopened.getKey() );
        relation.setUpdated(Instant.now());

        // The write goes through the transaction, so it is undone together with the rest if
        // relationUpdate rolls back.
        final Imdg<Relation> relationMap = tx.getImdg("Map_Relation", Relation.class);
        relationMap.update(relation);
        log.debug("Update Relation[{}] - resume.", relation.getId());

        return relation;
    }

    /**
     * Sets a relation to Closed inside the transaction. A relation already Closed is left as it
     * is, and a Suspended or Blocked one is moved to Closed.
     */
    private synchronized void relationClose0(ImdgTransaction tx, Relation relation) {

        if (ServiceStatus.Closed.equalsByKey(relation.getServiceStatus())) {
            log.debug("Relation {} already closed.", relation.getId());
            return;
        }

        relation.setServiceStatus( ServiceStatus.Closed.getKey() );
        relation.setUpdated(Instant.now());

        final Imdg<Relation> relationMap = tx.getImdg("Map_Relation", Relation.class);
        relationMap.update(relation);
        log.debug("Relation[{}] was closed.", relation.getId());
    }

    /**
     * Обработчик удаления (блокировки) Relation
     */
    private synchronized RequestInfoUpdate relationDelete(BaseRequest<CommonDeleteRequest> relationDeleteBaseRequest){

        // Flow: check the role, validate, load the relation, read the company's categories, then
        // in a transaction close each active relation whose service has no matching category left.
        // Finally the requested relation itself is marked blocked through the shared map.
        final CommonDeleteRequest req = relationDeleteBaseRequest.getRequestPayload();

        log.debug("relation-delete request received, BaseRequest.id = {}", relationDeleteBaseRequest.getId() );

        // As in the other handlers, a non-null check result is returned before any write.
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(relationDeleteBaseRequest);
        if (requestInfoUpdate != null){
            return requestInfoUpdate;
        }

        // Проверяем существование ID
        requestInfoUpdate = validationHelper.validateTillFirstError(relationDeleteBaseRequest, relationDeleteRequestValidator);
        if (requestInfoUpdate != null)
            return requestInfoUpdate;

        // Loaded from the shared map, outside the transaction opened below.
        final Relation relation = relationMap.getSingleObjectByID(req.getId());

        // Определяем существующий набор CMC для соответствующей компании
        final Long companyId = relation.getConsumerId();
        // The category set is read with tx null, before the transaction starts.
        final Collection<String> companyCMC = selectCompanyClearingMemberCategory(null, companyId);

        // Same service-group flags as in relationUpdate: BIV stands for MKR categories and CF for
        // FOND categories.
        final boolean companyCMCisBIV = companyCMC.contains(ClearingCategory.B.getKey()) || companyCMC.contains(ClearingCategory.I.getKey()) || companyCMC.contains(ClearingCategory.V.getKey());
        final boolean companyCMCisCF = companyCMC.contains(ClearingCategory.C.getKey()) || companyCMC.contains(ClearingCategory.F.getKey());

        // Дополнительные проверки для этих случаев пока не выполняются
        if ((companyCMCisBIV && ru.tordenor.platform.enumeration.Service.MKR.equalsByKey(relation.getService()))) {
        }
        else if ((companyCMCisCF && ru.tordenor.platform.enumeration.Service.FOND.equalsByKey(relation.getService()))) {
        }
        {

            // This plain block runs for every request that passed role and validation checks.
            final ImdgTransaction tx = imdgProvider.newTransaction();
            boolean txOk = false;
            try {
                // Example: a company whose only category is C has BIV false and CF true, so only
                // its active MKR relation is closed.
                tx.beginTransaction();

                // true selects a relation that is not Closed, Suspended or Blocked, and
                // relationClose0 closes it.
                if (!companyCMCisBIV) {
                    // закрываем текущий МКР
                    final Relation relation1 = selectRelation(tx, companyId, ru.tordenor.platform.enumeration.Service.MKR.getKey(), true);
                    // Only an active relation is closed here; already closed ones are left
                    // untouched.
                    if (relation1 != null) {
                        relationClose0(tx, relation1);
                    }

                }
                // The same step for FOND when the company holds neither C nor F.
                if (!companyCMCisCF) {
                    final Relation relation1 = selectRelation(tx, companyId, ru.tordenor.platform.enumeration.Service.FOND.getKey(), true);
                    if (relation1 != null) {
                        relationClose0(tx, relation1);
                    }
                }

                // Same commit-or-rollback pattern as in relationUpdate.
                txOk = true;
            } finally {
                if (txOk) {
                    tx.commitTransaction();
                } else {
                    tx.rollbackTransaction();
                }
            }



            // The check and the new status use the WorkflowStatus.Blocked key, so a relation whose
            // status was set to that key here is not written again.
            if (WorkflowStatus.Blocked.equalsByKey(relation.getServiceStatus())) {
                log.warn("Relation {} already blocked.", relation.getId());
            } else {
                relation.setUpdated(Instant.now());
                relation.setServiceStatus(WorkflowStatus.Blocked.getKey());
                // The block is written with insert on the shared map, after the transaction above
                // has already committed or rolled back.
                relationMap.insert(relation);
                log.debug("Relation[{}] block.", relation.getId());
            }

        }

        return null;
    }

    /**
     * Creates or reuses the relation for a company and one category record within the caller's
     * transaction. The service comes from the category, and the relation status is set to the
     * company's workflow status key. An existing relation for the same consumer and service is
     * reused with its id and created time.
     */
    protected void createNewRelation(final ImdgTransaction transaction,
                                     final Long companyId,
                                     final ClearingMemberCategory clearingMemberCategory) {
        // companyId is required; a null throws NullPointerException naming it.
        Objects.requireNonNull(companyId, "companyId");

        final Imdg<Relation> relationMap = transaction.getImdg("Map_Relation", Relation.class);
        // The company is looked up by the "id" field through the transaction.
        final Company company = transaction.getImdg("Map_Company", Company.class)
                .getFirstObjectByFieldValues(Map.of("id", companyId));

        // Enum form of the company status; it becomes the relation status below.
        final WorkflowStatus workflowStatus = IEnumKey.getEnumByKey(WorkflowStatus.class, company.getWorkflowStatus());

        // Despite its name, this variable holds the service key (MKR or FOND) computed from the
        // category.
        String serviceStatus = null;
        if (clearingMemberCategory == null) {
            log.warn("clearingMemberCategory not set for companyId={}", companyId);
        }
        else {
            final ClearingCategory clearingCategory = IEnumKey.getEnumByKey(ClearingCategory.class, clearingMemberCategory.getClearingMemberCategory());
            // The enum overload of serviceForCMC throws for any category outside B, I, V, C and F.
            serviceStatus = serviceForCMC(clearingCategory).getKey();
        }

        // Looked up through the transaction, so a relation created earlier in the same transaction
        // is found and reused.
        Relation relation = searchRelation(transaction, clearingMemberCategory.getClearingMemberCategory(), companyId);

        if (relation == null) {
            relation = new Relation();
            relation.setId( idSequence.nextId() );
            relation.setCreated( Instant.now() );
            relation.setUpdated( relation.getCreated() );
            log.debug("Create new relation.id={}", relation.getId());
        } else {
            relation.setUpdated(Instant.now());
            log.debug("Update exist relation.id={}", relation.getId());
        }

        // The reused relation's comment is kept; every other field listed here is overwritten.
        relation.setConsumerId(companyId);
        relation.setSupplierId(SPVB_ID);
        // requireNonNull throws if workflowStatus is null.
        relation.setServiceStatus(Objects.requireNonNull(workflowStatus).getKey());
        relation.setService(serviceStatus);
        relation.setServiceProduct( ServiceProduct.ZERO.getKey() );

        log.debug("New Relation[{}] created by clearingMemberCategory[{}].",
                relation.getId(), clearingMemberCategory.getId());

        relationMap.insert(relation);
    }

    /**
     * Closes the relation of a removed category unless the company still holds another category
     * for the same service. It works inside the caller's transaction and expects the category to
     * be gone from the set already. Example: categories [B, V] with B removed leave [V], so the
     * MKR relation stays open; removing C from [C] leaves none, so the FOND relation is closed.
     */
    protected void cancelRelation(final ImdgTransaction transaction,
                                  final Long companyId,
                                  final ClearingMemberCategory clearingMemberCategory) {

        log.debug("Cancelling relations for companyId={} and clearingMemberCategory {}", companyId, clearingMemberCategory==null?null: clearingMemberCategory.getClearingMemberCategory());

        // companyId is required; the debug line above tolerates a null category, but the code
        // below reads it directly.
        Objects.requireNonNull(companyId, "companyId");

        final Imdg<Relation> relationMap = transaction.getImdg("Map_Relation", Relation.class);

        // The category set is read through the given transaction, so a category deleted in it is gone. A
        // category still present is only logged, and processing goes on.
        final Collection<String> companyCMC = selectCompanyClearingMemberCategory(transaction, companyId);
        // A removed category is not expected to still be in the set; this is only logged, and
        // processing continues.
        if (companyCMC.contains(clearingMemberCategory.getClearingMemberCategory())) {
            log.warn("ClearingMemberCategory \"{}\" already exist in set for company {}.", clearingMemberCategory.getClearingMemberCategory(), companyId);
        }

        // Flags for whether any MKR category (B, I, V) or FOND category (C, F) remains after the
        // removal.
        final boolean companyCMCisBIV = companyCMC.contains(ClearingCategory.B.getKey()) || companyCMC.contains(ClearingCategory.I.getKey()) || companyCMC.contains(ClearingCategory.V.getKey());
        final boolean companyCMCisCF = companyCMC.contains(ClearingCategory.C.getKey()) || companyCMC.contains(ClearingCategory.F.getKey());

        // Found by the service derived from the removed category, through the same transaction.
        final Relation relation = searchRelation(transaction, clearingMemberCategory.getClearingMemberCategory(), companyId);

        // The first three branches only log: no relation exists, or a remaining category of the
        // same service still needs it.
        if (relation == null) {
            log.debug("Relation for clearingMemberCategory.id={} {} not found", clearingMemberCategory.getId(), clearingMemberCategory.getClearingMemberCategory());
        } else
        if (companyCMCisBIV && ru.tordenor.platform.enumeration.Service.MKR.equalsByKey(relation.getService())) {
            log.debug("Relation {} {} lost for ClearingMemberCategory \"{}\".", relation.getId(), relation.getService(), clearingMemberCategory.getClearingMemberCategory());
        } else
        if (companyCMCisCF && ru.tordenor.platform.enumeration.Service.FOND.equalsByKey(relation.getService())) {
            log.debug("Relation {} {} lost for ClearingMemberCategory \"{}\".", relation.getId(), relation.getService(), clearingMemberCategory.getClearingMemberCategory());
        } else {
            // No category of this relation's service remains, so the relation is closed.
            log.debug("Block exist relation.id={}", relation.getId());

            relation.setUpdated(Instant.now());
            // Closed here, not Blocked: relationUpdate and relationNew treat Closed relations as
            // ones that can be reopened.
            relation.setServiceStatus( ServiceStatus.Closed.getKey() );

            relationMap.update(relation);
            log.debug("Relation[{}] updated (closed) by clearingMemberCategory[{}].", relation.getId(),
                    clearingMemberCategory.getId());
        }
    }



    /**
     * @param transaction текущая транзакция
     * @param companyId Компания по которой будет обнуляться Relation
     */
    protected void cancelAllRelationForCompany(final ImdgTransaction transaction, final Long companyId) {
        // Closes every relation of the company in the caller's transaction; companyId is required.
        Objects.requireNonNull(companyId, "companyId");

        final Imdg<Relation> relationMap = transaction.getImdg("Map_Relation", Relation.class);

        // All relations of the company, whatever their service or status.
        final Collection<Relation> relations = relationMap.getCollectionObjectsByFieldValues(Map.of(
                "consumerId", companyId
        ));

        // Counts only the relations whose status changes, so the log shows how many were changed
        // out of the total.
        int cancelledN = 0;
        for (final Relation relation : relations) {
            // Relations already Closed are skipped; the others, including Blocked and Suspended
            // ones, become Closed. The updated time is not changed here.
            if (! ServiceStatus.Closed.equalsByKey(relation.getServiceStatus())) {
                relation.setServiceStatus(ServiceStatus.Closed.getKey());
                relationMap.update(relation);
                cancelledN ++;
            }
        }

        log.debug("Cancelled {} relation (of {}) by company {}", cancelledN, relations.size(), companyId);
    }

    /**
     * Closes one relation of the company inside the caller's transaction: the first one the grid
     * returns for the consumer id, whatever its service. If none is found, only a warning is
     * logged.
     */
    protected void cancelingOfAgreementUpdateRelation(final ImdgTransaction transaction, final Long companyId) {

        final Imdg<Relation> relationMap = transaction.getImdg("Map_Relation", Relation.class);

        final Relation relation = relationMap.getFirstObjectByFieldValues(Map.of(
                "consumerId", companyId
        ));

        if (relation == null) {
            log.warn("Relation with consumerId={} not found", companyId);
            return;
        }

        // The status is overwritten even if it is already Closed, and the updated time is left as
        // it was.
        relation.setServiceStatus( ServiceStatus.Closed.getKey() );
        relationMap.update(relation);
        log.debug("New Relation[{}]  updated.", relation.getId());
    }

    /**
     * Обработка изменения статуса компании: обновление Relation и, при блокировке, уведомление аккаунтов
     */
    public void onChangeWorkflowStatus(final ImdgTransaction transaction,
                                       final Company company,
                                       final String oldStatus,
                                       final String newStatus
    ) throws ValidationException {

        // Entry point for company status changes. Relations are updated first, then a Blocked
        // company's accounts are notified, all inside the caller's transaction.
        log.debug(
                "Company id={} status changed from {} to {}",
                new Object[]{
                        company.getId(), oldStatus, company.getWorkflowStatus()
                }
        );

        // Runs before the account notification, so relation changes are already written to the
        // transaction when a notification error is thrown below.
        onChangeWorkflowStatusOnlyRelationChange(transaction, company, newStatus);

        if ( WorkflowStatus.Blocked.equalsByKey(newStatus) ) {
            // A non-null CompanyErrors value means the account notification failed.
            final CompanyErrors hasError = accountNotification.accountTerminationNotification( company.getId() );
            if ( hasError != null ) {
                log.warn("Can not block company, cause error {}", hasError);
                // Raised as a ValidationException carrying the error code, so the caller can
                // handle the failed block.
                throw new ValidationException( hasError );
            }
        }
    }


    /**
     * Изменение статуса Relation при изменении статуса компании
     */
    protected synchronized void onChangeWorkflowStatusOnlyRelationChange( final ImdgTransaction transaction,
                                                                          final Company company,
                                                                          final String newStatus
    ) throws ValidationException {

        // Checked only when assertions are enabled: callers must store the new status on the
        // company before calling.
        assert Objects.equals(newStatus, company.getWorkflowStatus());

        // Query string for every relation of the company, for example "consumerId=42" for company
        // id 42.
        final String  query = String.format("consumerId=%s", company.getId());
        final Imdg<Relation> relationMap = transaction.getImdg( "Map_Relation", Relation.class);
        // Read through the caller's transaction, so the updates below become part of it.
        final Collection<Relation> relations = relationMap.getCollectionObjectsBySQL(query);

        log.trace("Selected {} Relation by query: {}", relations.size(), query);

        // обновляем только статус Relation

        final Instant now = Instant.now();
        // All relations share one timestamp, taken once before the loop.
        for(Relation relation: relations){
            // Tracks whether this relation changed, so unchanged relations are not written back.
            boolean modified = false;

            // Меняем статус
            if ( WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus()) ) {
                // An Active company reopens each relation that is not already Reopened, whatever
                // its service and previous status.
                if (!ServiceStatus.Reopened.equalsByKey(relation.getServiceStatus())) {
                    relation.setServiceStatus( ServiceStatus.Reopened.getKey() );
                    modified = true;
                }
            }
            else
            if ( WorkflowStatus.Blocked.equalsByKey(company.getWorkflowStatus()) ) {
                // A Blocked company closes each relation that is not already Closed; any other
                // company status leaves the relations unchanged.
                if (!ServiceStatus.Closed.equalsByKey(relation.getServiceStatus())) {
                    relation.setServiceStatus(ServiceStatus.Closed.getKey());
                    modified = true;
                }
            }

            // Only changed relations get the new updated time and are written back through the
            // transaction.
            if (modified) {
                relation.setUpdated( now );
                log.debug("Relation id={} updated", relation.getId());

                relationMap.update(relation);
            }
        }

    }


}
