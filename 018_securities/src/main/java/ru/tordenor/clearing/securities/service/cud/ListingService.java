/*
 * Handles create, update and delete requests for listings on three message destinations, storing
 * them in the "Map_Listing" grid map. A listing refers to a security by id. On create, a missing
 * symbol code or name is filled from that security's symbol and full name. Update changes only
 * some fields: lot size and trading currency always, and symbol code, symbol name, workflow
 * status, min step and precision only when supplied. Security id and market keep their stored
 * values. Delete marks the listing Blocked instead of removing it. As in the other service, the
 * synchronized workers run one at a time per instance.
 */
package ru.tordenor.clearing.securities.service.cud;

import java.time.Instant;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.misc.Listing;
import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.ListingNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.ListingUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.securities.validation.ListingValidationProvider;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.specific.SecuritySelector;
import ru.tordenor.platform.utils.error.ValidationException;

/**
 * Сервис обработки форм создания/изменения/удаления сущности Listing
 *
 */
@Service
public class ListingService extends QueueConsumer implements InitializingBean {

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	private final Imdg<Listing> listingImdg;
	private final ImdgProvider imdgProvider;
	private final ImdgId idGenerator;
	private final ListingValidationProvider validation;
	private final UserRoleVerification userRoleVerification;
	private final ValidationHelper validationHelper;
	/**
	 * Used only to look up the security named in a request, for the create fallbacks and for
	 * logging when it is missing.
	 */
	private final SecuritySelector<Security> securitySelector;
	private final RequestHelper requestHelper;

	@Autowired
	public ListingService(Consumer<String, Object> kafkaQueue, Producer<String, Object> kafkaProducer,
						  ImdgProvider imdgProvider, ListingValidationProvider validation,
						  UserRoleVerification userRoleVerification, ValidationHelper validationHelper,
						  SecuritySelector<Security> securitySelector, RequestHelper requestHelper) {
		super(kafkaQueue, kafkaProducer);
		this.validation = validation;
		this.securitySelector = securitySelector;
		listingImdg = imdgProvider.getImdg("Map_Listing", Listing.class);
		this.imdgProvider = imdgProvider;
		idGenerator = imdgProvider.getImdgIdGenerator();
		// The handlers below check every request against the Admin role set here.
		this.userRoleVerification = userRoleVerification.setRoleForVerification(UserRole.Admin);
		this.validationHelper = validationHelper;
		this.requestHelper = requestHelper;
	}

	@Override
	public void afterPropertiesSet() {
		// All three handlers are registered before waitAvailable and init.
		callback(ListingNewRequest.class).setFunction(this::newListing).
				forDestination("listing-new", callbacks::put);
		callback(ListingUpdateRequest.class).setFunction(this::updateListing)
				.forDestination("listing-update", callbacks::put);
		callback(CommonDeleteRequest.class).setFunction(this::deleteListing)
				.forDestination("listing-delete", callbacks::put);

		imdgProvider.waitAvailable();
		init();
	}

	public RequestInfoUpdate newListing(BaseRequest<ListingNewRequest> userRequest) {
		log.debug("newListing received id = {}", userRequest.getId());
		try {
			// A role failure is thrown as ValidationException and answered by the same catch as a
			// validation failure.
			userRoleVerification.validateRoleAndThrow(userRequest);

			Listing listing = newListing0(userRequest.getRequestPayload());
			log.debug("successfully processed, request id {}, new object id {}", userRequest.getId(),
					listing.getId());
		} catch (ValidationException e) {
			return requestHelper.makeErrorResponse(userRequest, e.getEnumMsg());
		}
		return null;
	}

	public synchronized Listing newListing0(ListingNewRequest req) throws ValidationException {
		validationHelper.validateTillFirstErrorAndThrow(req, validation.listingNewValidator());

		// A missing security is only logged. The listing is still created, and the fallbacks below
		// are skipped, so symbol fields stay unset unless the request gives them.
		Security security = securitySelector.selectSecurityById(req.getSecurityId());

		if (security == null) {
			log.error("Security not found {}", req.getSecurityId());
		}

		Listing listing = new Listing();
		listing.setId(idGenerator.nextId());
		listing.setCreated(Instant.now());
		listing.setUpdated(listing.getCreated());
		listing.setSecurityId(req.getSecurityId());
		listing.setMarket(req.getMarket());
		listing.setLotSize(req.getLotSize());
		// Request values win over the security's. With symbolCode null and the security's symbol
		// "S", the listing gets "S". With both null, the field stays unset.
		if (req.getSymbolCode() != null) {
			listing.setSymbolCode(req.getSymbolCode());
		} else if (security != null) {
			listing.setSymbolCode(security.getSecuritySymbol());
		}
		if (req.getSymbolName() != null) {
			listing.setSymbolName(req.getSymbolName());
		} else if (security != null) {
			listing.setSymbolName(security.getFullName());
		}
		listing.setTradingCurrency(req.getTradingCurrency());
		// StringUtils.isEmpty counts both null and "" as absent, so either one gives the default
		// Active status.
		if (StringUtils.isEmpty(req.getWorkflowStatus())) {
			listing.setWorkflowStatus(WorkflowStatus.Active.getKey());
		} else {
			listing.setWorkflowStatus(req.getWorkflowStatus());
		}
		listing.setMinStep(req.getMinStep());
		listing.setPrecision(req.getPrecision());

		listingImdg.insert(listing);
		return listing;
	}

	/**
	 * The update flow matches newListing: role check, synchronized worker, and validation errors
	 * turned into an error response.
	 */
	public RequestInfoUpdate updateListing(BaseRequest<ListingUpdateRequest> userRequest) {
		log.debug("ListingUpdateRequest received id = {}", userRequest.getId());
		try {
			userRoleVerification.validateRoleAndThrow(userRequest);

			Listing listing = updateListing0(userRequest.getRequestPayload());
			log.debug("successfully processed, request id {}, update object id {}", userRequest.getId(),
					listing.getId());
		} catch (ValidationException e) {
			return requestHelper.makeErrorResponse(userRequest, e.getEnumMsg());
		}
		return null;
	}

	public synchronized Listing updateListing0(ListingUpdateRequest req) throws ValidationException {
		validationHelper.validateTillFirstErrorAndThrow(req, validation.listingUpdateValidator());

		Listing listing = listingImdg.getSingleObjectByID(req.getId());
		// The security is fetched here only so a missing one can be logged. Nothing from it is
		// copied onto the listing.
		Security security = securitySelector.selectSecurityById(req.getSecurityId());

		if (security == null) {
			log.error("Security not found {}", req.getSecurityId());
		}
		if (listing == null) {
			log.error("listing not found {}", req.getId());
		}

		// From here on, only the listed fields change; securityId and market are not touched by an
		// update.
		listing.setUpdated(Instant.now());
		// Lot size and trading currency are always overwritten, even with null. The fields below
		// are kept when the request omits them.
		listing.setLotSize(req.getLotSize());
		if (req.getSymbolCode() != null) {
			listing.setSymbolCode(req.getSymbolCode());
		}
		if (req.getSymbolName() != null) {
			listing.setSymbolName(req.getSymbolName());
		}
		listing.setTradingCurrency(req.getTradingCurrency());
		// An empty-string status counts as absent here, so it leaves the stored status unchanged.
		if (StringUtils.isNotEmpty(req.getWorkflowStatus())) {
			listing.setWorkflowStatus(req.getWorkflowStatus());
		}
		if (req.getMinStep() != null) {
			listing.setMinStep(req.getMinStep());
		}
		if (req.getPrecision() != null) {
			listing.setPrecision(req.getPrecision());
		}

		listingImdg.update(listing);
		return listing;
	}

	/**
	 * Private, yet still reachable because it is registered as a method reference in
	 * afterPropertiesSet.
	 */
	private RequestInfoUpdate deleteListing(BaseRequest<CommonDeleteRequest> userRequest) {
		log.debug("CommonDeleteRequest received id = {}", userRequest.getId());
		try {
			userRoleVerification.validateRoleAndThrow(userRequest);
			Long equityId = deleteListing0(userRequest.getRequestPayload());
			log.debug("successfully processed, request id {}, delete object id {}", userRequest.getId(),
					equityId);
		} catch (ValidationException e) {
			return requestHelper.makeErrorResponse(userRequest, e.getEnumMsg());
		}
		return null;
	}

	/**
	 * Same soft-delete pattern as for fixed income: validate, then set the Status.Blocked key and
	 * stamp the update time.
	 */
	protected synchronized Long deleteListing0(CommonDeleteRequest req) throws ValidationException {
		validationHelper.validateTillFirstErrorAndThrow(req, validation.listingDeleteValidator());

		Instant updateTime = Instant.now();
		Listing listing = listingImdg.getSingleObjectByID(req.getId());

		listing.setWorkflowStatus(Status.Blocked.getKey());
		listing.setUpdated(updateTime);

		listingImdg.update(listing);

		// Returns the id of the blocked listing for the success log in deleteListing.
		return listing.getId();
	}

}
