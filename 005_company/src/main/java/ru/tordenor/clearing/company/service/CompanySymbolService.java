/*
 * Handles create, update and delete requests for company symbols that arrive on three queue
 * destinations. Symbols are kept in the "Map_CompanySymbols" grid map, and each change is applied
 * to the owning company through CompanyService. Every handler runs in the same order: role check,
 * then validator, then grid writes inside one transaction. The transaction commits only if the try
 * block reaches its final flag; otherwise it rolls back. A null return means success, and a
 * non-null RequestInfoUpdate carries the role, validation or lookup failure. companyService is
 * supplied through a setter rather than the constructor, so it must be set before any request
 * reaches a handler.
 */
package ru.tordenor.clearing.company.service;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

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
import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanySymbolNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanySymbolUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.ImdgTransaction;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.error.ClearingBaseException;
import ru.tordenor.platform.utils.error.ValidationException;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class CompanySymbolService extends QueueConsumer implements InitializingBean {

    /**
     * Uses the runtime class, so a subclass logs under its own name.
     */
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private final ImdgProvider imdgProvider;

    /**
     * Id generator taken once from the provider; the three-argument create draws a fresh id from
     * it for every new symbol.
     */
    private final ImdgId idSequence;
    private final RequestHelper requestHelper;
    protected CompanyService companyService;
    protected ValidationHelper validationHelper;
    protected UserRoleVerification userRoleVerification;
    /**
     * Each validator is a factory that builds an IValidator for one request; callers act only on
     * its first error.
     */
    protected Function<CompanySymbolNewRequest, IValidator> companySymbolNewRequestValidator;
    protected Function<CompanySymbolUpdateRequest, IValidator> companySymbolUpdateRequestValidator;
    protected Function<CommonDeleteRequest, IValidator> companySymbolDeleteRequestValidator;

    @Autowired
    public CompanySymbolService(Consumer<String, Object> kafkaQueue,
                                Producer<String, Object> kafkaProducer,
                                ImdgProvider imdgProvider,
                                RequestHelper requestHelper,
                                ValidationHelper validationHelper,
                                UserRoleVerification userRoleVerification,
                                @Qualifier("companySymbolNewRequestValidator")
                                        Function<CompanySymbolNewRequest, IValidator> companySymbolNewRequestValidator,
                                @Qualifier("companySymbolDeleteRequestValidator")
                                        Function<CommonDeleteRequest, IValidator> companySymbolDeleteRequestValidator,
                                @Qualifier("companySymbolUpdateRequestValidator")
                                        Function<CompanySymbolUpdateRequest, IValidator> companySymbolUpdateRequestValidator) {
        super(kafkaQueue, kafkaProducer);
        this.imdgProvider = imdgProvider;
        this.idSequence = imdgProvider.getImdgIdGenerator();
        // The helper returned by setLogger is the one stored, so error responses built here are
        // logged through this service's logger.
        this.requestHelper = requestHelper.setLogger(log);
        this.validationHelper = validationHelper;
        this.userRoleVerification = userRoleVerification;
        // The shared verifier is set to Admin here; each of the three handlers calls
        // validateRoleAndGetResult on it before doing anything else.
        this.userRoleVerification.setRoleForVerification(UserRole.Admin);
        this.companySymbolNewRequestValidator = companySymbolNewRequestValidator;
        this.companySymbolUpdateRequestValidator = companySymbolUpdateRequestValidator;
        this.companySymbolDeleteRequestValidator = companySymbolDeleteRequestValidator;
    }

    @Override
    public void afterPropertiesSet() {
        // Maps each destination name to a handler typed by its request class; init() runs only
        // after all three mappings are in callbacks.
        callback(CompanySymbolNewRequest.class).setFunction(this::processBaseRequest)
                .forDestination("company-symbol-new", callbacks::put);
        callback(CompanySymbolUpdateRequest.class).setFunction(this::companySymbolUpdate)
                .forDestination("company-symbol-update", callbacks::put);
        callback(CommonDeleteRequest.class).setFunction(this::companySymbolDelete)
                .forDestination("company-symbol-delete", callbacks::put);
        init();

    }

    /**
     * Returns the role-check result if there is one. Otherwise it delegates to create and turns a
     * ValidationException into an error response built from its message. On success
     * requestInfoUpdate is still null, so null is returned. Exceptions other than
     * ValidationException propagate.
     */
    private RequestInfoUpdate processBaseRequest(BaseRequest<?> request) {
        RequestInfoUpdate requestInfoUpdate = null;

        requestInfoUpdate = this.userRoleVerification.validateRoleAndGetResult(request);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }
        try {
            // The payload is cast to CompanySymbolNewRequest, the class registered for the
            // "company-symbol-new" destination.
            create((CompanySymbolNewRequest) request.getRequestPayload());
        } catch (ValidationException e) {
            return requestHelper.makeErrorResponse(request, e.getEnumMsg());
        }
        return requestInfoUpdate;
    }

    public void setCompanyService(CompanyService companyService) {
        this.companyService = companyService;
    }

    /**
     * Stops at the validator's first error and throws it as a ValidationException, so nothing is
     * written for an invalid request. The new symbol's id is only logged, and the method returns
     * null.
     */
    public Long create(CompanySymbolNewRequest symbolRequest) throws ValidationException {
        log.debug("CompanySymbolNewRequest received");

        IValidator validator = companySymbolNewRequestValidator.apply(symbolRequest);
        Optional<EnumMessage> error = validator.tillFirstError();
        if (error.isPresent()) {
            throw new ValidationException(error.get());
        }

        CompanySymbols companySymbols = create(symbolRequest.companyId,
                symbolRequest.getCompanySymbol(),
                symbolRequest.getCompanySymbolValue());
        log.debug("successfully processed, id {}", companySymbols.getId());
        return null;
    }

    /**
     * A null companyId throws NullPointerException before an id is drawn. The new symbol, its
     * company update and the company write-back share one transaction, so either both maps change
     * or neither does.
     */
    public CompanySymbols create(Long companyId, String companySymbol, String companySymbolValue) {
        Objects.requireNonNull(companyId);

        CompanySymbols newSymbol = new CompanySymbols();
        newSymbol.setId(idSequence.nextId());
        newSymbol.setCompanyId(companyId);
        newSymbol.setCompanySymbol(companySymbol);
        newSymbol.setCompanySymbolValue(companySymbolValue);

        log.debug("Created new companySymbols.id={} for company {}", newSymbol.getId(), companyId);

        ImdgTransaction transaction = imdgProvider.newTransaction();
        transaction.beginTransaction();
        // Set to true only as the last statement of the try. Any exception leaves it false, so
        // finally rolls back, and that exception still reaches the caller because there is no
        // catch here.
        boolean txOk = false;
        try {
            Imdg<CompanySymbols> companySymbolsTMap = transaction.getImdg("Map_CompanySymbols", CompanySymbols.class);
            companySymbolsTMap.update(newSymbol);

            Imdg<Company> companyMap = transaction.getImdg("Map_Company", Company.class);
            // The company is read through the same transaction, so the write-back below joins the
            // symbol insert.
            Company company = companyMap.getSingleObjectByID(newSymbol.getCompanyId());
            // A false flag means the new symbol is added to the company.
            companyService.updateCompanyBySymbol(company, newSymbol, false);
            companyMap.update(company);
            txOk = true;
        } finally {
            if (txOk) {
                transaction.commitTransaction();
            } else {
                transaction.rollbackTransaction();
            }
        }
        return newSymbol;
    }

    /**
     * Role check, then validation; the first non-null result is returned unchanged. Otherwise it
     * loads the symbol by the payload id, optionally renames it, always sets its value, and
     * refreshes the company, all in one transaction.
     */
    public RequestInfoUpdate companySymbolUpdate(final BaseRequest<CompanySymbolUpdateRequest> symbolRequest) {
        CompanySymbolUpdateRequest req = symbolRequest.getRequestPayload();
        log.debug("CompanySymbolUpdateRequest received, id={}", symbolRequest.getId());
        RequestInfoUpdate requestInfoUpdate = this.userRoleVerification.validateRoleAndGetResult(symbolRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }
        requestInfoUpdate = this.validationHelper
                .validateTillFirstError(symbolRequest, companySymbolUpdateRequestValidator);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }
        ImdgTransaction transaction = imdgProvider.newTransaction();
        transaction.beginTransaction();
        boolean txOk = false;
        CompanySymbols companySymbols;
        try {
            Imdg<CompanySymbols> companySymbolsTMap = transaction.getImdg("Map_CompanySymbols", CompanySymbols.class);
            companySymbols = companySymbolsTMap.getSingleObjectByID(req.getId());

            // A missing symbol becomes a ClearingBaseException. The catch below turns it into an
            // error response, and finally rolls back because txOk is still false.
            if (companySymbols == null) {
                throw new ClearingBaseException(
                        new EnumMessage(CompanyErrors.CompanyInfoNotFound, req.getId()));
            }

            // A rename happens only when the request supplies a name that differs ignoring case.
            // For example, stored "ABC" with requested "abc" skips this block, while requested
            // "XYZ" enters it. The true-flag call runs before setCompanySymbol, so the company
            // sees the old name being removed.
            if (req.getCompanySymbol() != null && !companySymbols.getCompanySymbol()
                    .equalsIgnoreCase(req.getCompanySymbol())) {
                log.debug("Change CompanySymbol[{}].CompanySymbol from \"{}\" to \"{}\"", companySymbols.getId(),
                        companySymbols.getCompanySymbol(), req.getCompanySymbol());

                companyService.updateCompanyBySymbol(transaction, companySymbols, true);
                companySymbols.setCompanySymbol(req.getCompanySymbol());
            }
            // Always overwrites the value with the request's value, including when the name is
            // unchanged.
            companySymbols.setCompanySymbolValue(req.getCompanySymbolValue());

            companySymbolsTMap.update(companySymbols);

            // Re-applies the symbol, now carrying its current name and value, to the company with
            // the false flag.
            companyService.updateCompanyBySymbol(transaction, companySymbols, false);
            txOk = true;
        } catch (ClearingBaseException e) {
            return requestHelper.makeErrorResponse(symbolRequest, e.getEnumMsg());
        } finally {
            if (txOk) {
                transaction.commitTransaction();
            } else {
                transaction.rollbackTransaction();
            }
        }
        // Reached only after a commit, because the not-found path has already returned from the
        // catch.
        log.debug("successfully processed, id {}", companySymbols.getId());
        return null;
    }

    /**
     * Same role and validation steps as update. It then deletes the symbol and removes it from its
     * company in one transaction. An unknown id gives a CompanyInfoNotFound error response.
     */
    public RequestInfoUpdate companySymbolDelete(BaseRequest<CommonDeleteRequest> symbolRequest) {
        CommonDeleteRequest req = symbolRequest.getRequestPayload();
        log.debug("CommonDeleteRequest for CompanySymbol received, id={}", symbolRequest.getId());
        RequestInfoUpdate requestInfoUpdate = this.userRoleVerification.validateRoleAndGetResult(symbolRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }
        requestInfoUpdate = this.validationHelper
                .validateTillFirstError(symbolRequest, companySymbolDeleteRequestValidator);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }
        ImdgTransaction transaction = imdgProvider.newTransaction();
        transaction.beginTransaction();
        boolean txOk = false;
        CompanySymbols companySymbols;
        try {

            Imdg<CompanySymbols> companySymbolsTMap = transaction.getImdg("Map_CompanySymbols", CompanySymbols.class);
            companySymbols = companySymbolsTMap.getSingleObjectByID(req.getId());
            if (companySymbols == null) {
                throw new ClearingBaseException(new EnumMessage(CompanyErrors.CompanyInfoNotFound, req.getId()));
            }

            companySymbolsTMap.delete(companySymbols);
            // Runs after the map delete, using the in-memory object still held, with the true flag
            // to detach it from the company.
            companyService.updateCompanyBySymbol(transaction, companySymbols, true);

            txOk = true;
        } catch (ClearingBaseException e) {
            return requestHelper.makeErrorResponse(symbolRequest, e.getEnumMsg());
        } finally {
            if (txOk) {
                transaction.commitTransaction();
            } else {
                transaction.rollbackTransaction();
            }
        }
        log.debug("successfully processed, id {}", companySymbols.getId());
        return null;
    }
}
