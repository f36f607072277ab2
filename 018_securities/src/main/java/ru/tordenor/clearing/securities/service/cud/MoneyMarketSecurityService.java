/*
 * Consumes queued create, update and delete requests for money market securities and applies them
 * to the in-memory data grid, keeping each security and its listing in step. afterPropertiesSet
 * registers three handlers by destination, waits for the grid, then calls init. Each handler
 * checks the Admin role and passes the payload to a synchronized worker. The worker validates,
 * builds or changes the security, and writes it together with its listing in one grid transaction
 * while holding the listingService monitor. Handlers return null on success and an error response
 * carrying the validation message otherwise.
 */
package ru.tordenor.clearing.securities.service.cud;

import java.time.Instant;
import java.util.Map;
import java.util.Optional;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import ru.zennonia.classes.statics.data.misc.Listing;
import ru.zennonia.classes.statics.data.security.MoneyMarketSecurity;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfo;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.clearing.securities.component.ListingBuilder;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.clearing.securities.validation.ValidationProvider;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.ImdgTransaction;
import ru.tordenor.platform.imdg.validation.Stored;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.error.ValidationException;
import ru.tordenor.platform.utils.log.ExceptionUtils;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Workers are synchronized on this instance, and each grid transaction also runs inside
 * synchronized(listingService), so two workers of this service never interleave their writes to
 * the security and listing maps.
 */
@Service
public class MoneyMarketSecurityService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());
    private final Imdg<MoneyMarketSecurity> moneyMarketSecurityMap;
    private final Imdg<Listing> listingImdg;
    private final ImdgProvider imdgProvider;
    /**
     * Source of ids for new securities; the same id is also written into securityId.
     */
    private final ImdgId idGenerator;
    private final ValidationProvider validation;
    private final UserRoleVerification userRoleVerification;
    private final ValidationHelper validationHelper;
    private final RequestHelper requestHelper;
    private final IMessageResolver messageResolver;
    private final ListingService listingService;

    @Autowired
    public MoneyMarketSecurityService(Consumer<String, Object> kafkaQueue,
                                    Producer<String, Object> kafkaProducer,
                                    ImdgProvider imdgProvider,
                                    ValidationProvider validation,
                                    UserRoleVerification userRoleVerification,
                                    ValidationHelper validationHelper,
                                    RequestHelper requestHelper,
                                    IMessageResolver messageResolver,
                                    ListingService listingService) {
        super(kafkaQueue, kafkaProducer);
        // The verifier is configured once for the Admin role, and every handler checks the request
        // against it before any validation or write.
        this.userRoleVerification = userRoleVerification.setRoleForVerification(UserRole.Admin);
        this.validationHelper = validationHelper;
        this.validation = validation;
        this.requestHelper = requestHelper;
        // The map names here must match the names the workers use to open transactional views of
        // the same maps.
        this.moneyMarketSecurityMap = imdgProvider.getImdg("Map_MoneyMarketSecurity", MoneyMarketSecurity.class);
        this.listingImdg = imdgProvider.getImdg("Map_Listing", Listing.class);
        this.imdgProvider = imdgProvider;
        this.idGenerator = imdgProvider.getImdgIdGenerator();
        this.messageResolver = messageResolver;
        this.listingService = listingService;
    }

    /**
     * Looks up the stored RequestInfo by the request id. It returns false when there is none,
     * which is logged as an error, or when the status is already Error or Success, so a
     * redelivered request that has finished is not applied twice. Any other status lets processing
     * go on.
     */
    protected boolean needsProcessing(String destination, BaseRequest<?> request) {
        Imdg<RequestInfo> requestSpecificImdg = imdgProvider.getImdg("Map_RequestInfo", RequestInfo.class);
        RequestInfo requestFound = requestSpecificImdg.getSingleObjectByID(request.getId());
        if (requestFound == null) {
            log.error("couldn't find request info by id={}, action type={}", request.getId(), request.getActionType());
            return false;
        }
        if (requestFound.getStatus().equals(Status.Error) || requestFound.getStatus().equals(Status.Success)) {
            log.debug("request id = {} already processed, status {}", request.getId(), requestFound.getStatus());
            return false;
        }
        return true;
    }

    @Override
    public void afterPropertiesSet() {
        // Each registration binds a payload type to a worker and a destination name. All three
        // precede waitAvailable and init, so the callbacks map is filled by the time init runs.
        callback(MoneyMarketSecurityNewRequest.class)
                .setFunction(this::newMoneyMarket)
                .forDestination("money-market-security-new", callbacks::put);
        callback(MoneyMarketSecurityUpdateRequest.class)
                .setFunction(this::updateMoneyMarket)
                .forDestination("money-market-security-update", callbacks::put);
        callback(CommonDeleteRequest.class)
                .setFunction(this::deleteMoneyMarket)
                .forDestination("money-market-security-delete", callbacks::put);

        // Blocks until the grid can be used, since every worker reads and writes it.
        imdgProvider.waitAvailable();
        init();
    }

    /**
     * A ValidationException from either the role check or the worker becomes an error response
     * with its message. Other exceptions propagate to the caller.
     */
    private RequestInfoUpdate newMoneyMarket(BaseRequest<MoneyMarketSecurityNewRequest> userRequest) {
        log.debug("MoneyMarketSecurityNewRequest received id = {}", userRequest.getId());
        try {
            userRoleVerification.validateRoleAndThrow(userRequest);
            MoneyMarketSecurity moneyMarketSecurity = newMoneyMarket0(userRequest.getRequestPayload());
            log.debug("successfully processed, request id {}, new object id {}",
                    userRequest.getId(),
                    moneyMarketSecurity.getId());
            return null;
        } catch (ValidationException e) {
            return requestHelper.makeErrorResponse(userRequest, e.getEnumMsg());
        }
    }

    /**
     * trying to create money market security
     *
     * @param req filled with values new object (instrument)
     * @return initialized new object (instrument)  with id
     */
    protected synchronized MoneyMarketSecurity newMoneyMarket0(final MoneyMarketSecurityNewRequest req) throws ValidationException {
        // Stops at the first failing rule and throws, so nothing is built or written for an
        // invalid request.
        validationHelper.validateTillFirstErrorAndThrow(req, validation.mmsNewValidator());

        MoneyMarketSecurity mms = new MoneyMarketSecurity();
        // A fresh id from the grid generator; securityId is later set to the same value, so the
        // security refers to itself.
        mms.setId(idGenerator.nextId());
        mms.setStartDate(req.getStartDate());
        mms.setEndDate(req.getEndDate());
        mms.setNominalValue(req.getNominalValue());
        mms.setLotSize(req.getLotSize());
        mms.setNominalCurrency(req.getNominalCurrency());
        mms.setInstrumentType(req.getInstrumentType());
        mms.setFullName(req.getFullName());
        mms.setShortName(req.getShortName());
        mms.setFullNameEng(req.getFullNameEng());
        mms.setShortNameEng(req.getShortNameEng());
        // The symbol is trimmed, or set to null when missing or blank. For example, "  ABC "
        // becomes "ABC" and "   " becomes null.
        mms.setSecuritySymbol(StringUtils.hasText(req.getSecuritySymbol()) ? req.getSecuritySymbol().trim() : null);
        mms.setTermType(req.getTermType());
        mms.setIsin(req.getIsin());
        mms.setIssuerId(req.getIssuerId());
        mms.setSecurityId(mms.getId());
        mms.setDescription(req.getDescription());
        mms.setConvention(req.getConvention());
        mms.setClearingOrganization(req.getClearingOrganization());
        // Created and updated share one instant, so a new object starts with equal timestamps.
        mms.setCreated(Instant.now());
        mms.setUpdated(mms.getCreated());
        // A missing workflow status defaults to the Active key; otherwise the request value is
        // used as given.
        if (req.getWorkflowStatus() == null) {
            mms.setWorkflowStatus(WorkflowStatus.Active.getKey());
        } else {
            mms.setWorkflowStatus(req.getWorkflowStatus());
        }

        // The transaction object is made outside the lock, but it is only begun inside
        // synchronized(listingService).
        ImdgTransaction transaction = imdgProvider.newTransaction();
        synchronized (listingService) {
            try {
                transaction.beginTransaction();
                Imdg<MoneyMarketSecurity> moneyMarketSecurityTxMap = transaction.getImdg("Map_MoneyMarketSecurity", MoneyMarketSecurity.class);
                Imdg<Listing> listingTxMap = transaction.getImdg("Map_Listing", Listing.class);
                moneyMarketSecurityTxMap.insert(mms);
                // The listing is built from both the new security and the request. It is inserted
                // in the same transaction, so the security and its listing commit or roll back
                // together.
                Listing listing = ListingBuilder.builder().append(mms).append(req).build();
                listingTxMap.insert(listing);
                transaction.commitTransaction();
            } catch (Throwable e) {
                log.error("Error at create security, rollback transaction. {}", ExceptionUtils.getStackTrace(e));
                transaction.rollbackTransaction();
                throw e;
            }
        }
        return mms;
    }

    /**
     * A null result from the worker means the security's listing was not found, and it is reported
     * as ListingNotFound.
     */
    private RequestInfoUpdate updateMoneyMarket(BaseRequest<MoneyMarketSecurityUpdateRequest> userRequest) {
        log.debug("MoneyMarketSecurityUpdateRequest received id = {}", userRequest.getId());
        try {
            userRoleVerification.validateRoleAndThrow(userRequest);
            MoneyMarketSecurity moneyMarketSecurity = updateMoneyMarket0(userRequest.getRequestPayload());
            if (moneyMarketSecurity == null) {
                return requestHelper.makeErrorResponse(userRequest, SecuritiesError.ListingNotFound);
            }
            log.debug("successfully processed, request id {}, update object id {}",
                    userRequest.getId(),
                    moneyMarketSecurity.getId());
            return null;
        } catch (ValidationException e) {
            return requestHelper.makeErrorResponse(userRequest, e.getEnumMsg());
        }
    }

    /**
     * trying to update money market security
     *
     * @param req  filled with values updated object (instrument)
     * @return updated object (instrument), or null if its listing is not found
     */
    protected synchronized MoneyMarketSecurity updateMoneyMarket0(final MoneyMarketSecurityUpdateRequest req) throws ValidationException {
        // The validator keeps the objects it looked up while checking rules; the stored security
        // is read from it below.
        IValidator validator = validation.mmsUpdateValidator().apply(req);
        Optional<EnumMessage> validationError = validator.tillFirstError();
        if (validationError.isPresent()) {
            throw new ValidationException(validationError.get());
        }

        // The security loaded by the PresentById rule is changed in place instead of being read
        // again from the map.
        MoneyMarketSecurity mms = (MoneyMarketSecurity) validator.getStored(Stored.PresentById);
        if (mms == null) {
            this.log.error("Validator return null stored mms object.");
        }

        ImdgTransaction transaction = imdgProvider.newTransaction();
        try {
            // Fields are set on the stored object before the transaction begins; only the map
            // writes are transactional.
            Instant updateTime = Instant.now();

            mms.setUpdated(updateTime);
            mms.setStartDate(req.getStartDate());
            mms.setEndDate(req.getEndDate());
            mms.setNominalValue(req.getNominalValue());
            mms.setLotSize(req.getLotSize());
            mms.setNominalCurrency(req.getNominalCurrency());
            mms.setInstrumentType(req.getInstrumentType());
            mms.setFullName(req.getFullName());
            mms.setShortName(req.getShortName());
            mms.setFullNameEng(req.getFullNameEng());
            mms.setShortNameEng(req.getShortNameEng());
            // Same trimming as on create: surrounding spaces are removed, and a blank or missing
            // symbol becomes null.
            mms.setSecuritySymbol(StringUtils.hasText(req.getSecuritySymbol()) ? req.getSecuritySymbol().trim() : null);
            mms.setTermType(req.getTermType());
            mms.setIsin(req.getIsin());
            mms.setIssuerId(req.getIssuerId());
            mms.setSecurityId(mms.getId());
            mms.setDescription(req.getDescription());
            mms.setConvention(req.getConvention());
            mms.setClearingOrganization(req.getClearingOrganization());
            // Unlike create, a missing workflow status keeps the current value instead of falling
            // back to Active.
            if (req.getWorkflowStatus() != null) {
                mms.setWorkflowStatus(req.getWorkflowStatus());
            }

            synchronized (listingService) {
                transaction.beginTransaction();
                Imdg<MoneyMarketSecurity> moneyMarketSecurityTxMap = transaction.getImdg("Map_MoneyMarketSecurity", MoneyMarketSecurity.class);
                Imdg<Listing> listingTxMap = transaction.getImdg("Map_Listing", Listing.class);
                moneyMarketSecurityTxMap.update(mms);
                // The listing is found by securityId inside the transaction, and the first match
                // is used.
                Listing listing = listingTxMap.getFirstObjectByFieldValues(Map.of("securityId", mms.getId()));
                // With no listing, the security update already staged is rolled back and null is
                // returned, so the handler reports ListingNotFound.
                if (listing == null) {
                    log.error(
                            "MoneyMarketSecurityUpdateRequest id {} couldn't find listing with securityId {}",
                            req.getId(),
                            mms.getId());
                    transaction.rollbackTransaction();
                    return null;
                }
                // The listing's derived fields are refreshed from the updated security before it
                // is written.
                listing = updateListingByMms(mms, listing);
                listingTxMap.update(listing);
            }
            // The commit happens after the synchronized block is left; the early return above
            // rolls back while still inside it.
            transaction.commitTransaction();
            return mms;
        } catch (Throwable e) {
            log.error(
                    "Error at update security {}, rollback transaction. {}",
                    req.getId(),
                    ExceptionUtils.getStackTrace(e));
            transaction.rollbackTransaction();
            throw e;
        }
    }

    /**
     * On success the handler logs the id returned by the worker and returns null.
     */
    private RequestInfoUpdate deleteMoneyMarket(BaseRequest<CommonDeleteRequest> userRequest) {
        log.debug("CommonDeleteRequest received id = {}", userRequest.getId());
        try {
            userRoleVerification.validateRoleAndThrow(userRequest);
            Long mmsId = deleteMoneyMarket0(userRequest.getRequestPayload());
            log.debug("successfully processed, request id {}, delete object id {}", userRequest.getId(), mmsId);
            return null;
        } catch (ValidationException e) {
            return requestHelper.makeErrorResponse(userRequest, e.getEnumMsg());
        }
    }

    /**
     * trying to delete money market security
     * A 'delete' for objects in the system comes down to blocking for subsequent work
     *
     * @param req  contains id for deleted object (instrument)
     * @return id of the blocked object (instrument), or null if its listing is not found
     */
    protected synchronized Long deleteMoneyMarket0(final CommonDeleteRequest req) throws ValidationException {
        // Delete uses its own rule set, and the stored security comes from the PresentById result
        // just as in update.
        IValidator validator = validation.mmsDeleteValidator().apply(req);
        Optional<EnumMessage> validationError = validator.tillFirstError();
        if (validationError.isPresent()) {
            throw new ValidationException(validationError.get());
        }
        // One timestamp is shared by the security and its listing, so both show the same updated
        // time.
        Instant updateTime = Instant.now();
        MoneyMarketSecurity mms = (MoneyMarketSecurity) validator.getStored(Stored.PresentById);
        if (mms == null) {
            this.log.error("Validator return null stored mms object.");
        }
        ImdgTransaction transaction = imdgProvider.newTransaction();
        try {
            synchronized (listingService) {
                transaction.beginTransaction();
                Imdg<MoneyMarketSecurity> moneyMarketSecurityTxMap = transaction.getImdg("Map_MoneyMarketSecurity", MoneyMarketSecurity.class);
                Imdg<Listing> listingTxMap = transaction.getImdg("Map_Listing", Listing.class);
                // A delete only sets the Blocked status on the security and, below, on its
                // listing; no entry is removed from either map.
                mms.setWorkflowStatus(WorkflowStatus.Blocked.getKey());
                mms.setUpdated(updateTime);
                moneyMarketSecurityTxMap.update(mms);
                Listing listing = listingTxMap.getFirstObjectByFieldValues(Map.of("securityId", mms.getId()));
                // When no listing is found, the blocked status already staged for the security is
                // rolled back and null is returned.
                if (listing == null) {
                    log.error(
                            "CommonDeleteRequest id {} couldn't find listing with securityId {}",
                            req.getId(),
                            mms.getId());
                    transaction.rollbackTransaction();
                    return null;
                }
                listing.setWorkflowStatus(WorkflowStatus.Blocked.getKey());
                listing.setUpdated(updateTime);
                listingTxMap.update(listing);
            }
            // The commit runs outside the listingService monitor; any exception before it rolls
            // back and is rethrown.
            transaction.commitTransaction();
        } catch (Throwable e) {
            log.error(
                    "Error at block security {}, rollback transaction. {}",
                    req.getId(),
                    ExceptionUtils.getStackTrace(e));
            transaction.rollbackTransaction();
            throw e;
        }
        // Returns the blocked security's id, which is the same value as its securityId.
        return mms.getId();
    }

    /**
     * Copies the security's id, trimmed symbol, full name as the symbol name, nominal currency as
     * the trading currency, workflow status, lot size and updated time onto the given listing. It
     * returns the same instance and leaves all other listing fields unchanged.
     */
    public Listing updateListingByMms(MoneyMarketSecurity mms, Listing listing) {
        listing.setSecurityId(mms.getId());
        listing.setSymbolCode(mms.getSecuritySymbol());
        listing.setSymbolName(mms.getFullName());
        listing.setTradingCurrency(mms.getNominalCurrency());
        listing.setWorkflowStatus(mms.getWorkflowStatus());
        listing.setLotSize(mms.getLotSize());
        listing.setUpdated(mms.getUpdated());
        return listing;
    }

}
