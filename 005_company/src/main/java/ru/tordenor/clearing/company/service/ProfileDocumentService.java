/*
 * Consumes three Kafka destinations that create, update and delete ProfileDocument records kept in
 * the IMDG map Map_ProfileDocument. afterPropertiesSet resolves the document and company maps and
 * registers one handler per destination before init() starts reading the queue. Each handler first
 * checks the caller's role, then runs its validator up to the first error, and returns that
 * RequestInfoUpdate on failure or null on success. A create, or an update that changes the
 * document type, with type matching DocumentTypes.xcnt calls processXCNT, which asks
 * AccountNotificationHelper for an account termination notification when the company is Active. A
 * delete runs under a lock on companyService and inside one IMDG transaction together with the
 * relation service.
 */
package ru.tordenor.clearing.company.service;

import java.util.Objects;
import java.util.function.Function;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.profile.ProfileDocument;
import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ProfileDocumentNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ProfileDocumentUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.DocumentTypes;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.ImdgTransaction;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class ProfileDocumentService extends QueueConsumer implements InitializingBean {

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Used in two ways: as the monitor that serialises company changes in profileDocumentDelete,
	 * and for its relationService inside the delete transaction.
	 */
	private final CompanyService companyService;

	// Валидаторы
	private final Function<ProfileDocumentNewRequest, IValidator> profileDocumentNewRequestValidator;
	/**
	 * Validator factories chosen by bean qualifier; each is handed to
	 * validationHelper.validateTillFirstError together with the matching request.
	 */
	private final Function<ProfileDocumentUpdateRequest, IValidator> profileDocumentUpdateRequestValidator;
	private final Function<CommonDeleteRequest, IValidator> profileDocumentDeleteRequestValidator;

	private final ValidationHelper validationHelper;

	private final UserRoleVerification userRoleVerification;

	// Для вынесения сообщений в отдельный интерфейс
	protected IMessageResolver messageResolver;

	// Для проверки команд и вернуть ошибку, если что пошло не так
	protected RequestHelper requestHelper;

	// MAP, IMDG
	private Imdg<ProfileDocument> profileDocumentMap;
	/**
	 * Both maps stay null until afterPropertiesSet runs, and every handler reads them, so the
	 * handlers depend on that method having completed.
	 */
	private Imdg<Company> companyMap;
	private final ImdgProvider imdgProvider;

	/**
	 * Used only by processXCNT to start the account termination notification.
	 */
	private final AccountNotificationHelper accountNotificationHelper;

	@Autowired
	public ProfileDocumentService(Consumer<String, Object> kafkaQueue,
								  Producer<String, Object> kafkaProducer,
								  ImdgProvider imdgProvider,
								  UserRoleVerification userRoleVerification,
								  @Qualifier("profileDocumentNewRequestValidation") Function<ProfileDocumentNewRequest, IValidator> profileDocumentNewRequestValidator,
								  @Qualifier("profileDocumentUpdateRequestValidation") Function<ProfileDocumentUpdateRequest, IValidator> profileDocumentUpdateRequestValidator,
								  @Qualifier("profileDocumentDeleteRequestValidation") Function<CommonDeleteRequest, IValidator> profileDocumentDeleteRequestValidator,
								  ValidationHelper validationHelper,
								  IMessageResolver messageResolver,
								  RequestHelper requestHelper,
								  AccountNotificationHelper accountNotificationHelper,
								  CompanyService companyService
	) {
		super(kafkaQueue, kafkaProducer);
		this.imdgProvider = imdgProvider;
		this.accountNotificationHelper = accountNotificationHelper;
		this.profileDocumentNewRequestValidator = profileDocumentNewRequestValidator;
		this.profileDocumentUpdateRequestValidator = profileDocumentUpdateRequestValidator;
		this.profileDocumentDeleteRequestValidator = profileDocumentDeleteRequestValidator;
		this.validationHelper = validationHelper;
		this.userRoleVerification = userRoleVerification;
		this.messageResolver = messageResolver;
		// The field keeps whatever setLogger returns after this class's logger is attached to the
		// helper, so error responses built here are logged through this logger.
		this.requestHelper = requestHelper.setLogger(log);
		this.companyService = companyService;
	}

	/**
	 * Order matters: the maps are resolved first, then the callbacks are put into callbacks, and
	 * only then does init() start consuming, so no message is handled before its handler and maps
	 * exist.
	 */
	public void afterPropertiesSet() {
		// Получаем map из IMDG
		profileDocumentMap = imdgProvider.getImdg("Map_ProfileDocument", ProfileDocument.class);
		companyMap = imdgProvider.getImdg("Map_Company", Company.class);

		// Единый обработчик событий
		callback(ProfileDocumentNewRequest.class)
				.setFunction(this::profileDocumentNew)
				.forDestination("profile-document-new", callbacks::put);
		callback(ProfileDocumentUpdateRequest.class)
				.setFunction(this::profileDocumentUpdate)
				.forDestination("profile-document-update", callbacks::put);
		// The delete destination uses the shared CommonDeleteRequest type; the destination name is
		// what ties it to profile documents.
		callback(CommonDeleteRequest.class)
				.setFunction(this::profileDocumentDelete)
				.forDestination("profile-document-delete", callbacks::put);

		// Запускаем чтение из очереди
		init();
	}

	@NonNull
	protected RequestInfoUpdate profileDocumentNew(BaseRequest<ProfileDocumentNewRequest> profileDocumentNewRequestBaseRequest) {
		// Every payload field is copied as given, nulls included, into a fresh ProfileDocument
		// that is inserted into the map; afterwards the xcnt extra action may run.
		log.trace("Start processing ProfileDocumentNewRequest!");

		// ОБЯЗАТЕЛЬНАЯ проверка роли пользователя
		RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(profileDocumentNewRequestBaseRequest);
		if (requestInfoUpdate != null) return requestInfoUpdate;

		// ОБЯЗАТЕЛЬНАЯ проверка правильности заполнения команды (после проверки роли пользователя, чтобы не раскрывать инфу посторонним)
		// Вернем первую найденную ошибку и больше смысла проверять что-то нет
		requestInfoUpdate = validationHelper.validateTillFirstError(profileDocumentNewRequestBaseRequest, profileDocumentNewRequestValidator);
		if (requestInfoUpdate != null) return requestInfoUpdate;

		ProfileDocumentNewRequest profileDocumentNewRequest = profileDocumentNewRequestBaseRequest.getRequestPayload();
		ProfileDocument profileDocument = new ProfileDocument();
		profileDocument.setCompanyId(profileDocumentNewRequest.getCompanyId());
		profileDocument.setDocumentType(profileDocumentNewRequest.getDocumentType());
		profileDocument.setIssueDate(profileDocumentNewRequest.getIssueDate());
		profileDocument.setIssuePlace(profileDocumentNewRequest.getIssuePlace());
		profileDocument.setIssuer(profileDocumentNewRequest.getIssuer());
		profileDocument.setIssuerCode(profileDocumentNewRequest.getIssuerCode());
		profileDocument.setName(profileDocumentNewRequest.getName());
		profileDocument.setNumber(profileDocumentNewRequest.getNumber());
		profileDocument.setPlace(profileDocumentNewRequest.getPlace());
		profileDocument.setValidFromDate(profileDocumentNewRequest.getValidFromDate());
		profileDocument.setValidToDate(profileDocumentNewRequest.getValidToDate());
		profileDocument.setLink(profileDocumentNewRequest.getLink());

		// The document is stored before the extra action, and processXCNT only logs its failures,
		// so a failed notification never undoes this insert.
		profileDocumentMap.insert(profileDocument);

		// check extra action
		if (DocumentTypes.xcnt.getKey().equalsIgnoreCase(profileDocument.getDocumentType())) {
			processXCNT(profileDocument);
		}

		// null tells the consumer the request succeeded; every failure path above returns a
		// non-null RequestInfoUpdate instead.
		return null;
	}

	/**
	 * "profile-document-delete", CommonDeleteRequest
	 */
	private RequestInfoUpdate profileDocumentDelete(BaseRequest<CommonDeleteRequest> deleteRequest) {
		// Removes a profile document and, in the same transaction, updates the company's agreement
		// relation; the company must exist or a CompanyNotFound error is returned and nothing
		// changes.
		log.trace("Start processing CommonDeleteRequest!");

		// ОБЯЗАТЕЛЬНАЯ проверка роли пользователя
		RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(deleteRequest);
		if (requestInfoUpdate != null) return requestInfoUpdate;

		// ОБЯЗАТЕЛЬНАЯ проверка правильности заполнения команды (после проверки роли пользователя, чтобы не раскрывать инфу посторонним)
		// Вернем первую найденную ошибку и больше смысла проверять что-то нет
		requestInfoUpdate = validationHelper.validateTillFirstError(deleteRequest, profileDocumentDeleteRequestValidator);
		if (requestInfoUpdate != null) return requestInfoUpdate;

		CommonDeleteRequest profileDocumentDeleteRequest = deleteRequest.getRequestPayload();
		ProfileDocument profileDocument = profileDocumentMap.getSingleObjectByID(profileDocumentDeleteRequest.getId());

		// Изменения компании выполняются под блокировкой companyService
		synchronized (companyService) {
			// A document without a companyId is treated like one whose company is missing, so it
			// also yields CompanyNotFound, with a null argument.
			Company existCompany = (profileDocument.getCompanyId() == null ? null
					: companyMap.getSingleObjectByID(profileDocument.getCompanyId()) );
			if (existCompany == null) {
				log.warn("Company {} not found by profileDocument {}", profileDocument.getCompanyId(), profileDocument.getId());
				return requestHelper.makeErrorResponse(deleteRequest, CompanyErrors.CompanyNotFound, profileDocument.getCompanyId());
			}
			// The relation update and the delete share this transaction, so either both are
			// committed or both are rolled back.
			ImdgTransaction transaction = imdgProvider.newTransaction();
			transaction.beginTransaction();
			// txOk becomes true only after both calls return; any exception leaves it false, the
			// finally block rolls back, and the exception then propagates to the caller.
			boolean txOk = false;
			try {
				companyService.relationService.cancelingOfAgreementUpdateRelation(transaction, profileDocument.getCompanyId()); // проходит по агрименту
				// The delete goes through the transaction's own view of Map_ProfileDocument rather
				// than profileDocumentMap, which is what makes it part of the same commit.
				Imdg<ProfileDocument> txProfileDocumentMap =  transaction.getImdg("Map_ProfileDocument", ProfileDocument.class);
				txProfileDocumentMap.delete(profileDocument);
				txOk = true;
			} finally {
				if (txOk) {
					transaction.commitTransaction();
				} else {
					transaction.rollbackTransaction();
				}
			}
		}

		// Reached only after a commit; the error return inside the lock skips this log.
		log.trace("successfully deleted, id {}", profileDocument.getId());
		return null;
	}

	/**
	 *
	 * Request в очереди "profile-document-update" для изменения документа профиля организации
	 */
	protected RequestInfoUpdate profileDocumentUpdate(BaseRequest<ProfileDocumentUpdateRequest> profileDocumentUpdateRequestBaseRequest) {
		// Applies a partial update: only non-null payload fields overwrite the stored document,
		// which is then written back, and the xcnt extra action runs only when the type actually
		// changes to xcnt.
		log.trace("Start processing ProfileDocumentUpdateRequest!");

		// ОБЯЗАТЕЛЬНАЯ проверка роли пользователя
		RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(profileDocumentUpdateRequestBaseRequest);
		if (requestInfoUpdate != null) return requestInfoUpdate;

		// ОБЯЗАТЕЛЬНАЯ проверка правильности заполнения команды (после проверки роли пользователя, чтобы не раскрывать инфу посторонним)
		// Вернем первую найденную ошибку и больше смысла проверять что-то нет
		requestInfoUpdate = validationHelper.validateTillFirstError(profileDocumentUpdateRequestBaseRequest, profileDocumentUpdateRequestValidator);
		if (requestInfoUpdate != null) return requestInfoUpdate;

		ProfileDocumentUpdateRequest profileDocumentUpdateRequest = profileDocumentUpdateRequestBaseRequest.getRequestPayload();
		ProfileDocument profileDocument = profileDocumentMap.getSingleObjectByID(profileDocumentUpdateRequest.getId());

		// Captured before the fields are overwritten. Example: a stored type equal to the xcnt key
		// with a request that resends it gives equal values and no action; a change from any other
		// type to the xcnt key runs processXCNT.
		String prevDocType = profileDocument.getDocumentType();

		// A companyId in the payload may only repeat the stored one: null keeps it, a different
		// value returns WrongFieldValue naming companyId, so a document cannot be moved to another
		// company here.
		if (profileDocumentUpdateRequest.getCompanyId() != null && !profileDocumentUpdateRequest.getCompanyId().equals(profileDocument.getCompanyId())) {
			log.warn("profileDocumentUpdateRequest[{}] CompanyId {} not match", profileDocumentUpdateRequest.getId(), profileDocumentUpdateRequest.getCompanyId());
			return requestHelper.makeErrorResponse(profileDocumentUpdateRequestBaseRequest, CompanyErrors.WrongFieldValue, "companyId");
		}

		// Because null means "leave unchanged", no field can be cleared to null through this
		// request.
		if (profileDocumentUpdateRequest.getDocumentType() != null) { profileDocument.setDocumentType(profileDocumentUpdateRequest.getDocumentType()); }
		if (profileDocumentUpdateRequest.getIssueDate() != null) { profileDocument.setIssueDate(profileDocumentUpdateRequest.getIssueDate()); }
		if (profileDocumentUpdateRequest.getIssuePlace() != null) { profileDocument.setIssuePlace(profileDocumentUpdateRequest.getIssuePlace()); }
		if (profileDocumentUpdateRequest.getIssuer() != null) { profileDocument.setIssuer(profileDocumentUpdateRequest.getIssuer()); }
		if (profileDocumentUpdateRequest.getIssuerCode() != null) { profileDocument.setIssuerCode(profileDocumentUpdateRequest.getIssuerCode()); }
		if (profileDocumentUpdateRequest.getName() != null) { profileDocument.setName(profileDocumentUpdateRequest.getName()); }
		if (profileDocumentUpdateRequest.getNumber() != null) { profileDocument.setNumber(profileDocumentUpdateRequest.getNumber()); }
		if (profileDocumentUpdateRequest.getPlace() != null) { profileDocument.setPlace(profileDocumentUpdateRequest.getPlace()); }
		if (profileDocumentUpdateRequest.getValidFromDate() != null) { profileDocument.setValidFromDate(profileDocumentUpdateRequest.getValidFromDate()); }
		if (profileDocumentUpdateRequest.getValidToDate() != null) { profileDocument.setValidToDate(profileDocumentUpdateRequest.getValidToDate()); }
		if (profileDocumentUpdateRequest.getLink() != null) { profileDocument.setLink(profileDocumentUpdateRequest.getLink()); }

		profileDocumentMap.insert(profileDocument);

		log.trace("successfully processed, id {}", profileDocument.getId());

		// check extra action
		if (!Objects.equals(prevDocType, profileDocument.getDocumentType())
		&&  DocumentTypes.xcnt.getKey().equalsIgnoreCase(profileDocument.getDocumentType())) {
			processXCNT(profileDocument);
		}
		return null;
	}

	/**
	 * Requests account termination for the document's company only when the company exists and its
	 * workflowStatus equals Active by key; any other case logs a warning and returns. An error
	 * code from the helper is only logged, not returned, so the calling handler still reports
	 * success. The log below records that the outcome is expected later as a notification from
	 * account-service.
	 */
	protected void processXCNT(ProfileDocument profileDocument) {
		Company existCompany = (profileDocument.getCompanyId() == null ? null
				: companyMap.getSingleObjectByID(profileDocument.getCompanyId()) );
		if (existCompany == null) {
			log.warn("Company {} not found by profileDocument {}", profileDocument.getCompanyId(), profileDocument.getId());
			return;
		}
		if (!WorkflowStatus.Active.equalsByKey(existCompany.getWorkflowStatus())) {
			log.warn("Current workflowStatus {} for company {}. Do not termination account.", existCompany.getWorkflowStatus(), existCompany.getId());
			return;
		}
		CompanyErrors hasError = accountNotificationHelper.accountTerminationByDocumentNotification(profileDocument.getCompanyId(), profileDocument.getId());
		if (hasError != null) {
			// The error is logged as its name followed by its id in parentheses.
			log.error("Error at termination account of company {} by document {}: {}", profileDocument.getCompanyId(), profileDocument.getId(), hasError+"("+hasError.getId()+")");
		}
		log.debug("Now wait notification from account-service.");
	}
}
