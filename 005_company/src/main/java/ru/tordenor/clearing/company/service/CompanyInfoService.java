/*
 * Handles company card updates arriving on two destinations with one handler. After the role check
 * and validation, it loads the company from the grid map, overwrites its names, profile fields and
 * workflow status from the request, and stores it. A status change goes through a grid transaction
 * that also lets companyService.relationService react to the old and new status; any other update
 * is a plain map write. The whole load-modify-store runs locked on the shared CompanyService
 * instance, the same monitor the category service holds, so updates made under that lock do not
 * interleave.
 */
package ru.tordenor.clearing.company.service;

import java.time.Instant;
import java.util.Objects;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.profile.CompanyInfo;
import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyInfoUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.ImdgTransaction;
import ru.tordenor.platform.utils.error.ValidationException;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class CompanyInfoService extends QueueConsumer implements InitializingBean {
    
    private final Logger log = LoggerFactory.getLogger(getClass());
    
    private final ImdgProvider imdgProvider;
    private final Imdg<Company> companyMap;

    /**
     * Supplies relationService for status changes and serves as the lock object.
     */
    protected final CompanyService  companyService;
    
    private final RequestHelper 	requestHelper;
    private final ValidationHelper 	validationHelper;

    final Function<CompanyInfoUpdateRequest, IValidator> companyInfoUpdateRequestValidator;
    
    final UserRoleVerification userRoleVerification;

    @Autowired
    public CompanyInfoService(Consumer<String, Object> kafkaQueue, Producer<String, Object> kafkaProducer,
                              ImdgProvider imdgProvider, CompanyService companyService,
                              RequestHelper requestHelper, ValidationHelper validationHelper,
                              UserRoleVerification userRoleVerification,
                              @Qualifier("CompanyInfoUpdateRequestValidator") Function<CompanyInfoUpdateRequest, IValidator> companyInfoUpdateRequestValidator) {
        super(kafkaQueue, kafkaProducer);

        this.companyService = companyService;

        this.imdgProvider = imdgProvider;
        
        this.companyMap = imdgProvider.getImdg("Map_Company", Company.class);
                
        this.validationHelper = validationHelper;
        this.userRoleVerification = userRoleVerification;
        this.companyInfoUpdateRequestValidator = companyInfoUpdateRequestValidator;
        
        // Keeps whatever setLogger returns; that helper wraps each handler call through
        // requestFunction.
        this.requestHelper = requestHelper.setLogger(log);
    }
    
    @Override
    public void afterPropertiesSet() {
        // Both "company-info-update" and "company-info-new" route to companyInfoUpdate, so a "new"
        // request also needs an existing company id and otherwise gets CompanyNotFound.
        callback(CompanyInfoUpdateRequest.class).setFunction(request -> requestHelper.requestFunction(req -> companyInfoUpdate(req), request))
                .forDestination("company-info-update", callbacks::put);
        
        callback(CompanyInfoUpdateRequest.class).setFunction(request -> requestHelper.requestFunction(req -> companyInfoUpdate(req), request)) 
                .forDestination("company-info-new", callbacks::put);
        init();
    }

    /**
     * Обновление карты партнеров из запроса на ТП.
     * 
     * @param companyInfoReq - запрос
     * @return результат выполнения
     */
    public RequestInfoUpdate companyInfoUpdate(BaseRequest<CompanyInfoUpdateRequest> companyInfoReq)
            throws ValidationException {
        
        final CompanyInfoUpdateRequest req = companyInfoReq.getRequestPayload();
        log.debug("{} received", req.getClass().getSimpleName());

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(companyInfoReq);
        if(requestInfoUpdate!=null) {
            return requestInfoUpdate;
        }
        requestInfoUpdate = validationHelper.validateTillFirstError(companyInfoReq, companyInfoUpdateRequestValidator);
        if(requestInfoUpdate!=null) {
            return requestInfoUpdate;
        }

        // Holding the lock from the read to the write keeps another handler under this lock from
        // writing between them.
        synchronized (companyService) {
            Company company = companyMap.getSingleObjectByID(req.getId());
            // An unknown id ends with a CompanyNotFound error response carrying the requested id,
            // and nothing is written.
            if (company == null) {
                log.trace("Company {} not found", req.getId());
                return requestHelper.makeErrorResponse(companyInfoReq, CompanyErrors.CompanyNotFound, req.getId());
            }
            company.setUpdated(Instant.now());
            // Names change only when the request value is neither null nor empty, so omitting them
            // keeps the stored names.
            if (StringUtils.isNotEmpty(req.getShortName()))
                company.setShortName(req.getShortName());
            if (StringUtils.isNotEmpty(req.getFullName()))
                company.setFullName(req.getFullName());

            CompanyInfo companyInfo = company.getProfile();
            // Unlike the names, the profile fields are set from the request even when its value is
            // null or empty.
            companyInfo.setCountryCode(req.getCountryCode());
            companyInfo.setProfessionalSign(req.getProfessionalSign());
            companyInfo.setLegalKind(req.getLegalKind());
            companyInfo.setOrganizationType(req.getOrganizationType());
            companyInfo.setResidence(req.getResidence());
            companyInfo.setCorporationSoleType(req.getCorporationSoleType());
            companyInfo.setDescription(req.getDescription());
            companyInfo.setShortNameEng(req.getShortNameEng());
            companyInfo.setFullNameEng(req.getFullNameEng());

            // simpleUpdate stays true unless the status really changes; it selects exactly one of
            // the two write paths, so the company is stored once.
            boolean simpleUpdate = true;
            if (req.getWorkflowStatus() != null) {
                String prevStatus = company.getWorkflowStatus();
                company.setWorkflowStatus(req.getWorkflowStatus());
                // Objects.equals also covers a missing previous status: going from null to a value
                // counts as a change, while repeating the same value does not.
                if (Objects.equals(prevStatus, company.getWorkflowStatus())) {
                    log.trace("Status was not changed");
                } else {
                    simpleUpdate = false;
                    // A changed status, say from A to B, runs onChangeWorkflowStatus and the
                    // company update in one transaction. txOk becomes true only after both, so a
                    // failure rolls back the relation changes and the update together, and the
                    // exception propagates.
                    final ImdgTransaction transaction = imdgProvider.newTransaction();

                    transaction.beginTransaction();
                    boolean txOk = false;
                    try {
                        companyService.relationService.onChangeWorkflowStatus(transaction, company, prevStatus, company.getWorkflowStatus());

                        final Imdg<Company> txCompanyMap =
                                transaction.getImdg("Map_Company", Company.class);

                        txCompanyMap.update(company);
                        log.trace("Company {} updated", company.getId());
                        txOk = true;
                    } finally {
                        if (txOk) {
                            transaction.commitTransaction();
                        } else {
                            transaction.rollbackTransaction();
                        }
                    }
                }
            } else {
                log.trace("Null new WorkflowStatus");
            }

            // Reached when the requested status was null or unchanged; the write goes straight to
            // companyMap without a transaction, and the relation service is not called.
            if (simpleUpdate) {
                companyMap.update(company);
                log.trace("Company {} updated", company.getId());
            }

            log.debug("successfully CompanyInfo processed, id {}", companyInfo.getId());
            return null;
        }
    }
}
