/*
 * Handles create, update and delete requests for fixed-income securities arriving on three message
 * destinations, storing the results in the "Map_FixedIncomeSecurity" grid map. afterPropertiesSet
 * binds one handler per destination, then waits for the grid provider before calling init. Each
 * handler checks the caller's role, hands the payload to a synchronized worker that validates it
 * and writes to the grid, and turns a ValidationException into an error response. Handlers return
 * null on success. Delete keeps the entry and only marks it Blocked with a fresh update time.
 * Because the workers synchronize on this instance, creates, updates and deletes in this service
 * run one at a time.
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

import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurity;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeSecurityUpdateRequest;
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

/**
 * Сервис обработки форм создания/изменения/удаления сущности
 * FixedIncome
 * 
 */
@Service
public class FixedIncomeSecurityService extends QueueConsumer implements InitializingBean {

	/**
	 * Named after the runtime class; the same logger is handed to requestHelper in the
	 * constructor, so its error handling logs under this service.
	 */
	private final Logger log = LoggerFactory.getLogger(this.getClass());

	private final Imdg<FixedIncomeSecurity> fixedIncomeSecurityImdg;
	private final ImdgProvider imdgProvider;
	private final ImdgId idGenerator;
	private final ValidationProvider validation;
	private final UserRoleVerification userRoleVerification;
	private final ValidationHelper validationHelper;
	private final RequestHelper requestHelper;

	@Autowired
	public FixedIncomeSecurityService(Consumer<String, Object> kafkaQueue, Producer<String, Object> kafkaProducer,
									  ImdgProvider imdgProvider, ValidationProvider validation,
									  UserRoleVerification userRoleVerification, ValidationHelper validationHelper,
									  RequestHelper requestHelper) {
		super(kafkaQueue, kafkaProducer);
		this.validation = validation;
		// All reads and writes in this service go through this one typed map, keyed by the id that
		// idGenerator supplies on create.
		fixedIncomeSecurityImdg = imdgProvider.getImdg("Map_FixedIncomeSecurity", FixedIncomeSecurity.class);
		this.imdgProvider = imdgProvider;
		idGenerator = imdgProvider.getImdgIdGenerator();
		// The object returned by setRoleForVerification is kept, so every handler below verifies
		// against the Admin role.
		this.userRoleVerification = userRoleVerification.setRoleForVerification(UserRole.Admin);
		this.validationHelper = validationHelper;
		this.requestHelper = requestHelper.setLogger(log);
	}

	@Override
	public void afterPropertiesSet() {
		// Handlers are stored in callbacks before anything else, and init runs only after
		// waitAvailable returns.
		callback(FixedIncomeSecurityNewRequest.class).setFunction(this::newFixedIncome)
				.forDestination("fixed-income-security-new", callbacks::put);
		callback(FixedIncomeSecurityUpdateRequest.class).setFunction(this::updateFixedIncome)
				.forDestination("fixed-income-security-update", callbacks::put);
		callback(CommonDeleteRequest.class).setFunction(this::deleteFixedIncome)
				.forDestination("fixed-income-security-delete", callbacks::put);

		imdgProvider.waitAvailable();
		init();
	}

	protected RequestInfoUpdate newFixedIncome(BaseRequest<FixedIncomeSecurityNewRequest> userRequest) {
		log.debug("FixedIncomeSecurityNewRequest received, id={}", userRequest.getId());
		// This variant reports a failed role check as a non-null result, which is returned
		// unchanged. Update and delete use the throwing variant, so there a role failure goes
		// through the ValidationException catch instead.
		RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
		if (requestInfoUpdate != null) {
			return requestInfoUpdate;
		}
		FixedIncomeSecurity fixedIncome = null;
		try {
			fixedIncome = newFixedIncome0(userRequest.getRequestPayload());
			log.debug("successfully processed, request id {}, new object id {}", userRequest.getId(),
					fixedIncome.getId());
		} catch (ValidationException e) {
			return requestHelper.makeErrorResponse(userRequest, e.getEnumMsg());
		}
		// A null return means the request succeeded; only validation or role failures produce a
		// response object.
		return null;
	}

	/**
	 * Synchronized so id generation, validation and insert happen as one step relative to the
	 * other workers of this instance.
	 */
	protected synchronized FixedIncomeSecurity newFixedIncome0(FixedIncomeSecurityNewRequest req)
			throws ValidationException {

		IValidator validator = validation.fixedIncomeNewValidator().apply(req);
		// tillFirstError stops at the first failing rule. That single message becomes the
		// ValidationException that newFixedIncome converts into an error response.
		Optional<EnumMessage> validationError = validator.tillFirstError();
		if (validationError.isPresent()) {
			throw new ValidationException(validationError.get());
		}

		FixedIncomeSecurity fixedIncome = new FixedIncomeSecurity();
		fixedIncome.setId(idGenerator.nextId());
		// A symbol with text is trimmed and a null or blank one is stored as null: "  ABC "
		// becomes "ABC", and "   " becomes null.
		fixedIncome.setSecuritySymbol(StringUtils.hasText(req.getSecuritySymbol()) ? req.getSecuritySymbol().trim() : null);
		fixedIncome.setShortName(req.getShortName());
		fixedIncome.setFullName(req.getFullName());
		fixedIncome.setIsin(req.getIsin());
		fixedIncome.setBondType(req.getBondType());
		fixedIncome.setLotSize(req.getLotSize());
		fixedIncome.setNominalValue(req.getNominalValue());
		fixedIncome.setNominalForDate(req.getNominalForDate());
		fixedIncome.setNominalCurrency(req.getNominalCurrency());
		fixedIncome.setMaturityDate(req.getMaturityDate());
		fixedIncome.setCoupon(req.getCoupon());
		fixedIncome.setCouponFrequency(req.getCouponFrequency());
		fixedIncome.setIssuerId(req.getIssuerId());
		fixedIncome.setShortNameEng(req.getShortNameEng());
		fixedIncome.setFullNameEng(req.getFullNameEng());
		// With no status in the request, a new security starts as WorkflowStatus.Active. An
		// explicit value, including an empty string, is stored as given.
		if (req.getWorkflowStatus() == null) {
			fixedIncome.setWorkflowStatus(WorkflowStatus.Active.getKey());
		} else {
			fixedIncome.setWorkflowStatus(req.getWorkflowStatus());
		}
		fixedIncome.setInstrumentType(req.getInstrumentType());
		// securityId always mirrors the generated id, here and again on update.
		fixedIncome.setSecurityId(fixedIncome.getId());
		fixedIncome.setCreated(Instant.now());
		// On creation both timestamps hold the same Instant, so updated equals created until the
		// first change.
		fixedIncome.setUpdated(fixedIncome.getCreated());

		fixedIncomeSecurityImdg.insert(fixedIncome);
		return fixedIncome;
	}

	protected RequestInfoUpdate updateFixedIncome(BaseRequest<FixedIncomeSecurityUpdateRequest> userRequest) {
		// The payload may be null when logged, so its id is read through a null guard.
		log.debug("FixedIncomeSecurityUpdateRequest received id = {} (update object id={})", userRequest.getId(),
				userRequest.getRequestPayload() == null ? null : userRequest.getRequestPayload().getId());
		try {
			userRoleVerification.validateRoleAndThrow(userRequest);

			FixedIncomeSecurity fixedIncome = updateFixedIncome0(userRequest.getRequestPayload());
			log.debug("successfully processed, request id {}, new object id {}", userRequest.getId(),
					fixedIncome.getId());
		} catch (ValidationException e) {
			return requestHelper.makeErrorResponse(userRequest, e.getEnumMsg());
		}
		return null;
	}

	protected synchronized FixedIncomeSecurity updateFixedIncome0(FixedIncomeSecurityUpdateRequest req)
			throws ValidationException {

		// The same first-error validation as on create, done through the helper, which throws
		// ValidationException itself.
		validationHelper.validateTillFirstErrorAndThrow(req, validation.fixedIncomeUpdateValidator());

		// The stored object is fetched and then overwritten field by field. Every field except
		// workflow status takes the request value even when it is null, so an update must carry
		// the full set of values.
		FixedIncomeSecurity fixedIncome = fixedIncomeSecurityImdg.getSingleObjectByID(req.getId());
		Instant updateTime = Instant.now();
		fixedIncome.setUpdated(updateTime);
		fixedIncome.setSecuritySymbol(StringUtils.hasText(req.getSecuritySymbol()) ? req.getSecuritySymbol().trim() : null);
		fixedIncome.setShortName(req.getShortName());
		fixedIncome.setFullName(req.getFullName());
		fixedIncome.setIsin(req.getIsin());
		fixedIncome.setBondType(req.getBondType());
		fixedIncome.setLotSize(req.getLotSize());
		fixedIncome.setNominalValue(req.getNominalValue());
		fixedIncome.setNominalForDate(req.getNominalForDate());
		fixedIncome.setNominalCurrency(req.getNominalCurrency());
		fixedIncome.setMaturityDate(req.getMaturityDate());
		fixedIncome.setCoupon(req.getCoupon());
		fixedIncome.setCouponFrequency(req.getCouponFrequency());
		fixedIncome.setIssuerId(req.getIssuerId());
		fixedIncome.setShortNameEng(req.getShortNameEng());
		fixedIncome.setFullNameEng(req.getFullNameEng());
		// Workflow status is the only field kept from the stored object when the request leaves it
		// null.
		if (req.getWorkflowStatus() != null) {
			fixedIncome.setWorkflowStatus(req.getWorkflowStatus());
		}
		fixedIncome.setInstrumentType(req.getInstrumentType());
		fixedIncome.setSecurityId(fixedIncome.getId());

		fixedIncomeSecurityImdg.update(fixedIncome);
		return fixedIncome;
	}

	protected RequestInfoUpdate deleteFixedIncome(BaseRequest<CommonDeleteRequest> userRequest) {
		// The payload id is logged with the same null guard as in update.
		log.debug("CommonDeleteRequest received id = {} (object id={})", userRequest.getId(),
				userRequest.getRequestPayload() == null ? null : userRequest.getRequestPayload().getId());
		try {
			userRoleVerification.validateRoleAndThrow(userRequest);

			Long id = deleteFixedIncome0(userRequest.getRequestPayload());
			log.debug("successfully processed, request id {}, delete object id {}", userRequest.getId(), id);
		} catch (ValidationException e) {
			return requestHelper.makeErrorResponse(userRequest, e.getEnumMsg());
		}
		return null;
	}

	protected synchronized Long deleteFixedIncome0(CommonDeleteRequest req) throws ValidationException {

		// Validation runs before the lookup, so an invalid delete request never touches the grid.
		validationHelper.validateTillFirstErrorAndThrow(req, validation.fixedIncomeDeleteValidator());

		Instant updateTime = Instant.now();
		FixedIncomeSecurity equity = fixedIncomeSecurityImdg.getSingleObjectByID(req.getId());

		// This is a soft delete: the entry stays in the map, and its status is set from
		// Status.Blocked rather than a WorkflowStatus value.
		equity.setWorkflowStatus(Status.Blocked.getKey());
		equity.setUpdated(updateTime);

		fixedIncomeSecurityImdg.update(equity);

		// The id of the blocked entry is returned for the success log in deleteFixedIncome.
		return equity.getId();
	}
}
