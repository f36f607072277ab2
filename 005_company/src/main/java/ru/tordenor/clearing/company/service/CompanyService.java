/*
 * Applies admin requests that create, update, block or terminate companies in the in-memory data
 * grid's "Map_Company" map, with each request arriving as a queue message. afterPropertiesSet
 * registers one handler per destination, and each handler runs through
 * requestHelper.requestFunction. A handler checks the caller's role first, then validates, then
 * changes the company inside a grid transaction that it commits on success and rolls back on any
 * exception. The handlers share the id generator and a map that works outside any transaction. All
 * public and handler methods are synchronized on the service instance, so creates, updates and
 * blocks run one at a time.
 */
package ru.tordenor.clearing.company.service;

import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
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
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.profile.CompanyInfo;
import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01.AccountTerminationRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyNewRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.CompanySymbol;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.ImdgTransaction;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.error.ClearingBaseException;
import ru.tordenor.platform.utils.error.ValidationException;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Класс отвечает за обработку запросов, изменяющих CRUD компании
 * <p>
 * update/create должны выполняться в одном потоке.
 */
@Service
public class CompanyService extends QueueConsumer implements InitializingBean {

    /**
     * Also handed to requestHelper in the constructor, so the helper's messages go to this class's
     * log.
     */
    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Holds whatever setLogger returned in the constructor, not necessarily the bean that was
     * injected.
     */
    private final RequestHelper requestHelper;
    private final ImdgProvider imdgProvider;
    /**
     * One sequence serves both kinds of id: create draws a Company id from it and, when a symbol
     * is sent, a CompanySymbols id as well.
     */
    private final ImdgId idSequence;
    //карта компаний для чтения и обновления вне транзакции
    private final Imdg<Company> companyIMap;
    /**
     * Configured in the constructor to demand the Admin role. Each handler treats a non-null
     * result from validateRoleAndGetResult as the reply and stops there.
     */
    protected UserRoleVerification userRoleVerification;
    protected CompanySymbolService companySymbolService;
    protected AccountNotificationHelper accountNotification;
    protected RelationService relationService;
    private final ValidationHelper validationHelper;
    /**
     * Each function builds a validator for one request. create and update throw the first error
     * that tillFirstError reports, while deleteCompany passes its function to validationHelper,
     * which returns an error reply instead of throwing.
     */
    private final Function<CompanyNewRequest, IValidator> companyNewRequestValidator;
    private final Function<CompanyNewRequest, IValidator> companyUpdateRequestValidator;
    private final Function<CommonDeleteRequest, IValidator> companyDeleteRequestValidator;

    /**
     * Wires the collaborators and also changes two of them: it sets the required role on
     * userRoleVerification and gives companySymbolService a reference back to this service before
     * construction has finished.
     */
    @Autowired
    public CompanyService(Consumer<String, Object> kafkaQueue, Producer<String, Object> kafkaProducer,
                          ImdgProvider imdgProvider,
                          RequestHelper requestHelper,
                          ValidationHelper validationHelper,
                          UserRoleVerification userRoleVerification,
                          @Qualifier("companyNewRequestValidator") Function<CompanyNewRequest, IValidator> companyNewRequestValidator,
                          @Qualifier("companyUpdateRequestValidator") Function<CompanyNewRequest, IValidator> companyUpdateRequestValidator,
                          @Qualifier("CompanyDeleteRequestValidator") Function<CommonDeleteRequest, IValidator> companyDeleteRequestValidator,
                          CompanySymbolService companySymbolService,
                          AccountNotificationHelper accountNotification,
                          RelationService relationService
    ) {
        // The parent consumer receives the queue and producer first; the callbacks it holds are
        // filled later in afterPropertiesSet.
        super(kafkaQueue, kafkaProducer);
        this.imdgProvider = imdgProvider;
        this.requestHelper = requestHelper.setLogger(log);

        // Taken from the same provider that supplies the maps and transactions.
        this.idSequence = imdgProvider.getImdgIdGenerator();
        this.userRoleVerification = userRoleVerification;
        // Every role check in this class depends on this setting.
        this.userRoleVerification.setRoleForVerification(UserRole.Admin);
        this.validationHelper = validationHelper;
        this.companyNewRequestValidator = companyNewRequestValidator;
        this.companyUpdateRequestValidator = companyUpdateRequestValidator;
        this.companyDeleteRequestValidator = companyDeleteRequestValidator;
        this.companySymbolService = companySymbolService;
        // Passes this while the constructor is still running, so the other service must not call
        // back into it until all fields below are assigned.
        this.companySymbolService.setCompanyService(this);

        this.accountNotification = accountNotification;
        this.relationService = relationService;
        // Handle to the company map that is not bound to a transaction. blockCompanyAfterDocument
        // and finishCompanyTermination read from it, and finishCompanyTermination also writes
        // through it.
        this.companyIMap = imdgProvider.getImdg("Map_Company", Company.class);
    }

    /**
     * Maps five destinations to handlers through callbacks::put. init is called only after all
     * five are in place, so the map is complete when init runs.
     */
    @Override
    public void afterPropertiesSet() {
        // A delete request does not remove the company. deleteCompany sets it to Blocked and lets
        // relationService react to the change of status.
        callback(CommonDeleteRequest.class)
                .setFunction(request -> requestHelper.requestFunction(x->this.deleteCompany((BaseRequest<CommonDeleteRequest>)x), request))
                .forDestination("company-delete", callbacks::put);
        // Uses the same payload type as company-delete but takes a different path: it first checks
        // that the company is Active.
        callback(CommonDeleteRequest.class)
                .setFunction(request -> requestHelper.requestFunction(x->this.blockCompanyAfterDocument((BaseRequest<CommonDeleteRequest>)x), request))
                .forDestination("company-block", callbacks::put);
        // company-new and company-update reach the same method, which picks create or update from
        // the request's ActionType, not from the destination.
        callback(CompanyNewRequest.class)
                .setFunction(request -> requestHelper.requestFunction(x->this.processBaseRequest((BaseRequest<?>)x), request))
                .forDestination("company-new", callbacks::put);

        callback(CompanyNewRequest.class)
                .setFunction(request -> requestHelper.requestFunction(x->this.processBaseRequest((BaseRequest<?>)x), request))
                .forDestination("company-update", callbacks::put);

        // Handles the second step of account termination. The payload is an
        // AccountTerminationRequest that carries a company id.
        callback(AccountTerminationRequest.class)
                .setFunction(request -> requestHelper.requestFunction(x->this.finishCompanyTermination((BaseRequest<AccountTerminationRequest>)x), request))
                .forDestination("account-termination-step2", callbacks::put);
        // Runs after registration so that every destination above is already in the callbacks map.
        init();
    }

    /**
     * Обрабатывает запросы update/create
     */
    private RequestInfoUpdate processBaseRequest(BaseRequest<?> request) throws ValidationException {
        // A non-null result means the role check failed and already holds the reply to send.
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(request);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        ActionType actionType = request.getActionType();

        // Any action type other than NEW or UPDATE changes nothing and falls through to the
        // return.
        switch (actionType) {
            case NEW: {
                CompanyNewRequest companyNewRequest = (CompanyNewRequest) request.getRequestPayload();
                create(companyNewRequest);
                break;
            }
            case UPDATE:
                // Passes true so that the update validator always runs for requests that arrive
                // from the queue.
                update((CompanyNewRequest) request.getRequestPayload(), true);
                break;
        }
        // Always null when this line is reached, because a non-null role result returned earlier;
        // failures from create or update reach the caller as exceptions.
        return requestInfoUpdate;
    }

    /**
     * Создание Company
     * Валидация request, создание Company object'a, сохранение в мапу
     */
    public synchronized Long create(CompanyNewRequest companyNewRequest) throws ValidationException {
        IValidator validator = companyNewRequestValidator.apply(companyNewRequest);
        Optional<EnumMessage> error = validator.tillFirstError();
        if (error.isPresent()) {
            throw new ValidationException(error.get());
        }
        log.debug("creating new company");
        // One Instant is used for both timestamps, so a new company has created equal to updated.
        Instant now = Instant.now();
        Company company = new Company();
        company.setId(idSequence.nextId());
        company.setCreated(now);
        company.setUpdated(now);
        company.setShortName(companyNewRequest.getShortName());
        company.setFullName(companyNewRequest.getFullName());
        company.setTradingCode(companyNewRequest.getTradingCode());
        company.setClearingCode(companyNewRequest.getClearingCode());
        company.setRegistrationCode(companyNewRequest.getRegistrationCode());
        //по умолчанию статус активной (если в запросе не передан иной)

        if (companyNewRequest.getWorkflowStatus() != null) {
            // Whatever status the request sends is stored as given; Active is used only when the
            // field is null.
            company.setWorkflowStatus(companyNewRequest.getWorkflowStatus());
        } else {
            company.setWorkflowStatus(WorkflowStatus.Active.getKey());
        }
        // Must run after setId, because the profile copies the company id.
        fillNewCompanyInfo(company, companyNewRequest);

        ImdgTransaction transaction = imdgProvider.newTransaction();
        transaction.beginTransaction();
        // txOk becomes true only as the last step of the try. Any exception leaves it false, so
        // the finally block rolls back and the exception still propagates.
        boolean txOk = false;
        try {
            // The symbol record is created only when a symbol type is sent; its value is copied
            // even if it is null.
            if (companyNewRequest.getCompanySymbol() != null) {
                CompanySymbols newSymbol = new CompanySymbols();
                newSymbol.setId(idSequence.nextId());
                newSymbol.setCompanyId(company.getId());
                newSymbol.setCompanySymbol(companyNewRequest.getCompanySymbol());
                newSymbol.setCompanySymbolValue(companyNewRequest.getCompanySymbolValue());

                log.debug("Created new companySymbols.id={} for company {}", newSymbol.getId(), company.getId());
                Imdg<CompanySymbols> companySymbolsImdg = transaction.getImdg("Map_CompanySymbols", CompanySymbols.class);

                companySymbolsImdg.insert(newSymbol);

                log.debug("Creating companySymbols with id: {} by company.id: {} done", newSymbol.getId(), company.getId());
                // Overwrites the matching code field that was copied from the request above. For
                // example, a request with tradingCode "A", symbol TRDC and value "B" stores
                // tradingCode "B". This happens before the insert below, so the stored company
                // already holds the symbol's value.
                updateCompanyBySymbol(company, newSymbol, false);//company model не сохраняется
            }

            Imdg<Company> companyMap = transaction.getImdg("Map_Company", Company.class);
            // The company is inserted in the same transaction as its symbol, so both are committed
            // together or both are rolled back.
            companyMap.insert(company);

            log.debug("company-new request processed, BaseRequest.id = {}, company.id={}", companyNewRequest.getId(), company.getId());
            txOk = true;
        } finally {
            if (txOk) { // Если не произошло исключений - фиксируем транзакцию(коммитим)
                transaction.commitTransaction();
            } else { // Если произошли исключения - отменяем транзакцию(роллбэк)
                transaction.rollbackTransaction();
            }
        }

        // Runs after the commit and outside the transaction, so if it throws, the company stays
        // saved but the caller gets no id.
        accountNotification.makeInfoAccount(company.getId());
        return company.getId();
    }

    /**
     * Обновление company из запроса
     */
    public synchronized void update(CompanyNewRequest updateRequest, boolean validationIsEnable) throws ValidationException {
        if (validationIsEnable) {
            IValidator validator = companyUpdateRequestValidator.apply(updateRequest);
            Optional<EnumMessage> error = validator.tillFirstError();
            if (error.isPresent()) {
                throw new ValidationException(error.get());
            }
        }

        ImdgTransaction transaction = imdgProvider.newTransaction();
        transaction.beginTransaction();
        boolean txOk = false;

        try {
            Imdg<Company> companyMap = transaction.getImdg("Map_Company", Company.class);
            // Read through the transaction, so the company not-found exception below rolls back an
            // empty transaction.
            Company company = companyMap.getSingleObjectByID(updateRequest.getId());
            if (company == null) {
                log.trace("Company {} not found", updateRequest.getId());
                throw new ValidationException(new EnumMessage(CompanyErrors.CompanyNotFound));
            }

            company.setUpdated(Instant.now());

            // Null or empty names leave the stored value as it is; only non-empty strings replace
            // it.
            if (StringUtils.isNotEmpty(updateRequest.getShortName())) {
                company.setShortName(updateRequest.getShortName());
            }

            if (StringUtils.isNotEmpty(updateRequest.getFullName())) {
                company.setFullName(updateRequest.getFullName());
            }

            //поля CompanySymbol в запросе на обновление не применяются
            if ((updateRequest.getCompanySymbol() != null) || (updateRequest.getCompanySymbolValue() != null)) {
                // Code fields can change only through CompanySymbols, either at creation or
                // through the transactional overload of updateCompanyBySymbol.
                log.trace("Request field CompanySymbol, CompanySymbolValue ignore for update company request.");
            }

            // Captured before the overwrite so the status listener receives both the old and the
            // new value.
            String prevStatus = company.getWorkflowStatus();

            if (updateRequest.getWorkflowStatus() != null) {
                company.setWorkflowStatus(updateRequest.getWorkflowStatus());

                // The listener is called only on a real change and runs inside this transaction,
                // so its changes commit or roll back together with the company.
                if (!Objects.equals(prevStatus, company.getWorkflowStatus())) {
                    relationService.onChangeWorkflowStatus(transaction, company, prevStatus, company.getWorkflowStatus());
                } else {
                    log.trace("Status was not changed");
                }
            } else {
                log.trace("Null new WorkflowStatus");
            }

            // The company is written back even when only the updated timestamp changed.
            companyMap.update(company);
            txOk = true;

        } finally {
            if (txOk) { // Если не произошло исключений - фиксируем транзакцию(коммитим)
                transaction.commitTransaction();
            } else { // Если произошли исключения - отменяем транзакцию(роллбэк)
                transaction.rollbackTransaction();
            }
        }
    }

    /**
     * Помещает изменения в модель company (без сохранения)
     */
    protected void updateCompanyBySymbol(Company company, CompanySymbols companySymbol, boolean shouldBeDeleted) {
        // Checked only when the JVM runs with assertions enabled; otherwise a mismatched symbol is
        // applied without complaint.
        assert company.getId().equals(companySymbol.getCompanyId());
        String companySymbolValue = companySymbol.getCompanySymbolValue();
        // Deletion clears the field by writing an empty string, not null.
        String setUpValue = shouldBeDeletedOrSet(companySymbolValue, shouldBeDeleted);

        // Each check compares the symbol's key with one code type. A symbol of any other type
        // leaves the company unchanged.
        if (CompanySymbol.TRDC.equalsByKey(companySymbol.getCompanySymbol())) {
            company.setTradingCode(setUpValue);
        }
        if (CompanySymbol.CLRC.equalsByKey(companySymbol.getCompanySymbol())) {
            company.setClearingCode(setUpValue);
        }
        if (CompanySymbol.RGRC.equalsByKey(companySymbol.getCompanySymbol())) {
            company.setRegistrationCode(setUpValue);
        }
    }

    /**
     * Returns an empty string when deleting and the given value otherwise.
     */
    private String shouldBeDeletedOrSet(String companySymbol, boolean shouldBeDeleted) {
        return shouldBeDeleted ? "" : companySymbol;
    }

    /**
     * Обновляет Company на основе CompanySymbols, добавляя/удаляя значения
     */
    public synchronized void updateCompanyBySymbol(ImdgTransaction transaction,
                                                   CompanySymbols companySymbol, boolean shouldBeDeleted)
            throws ClearingBaseException {

        if (companySymbol.getCompanyId() == null) {
            throw new IllegalArgumentException("Required companySymbol.companyId");
        }
        if (!CompanySymbol.TRDC.equalsByKey(companySymbol.getCompanySymbol())
                && !CompanySymbol.CLRC.equalsByKey(companySymbol.getCompanySymbol())
                && !CompanySymbol.RGRC.equalsByKey(companySymbol.getCompanySymbol())) {
            log.trace("No need update company {} by changed companySymbols {}", companySymbol.getCompanyId(), companySymbol.getCompanySymbol());
            return;
        }
        Imdg<Company> companyMap = transaction.getImdg("Map_Company", Company.class);
        Company company = companyMap.getSingleObjectByID(companySymbol.getCompanyId());
        if (company == null) {
            throw new ClearingBaseException(new EnumMessage(CompanyErrors.CompanyNotFound,
                    companySymbol.getCompanyId()));
        }
        updateCompanyBySymbol(company, companySymbol, shouldBeDeleted);
        // The timestamp and the map write happen only after a code field was changed by the call
        // above.
        company.setUpdated(Instant.now());
        companyMap.update(company);
        log.debug("Company {} updated by change CompanySymbols {} ({})", company.getId(), companySymbol.getId(), companySymbol.getCompanySymbol());
    }


    /**
     * Отмечает на удаление Company
     * Company блокируется
     */
    private synchronized RequestInfoUpdate deleteCompany(BaseRequest<CommonDeleteRequest> blockRequest) throws ValidationException {
        CommonDeleteRequest request = blockRequest.getRequestPayload();
        log.debug("CommonDeleteRequest (block request) received id = {}", request.getId());

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(blockRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        // Unlike create and update, a validation failure here becomes a reply instead of an
        // exception.
        if ((requestInfoUpdate = validationHelper.validateTillFirstError(blockRequest,
                companyDeleteRequestValidator)) != null) {
            return requestInfoUpdate;
        }


        ImdgTransaction transaction = imdgProvider.newTransaction();
        transaction.beginTransaction();
        boolean txOk = false;

        try {
            Imdg<Company> companyMap = transaction.getImdg("Map_Company", Company.class);
            Company company = companyMap.getSingleObjectByID(request.getId());
            if (company == null) {
                log.warn("Company {} not found", request.getId());
                // This return leaves txOk false, so the finally block rolls the transaction back
                // before the error reply is sent.
                return requestHelper.makeErrorResponse(blockRequest, CompanyErrors.CompanyNotFound, request.getId());
            }

            company.setUpdated(Instant.now());
            String prevStatus = company.getWorkflowStatus();
            company.setWorkflowStatus(WorkflowStatus.Blocked.getKey());

            // Called even when the company was already Blocked; only update skips the listener
            // when the status is unchanged.
            relationService.onChangeWorkflowStatus(transaction, company, prevStatus, company.getWorkflowStatus());

            log.debug("Update company.id={}", company.getId());
            companyMap.update(company);

            txOk = true;

        } finally {

            if (txOk) { // Если не произошло исключений - фиксируем транзакцию(коммитим)
                transaction.commitTransaction();
            } else { // Если произошли исключения - отменяем транзакцию(роллбэк)
                transaction.rollbackTransaction();
            }
        }
        return null;
    }

    /**
     * Блокировка после проведения документа
     */
    private synchronized RequestInfoUpdate blockCompanyAfterDocument(BaseRequest<CommonDeleteRequest> blockRequest) throws ValidationException {
        CommonDeleteRequest request = blockRequest.getRequestPayload();
        log.debug("CommonDeleteRequest (block request) received id = {}", request.getId());

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(blockRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        //validate
        Company company = companyIMap.getSingleObjectByID(request.getId());
        if (company == null) {
            log.warn("Company {} not found", request.getId());
            return requestHelper.makeErrorResponse(blockRequest, CompanyErrors.CompanyNotFound);
        }

        // Any status other than Active, not only Blocked, gets the CompanyDisabled reply, which
        // includes the short name.
        if (!WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus())) {
            log.info("Company {} already blocked", request.getId());
            return requestHelper.makeErrorResponse(blockRequest, CompanyErrors.CompanyDisabled, company.getShortName());
        }


        ImdgTransaction transaction = imdgProvider.newTransaction();
        transaction.beginTransaction();
        boolean txOk = false;

        try {
            Imdg<Company> companyMap = transaction.getImdg("Map_Company", Company.class);

            company.setUpdated(Instant.now());
            company.setWorkflowStatus(WorkflowStatus.Blocked.getKey());

            // Receives only the new status, unlike onChangeWorkflowStatus, which also gets the
            // previous one.
            relationService.onChangeWorkflowStatusOnlyRelationChange(transaction, company, company.getWorkflowStatus());

            log.debug("Update company.id={}", company.getId());
            // The object read from companyIMap is saved through the transactional map, so this
            // write commits or rolls back with the relation changes.
            companyMap.update(company);

            txOk = true;

        } finally {

            if (txOk) { // Если не произошло исключений - фиксируем транзакцию(коммитим)
                transaction.commitTransaction();
            } else { // Если произошли исключения - отменяем транзакцию(роллбэк)
                transaction.rollbackTransaction();
            }
        }
        return null;
    }

    /**
     * завершаем блокировку компании и отменяем все её связи
     */
    private synchronized RequestInfoUpdate finishCompanyTermination(BaseRequest<AccountTerminationRequest> terminationRequest) throws ValidationException {
        AccountTerminationRequest request = terminationRequest.getRequestPayload();
        log.debug("AccountTerminationRequest (block request) received id = {}", terminationRequest.getId());

        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(terminationRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        log.debug("Finish block company {}", request.getCompanyId());

        ImdgTransaction tx = imdgProvider.newTransaction();
        boolean txOk = false;
        tx.beginTransaction();

        try {
            // Read outside the transaction tx.
            Company company = companyIMap.getSingleObjectByID(request.getCompanyId());
            if (company == null) {
                log.warn("Company {} not found", request.getCompanyId());
            } else if (WorkflowStatus.Blocked.equalsByKey(company.getWorkflowStatus())) {
                log.info("Company {} already blocked", company.getId());
            } else {
                company.setWorkflowStatus(WorkflowStatus.Blocked.getKey());
                company.setUpdated(Instant.now());
                //обновление выполняется вне транзакции tx
                companyIMap.update(company);
            }

            // Only this call belongs to tx, so a rollback undoes the relation cancellation but not
            // the status write made above through companyIMap.
            relationService.cancelAllRelationForCompany(tx, request.getCompanyId());
            txOk = true;

        } finally {

            if (txOk) { // Если не произошло исключений - фиксируем транзакцию(коммитим)
                tx.commitTransaction();
            } else { // Если произошли исключения - отменяем транзакцию(роллбэк)
                tx.rollbackTransaction();
            }
        }

        return null;
    }

    /**
     * Creates a CompanyInfo profile when the company has none, then sets the profile's id and
     * companyId to the company's id. The company id must already be assigned when this is called.
     */
    void fillNewCompanyInfo(Company company, CompanyNewRequest req) {
        if (company.getProfile() == null) {
            company.setProfile(new CompanyInfo());
        }

        CompanyInfo ci = company.getProfile();
        ci.setId(company.getId());
        ci.setCompanyId(company.getId());
    }

}
