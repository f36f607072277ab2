/*
 * Consumes clearing member category create, update and delete requests from three queue
 * destinations. It applies them to the category grid map together with the company-category
 * relations kept by companyService.relationService. Each handler first runs the role check, then
 * the request's validator up to the first error, and returns that RequestInfoUpdate if either
 * fails; null means success. The grid writes and relation changes of one request run in a single
 * grid transaction, committed only when every step finished and rolled back otherwise. All three
 * handlers lock on the shared CompanyService instance, the same monitor CompanyInfoService takes,
 * so these writes do not interleave with company updates made under that lock.
 */
package ru.tordenor.clearing.company.service;

import java.util.function.Function;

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
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ClearingMemberCategoryNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ClearingMemberCategoryUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.ImdgTransaction;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class ClearingMemberCategoryService extends QueueConsumer implements InitializingBean {
	
    private final Logger 		 log = LoggerFactory.getLogger(getClass());
	
    private final Imdg<ClearingMemberCategory> clearingMemberCategoryMap;
    private final Imdg<Company> 	           companyMap;
    private final ImdgProvider                 imdgProvider;
    /**
     * Grid id generator that gives each new category record its id.
     */
    private final ImdgId 					   idSequence;
    
    /**
     * Validator factories injected by bean qualifier; each maps a request payload to the
     * IValidator that validationHelper runs.
     */
    private final Function<ClearingMemberCategoryNewRequest, IValidator> 			 clearingMemberCategoryNewRequestValidator;
    private final Function<ClearingMemberCategoryUpdateRequest, IValidator> 	     clearingMemberCategoryUpdateRequestValidator;
    private final Function<CommonDeleteRequest, IValidator>     					 clearingMemberCategoryDeleteRequestValidator;

    private final ValidationHelper validationHelper;
    private final UserRoleVerification userRoleVerification;

    /**
     * Used both for its relationService and as the lock object shared with CompanyInfoService.
     */
    private final CompanyService  		   companyService;
  
    @Autowired
    public ClearingMemberCategoryService (Consumer<String, Object> kafkaQueue, Producer<String, Object> kafkaProducer,
                                          ImdgProvider imdgProvider, ValidationHelper validationHelper,
                                          UserRoleVerification userRoleVerification,
                                          @Qualifier("clearingMemberCategoryNewRequestValidator") Function<ClearingMemberCategoryNewRequest, IValidator> clearingMemberCategoryNewRequestValidator,
                                          @Qualifier("clearingMemberCategoryUpdateRequestValidator") Function<ClearingMemberCategoryUpdateRequest, IValidator> clearingMemberCategoryUpdateRequestValidator,
                                          @Qualifier("clearingMemberCategoryDeleteRequestValidator") Function<CommonDeleteRequest, IValidator> clearingMemberCategoryDeleteRequestValidator,
                                          CompanyService companyService) {
        super(kafkaQueue, kafkaProducer);
        clearingMemberCategoryMap = imdgProvider.getImdg("Map_ClearingMemberCategory", ClearingMemberCategory.class);
        companyMap = imdgProvider.getImdg("Map_Company", Company.class);

        this.imdgProvider = imdgProvider;
        
        idSequence = imdgProvider.getImdgIdGenerator();

        this.clearingMemberCategoryNewRequestValidator = clearingMemberCategoryNewRequestValidator;
        this.clearingMemberCategoryUpdateRequestValidator = clearingMemberCategoryUpdateRequestValidator;
        this.clearingMemberCategoryDeleteRequestValidator = clearingMemberCategoryDeleteRequestValidator;

        this.validationHelper = validationHelper;
        this.userRoleVerification = userRoleVerification;

        this.companyService = companyService;
    }
    
    /**
     * Binds each request type and handler to its destination name in callbacks, then calls init();
     * the registrations come first so the callback map is filled when init() runs.
     */
    @Override
    public void afterPropertiesSet () {
        callback(ClearingMemberCategoryNewRequest.class).setFunction(this::clearingMemberCategoryNew).forDestination("clearing-member-category-new", callbacks::put);
        callback(ClearingMemberCategoryUpdateRequest.class).setFunction(this::clearingMemberCategoryUpdate).forDestination("clearing-member-category-update", callbacks::put);
        callback(CommonDeleteRequest.class).setFunction(this::clearingMemberCategoryDelete).forDestination("clearing-member-category-delete", callbacks::put);

        init();
    }

    /**
     * Builds the new record with a fresh id and the payload's company and category before the lock
     * is taken; only the relation and the insert run under the lock.
     */
    protected RequestInfoUpdate clearingMemberCategoryNew (BaseRequest<ClearingMemberCategoryNewRequest> userRequest) {

        log.debug("ClearingMemberCategoryNewRequest received {}", userRequest.getId());

        // The role check runs before validation, so a user without the role gets the role error
        // even if the payload is also invalid.
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if(requestInfoUpdate!=null) {
            return requestInfoUpdate;
        }

        // Validation stops at the first failing rule; that result is returned as is, and nothing
        // is written.
        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, clearingMemberCategoryNewRequestValidator);
        if(requestInfoUpdate!=null) {
            return requestInfoUpdate;
        }

        ClearingMemberCategoryNewRequest req = userRequest.getRequestPayload();

        ClearingMemberCategory newCategory;
        newCategory = new ClearingMemberCategory();
        newCategory.setId(idSequence.nextId());
        newCategory.setCompanyId(req.getCompanyId());
        newCategory.setClearingMemberCategory(req.getClearingMemberCategory());

        // Добавление новой категории и добавление связки компании с категорией
        synchronized(companyService) {
            // txOk turns true only after the insert, so an exception from the relation service or
            // the insert leaves it false; the finally block then rolls back before the exception
            // propagates.
            ImdgTransaction transaction = imdgProvider.newTransaction();
            transaction.beginTransaction();
            boolean txOk = false;
            try {
                // Categories T and K are stored without a company relation; every other category
                // gets one through createNewRelation inside the same transaction, so a failed
                // insert also undoes the relation.
                if(IEnumKey.contains(newCategory.getClearingMemberCategory(),
                        ClearingCategory.T, ClearingCategory.K )) {
                    log.debug("For category \"{}\" do not create relation.",
                            newCategory.getClearingMemberCategory());
                } else {
                    companyService.relationService.createNewRelation(transaction, req.getCompanyId(), newCategory);
                }
                // The insert goes through the transaction's view of the map, not
                // clearingMemberCategoryMap, so it is committed or rolled back together with the
                // relation.
                Imdg<ClearingMemberCategory> txClearingMemberCategoryMap =
                        transaction.getImdg("Map_ClearingMemberCategory", ClearingMemberCategory.class);

                // Добавление
                txClearingMemberCategoryMap.insert(newCategory);
                txOk = true;
            } finally {
                if (txOk) {
                    transaction.commitTransaction();
                } else {
                    transaction.rollbackTransaction();
                }
            }
        }

        log.debug("Successfully processed, new category id {}", newCategory.getId());

        return null;
    }
    
    /**
     * Changes only the category value of an existing record. The record is read from the
     * non-transactional map and modified before the lock is taken, then written back in a
     * transaction. Unlike creation, a relation is created for the new value whatever category it
     * is, T and K included.
     */
    public RequestInfoUpdate clearingMemberCategoryUpdate(BaseRequest<ClearingMemberCategoryUpdateRequest> userRequest) {

		ClearingMemberCategoryUpdateRequest req = userRequest.getRequestPayload();

		RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
		if (requestInfoUpdate != null) {
			return requestInfoUpdate;
		}

        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, clearingMemberCategoryUpdateRequestValidator);
		if(requestInfoUpdate!=null) {
			return requestInfoUpdate;
		}

        log.debug("ClearingMemberCategoryUpdateRequest received");

		ClearingMemberCategory clearingMemberCategory = clearingMemberCategoryMap.getSingleObjectByID(req.getId());

        // так как категория может только изменяться
        
        clearingMemberCategory.setClearingMemberCategory(req.getClearingMemberCategory());

        // Same commit-or-rollback pattern as creation: the new relation and the rewritten record
        // commit together or not at all.
        synchronized(companyService) {
            ImdgTransaction transaction = imdgProvider.newTransaction();
            transaction.beginTransaction();
            boolean txOk = false;
            try {
                // Добавление связки измененной категории с компанией
                companyService.relationService.createNewRelation(transaction, clearingMemberCategory.getCompanyId(),
                        clearingMemberCategory);

                // The changed record keeps the id it was read with and is written back through
                // insert on the transaction's map.
                Imdg<ClearingMemberCategory> txClearingMemberCategoryMap =
                        transaction.getImdg("Map_ClearingMemberCategory", ClearingMemberCategory.class);

                // Обновление
                txClearingMemberCategoryMap.insert(clearingMemberCategory);
                txOk = true;
            } finally {
                if (txOk) {
                    transaction.commitTransaction();
                } else {
                    transaction.rollbackTransaction();
                }
            }

        }

		log.debug("successfully processed, id {}", clearingMemberCategory.getId());

		return null;
	}

    /**
     * Removes the record and cancels its company relation in one transaction; a record without a
     * company id is still deleted, with a warning in place of the relation cancel.
     */
    private RequestInfoUpdate clearingMemberCategoryDelete(BaseRequest<CommonDeleteRequest> userRequest) {

        CommonDeleteRequest req = userRequest.getRequestPayload();

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, clearingMemberCategoryDeleteRequestValidator);
        if(requestInfoUpdate!=null) {
            return requestInfoUpdate;
        }

        log.debug("CommonDeleteRequest received id = {}", req.getId());

        ClearingMemberCategory clearingMemberCategory = clearingMemberCategoryMap.getSingleObjectByID(req.getId());

        synchronized(companyService) {
            ImdgTransaction transaction = imdgProvider.newTransaction();
            transaction.beginTransaction();
            boolean txOk = false;
            try {
                // The delete runs before cancelRelation; if cancelRelation throws, txOk stays
                // false and the rollback restores the deleted record as well.
                Imdg<ClearingMemberCategory> txClearingMemberCategoryMap =
                        transaction.getImdg("Map_ClearingMemberCategory", ClearingMemberCategory.class);
                // Удаление
                txClearingMemberCategoryMap.delete(clearingMemberCategory);

                if (clearingMemberCategory.getCompanyId() == null) {
                    log.warn("Deleted clearingMemberCategory[{}] has not companyId",
                            clearingMemberCategory.getId());
                } else {
                    // Отмена связки категории с компанией
                    companyService.relationService.cancelRelation(transaction, clearingMemberCategory.getCompanyId(),
                            clearingMemberCategory);
                }
                txOk = true;
            } finally {
                if (txOk) {
                    transaction.commitTransaction();
                } else {
                    transaction.rollbackTransaction();
                }
            }
        }

        log.debug("clearingMemberCategory.id={} deleted.", clearingMemberCategory.getId());

        return null;
    }
}
