/*
 * Handles each company-gateway-request message taken from the Kafka queue. It first checks the
 * user's role. It then finds the company through company symbols stored in the IMDG maps, or
 * creates it, and updates the company. Next it works through the company info, profile documents,
 * symbols, contacts and categories. For each item it looks up an existing record by key fields and
 * sends either a NEW or an UPDATE request to the matching service. All of this runs under two
 * locks: this instance and the shared companyService. A ValidationException stops the remaining
 * sections. Client codes are passed on only when every section finished. The method returns the
 * role-check result when access is denied, and null in every other case.
 */
package ru.tordenor.clearing.company.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.profile.Contact;
import ru.zennonia.classes.statics.data.profile.ProfileDocument;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ClearingMemberCategoryNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ClearingMemberCategoryUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanyNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanySymbolNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.CompanySymbolUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ContactNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ContactUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ProfileDocumentNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.ProfileDocumentUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.CompanySymbol;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.error.ValidationException;
import ru.tordenor.platform.utils.log.ExceptionUtils;
import ru.tordenor.platform.utils.text.TextUtil;

/**
 * Обрабатывает запрос company-gateway-request: находит компанию (по UUID, символу компании или INN/CIO)
 * или создаёт новую, затем регистрирует или обновляет её данные, профильные документы, символы,
 * контакты, категории и клиентские коды.
 */
@Service
public class MultiCompanyService extends QueueConsumer implements InitializingBean {

    /**
     * The logger is named after the runtime class and is also handed to requestHelper in the
     * constructor, so both write to the same log category.
     */
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Holds whatever setLogger returned, already set up with this class's logger. It wraps the
     * queue callback around processMultiRequest.
     */
    private final RequestHelper requestHelper;

    /**
     * Checked at the start of every gateway request; a non-null result from it ends processing
     * before any lock is taken.
     */
    @SuppressWarnings({"WeakerAccess", "RedundantSuppression", "unused"})
    protected UserRoleVerification
                    userRoleVerification;

    /**
     * Turns the enum message of a ValidationException into text for the error log in
     * processMultiRequest.
     */
    @SuppressWarnings({"WeakerAccess", "RedundantSuppression", "unused"})
    protected IMessageResolver
                    messageResolver;

    /**
     * Used for create and update, and also the monitor that the processing block synchronizes on,
     * so any other code locking this bean is serialized with gateway processing.
     */
    final CompanyService
                    companyService;
    final CompanyInfoService
                    companyInfoService;
    final ProfileDocumentService
                    profileDocumentService;
    final CompanySymbolService
                    companySymbolService;
    final ContactService
                    contactService;
    /**
     * Receives client codes only after all company sections finished without a
     * ValidationException.
     */
    final AccountNotificationHelper
                    accountNotification;
    final RelationService
                    relationService;

    final ClearingMemberCategoryService
                    clearingMemberCategoryService;

    final ImdgProvider
                    imdgProvider;

    final Imdg<Company>
                    companyIMap;
    /**
     * Queried in two ways: by symbol type and value to find which company a request belongs to,
     * and by companyId and symbol type to decide between creating and updating a symbol.
     */
    final Imdg<CompanySymbols>
                    companySymbolsImdg;
    /**
     * This map and the two below are queried only with field-value maps built in the find methods,
     * to decide whether a child record already exists.
     */
    final Imdg<ProfileDocument>
                    profileDocumentImdg;
    final Imdg<Contact>
                    contactImdg;
    final Imdg<ClearingMemberCategory>
                    clearingMemberCategoryImdg;

    /**
     * Spring injects every collaborator; super stores the Kafka consumer and producer that
     * QueueConsumer uses to receive requests and send replies.
     */
    @Autowired
    public MultiCompanyService(Consumer<String, Object> kafkaQueue, Producer<String, Object> kafkaProducer, ImdgProvider imdgProvider,
                               RequestHelper requestHelper, IMessageResolver messageResolver,
                               CompanyService companyService, CompanyInfoService companyInfoService,
                               ProfileDocumentService profileDocumentService,
                               CompanySymbolService companySymbolService,
                               ContactService contactService, AccountNotificationHelper accountNotification,
                               RelationService relationService,
                               ValidationHelper validationHelper,
                               UserRoleVerification userRoleVerification,
                               ClearingMemberCategoryService
                                               clearingMemberCategoryService) {
        super(kafkaQueue, kafkaProducer);
        this.imdgProvider = imdgProvider;
        this.requestHelper = requestHelper.setLogger(this.log);
        this.messageResolver =
                messageResolver;
        this.userRoleVerification =
                userRoleVerification;
        this.companyService = companyService;
        this.companyInfoService = companyInfoService;
        this.profileDocumentService = profileDocumentService;
        this.companySymbolService = companySymbolService;
        this.contactService = contactService;
        this.accountNotification = accountNotification;
        this.relationService = relationService;

        // Each Imdg handle is fetched once by map name and element type; the lookups reuse these
        // handles instead of asking the provider on every request.
        companyIMap = imdgProvider.getImdg("Map_Company", Company.class);
        companySymbolsImdg = imdgProvider.getImdg("Map_CompanySymbols", CompanySymbols.class);
        profileDocumentImdg = imdgProvider.getImdg("Map_ProfileDocument", ProfileDocument.class);
        contactImdg = imdgProvider.getImdg("Map_Contact", Contact.class);

        clearingMemberCategoryImdg = imdgProvider.getImdg("Map_ClearingMemberCategory", ClearingMemberCategory.class);
        this.clearingMemberCategoryService =
                clearingMemberCategoryService;
    }

    /**
     * Runs once Spring has set the bean up. It registers the handler for CompanyGatewayRequest
     * under the destination company-gateway-request in the callbacks map, and only then calls
     * init().
     */
    @Override
    public void afterPropertiesSet() {
        // The payload arrives untyped, so the callback casts it to
        // BaseRequest<CompanyGatewayRequest>. requestHelper.requestFunction calls
        // processMultiRequest with it.
        callback(CompanyGatewayRequest.class)
                        .setFunction(request -> requestHelper.requestFunction(
                                                        callbackRequest -> processMultiRequest((BaseRequest<CompanyGatewayRequest>) callbackRequest),
                                                        request))
                        .forDestination("company-gateway-request", callbacks::put);
        init();
    }

    /**
     * The method is synchronized on this instance and the body also on companyService, so only one
     * gateway request of this bean is processed at a time.
     */
    private synchronized RequestInfoUpdate processMultiRequest(BaseRequest<CompanyGatewayRequest> baseRequest) {
        CompanyGatewayRequest req = baseRequest.getRequestPayload();
        log.debug("company-batch-new request received, BaseRequest.id = {}", baseRequest.getId());
        //если нет прав, возвращаем ошибку и не регистрируем
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(baseRequest);
        if(requestInfoUpdate != null)
            return requestInfoUpdate;
        // companyId stays null until it is found or created; the catch block logs it either way.
        // txOk becomes true only if every section ran without a ValidationException.
        Long companyId = null;
        boolean txOk = false;
        synchronized (companyService) {
            try {
                // A null symbol list is replaced first, because the stream concatenation below
                // cannot stream null.
                if (req.getCompanySymbols() == null)
                    req.setCompanySymbols(new ArrayList<>());
                // Adds the symbols derived from the company's trading, clearing, initiator and
                // registration codes. For example, a request with one INN symbol, trading code "A"
                // and empty other codes ends up with [INN, TRDC=A].
                req.setCompanySymbols(
                                Stream.concat(
                                                req.getCompanySymbols()
                                                                .stream(),
                                                additionalSymbols(req.getCompany()))
                                                .collect(Collectors.toList()));

                //section company_symbols
                companyId = getCompanyIdForCompanySymbols(req.getUuid(), req.getCompany(), req.getCompanySymbols());
                log.debug("For request {} (uuid {}) company {}.", baseRequest.getId(), req.getUuid(),
                                companyId == null ? "not found" : "found, id=" + companyId);
                // With no match, create returns the new id. Either branch calls fillCompanyId,
                // which also replaces null child lists with empty ones before the loops below
                // iterate them.
                if (companyId == null) {
                    companyId = companyService.create(req.getCompany());
                    log.debug("The companyId={}", companyId);
                    fillCompanyId(req, companyId);
                } else {
                    fillCompanyId(req, companyId);
                    //обновляем данные в company
                    companyService.update(req.getCompany(), false);
                }

                //section CompanyInfoUpdate
                if (req.getCompanyInfo() != null) {
                    log.trace("For company {} do update CompanyInfo", companyId);
                    RequestInfoUpdate replyI = companyInfoService
                                    .companyInfoUpdate(wrapRequest(baseRequest, req.getCompanyInfo(), null));
                    validateReply(companyId, "CompanyInfo", replyI);
                }

                //section profile_document
                for (ProfileDocumentNewRequest partRequest : req.getProfileDocuments()) {
                    ProfileDocument existDocument = findCompanyDocument(partRequest);
                    if (existDocument == null) {
                        log.trace("For company[{}] do new profileDocument", companyId);
                        RequestInfoUpdate replyI =
                                        profileDocumentService.profileDocumentNew(wrapRequest(baseRequest, partRequest, ActionType.NEW));
                        validateReply(companyId, "profileDocumentNew", replyI);
                    } else {
                        log.trace("For company[{}] do update profileDocument[{}]", companyId, existDocument.getId());
                        ProfileDocumentUpdateRequest partUpdateRequest = createUpdateRequest(existDocument, partRequest);
                        RequestInfoUpdate replyI = profileDocumentService
                                        .profileDocumentUpdate(wrapRequest(baseRequest, partUpdateRequest, ActionType.UPDATE));
                        validateReply(companyId, "profileDocumentUpdate", replyI);
                    }
                }

                // section company_symbol
                for (CompanySymbolNewRequest partRequest : req.getCompanySymbols()) {
                    CompanySymbols existSymbol = findCompanySymbols(partRequest);
                    if (existSymbol == null) {
                        log.trace("For company[{}] do new companySymbol", companyId);
                        companySymbolService.create(partRequest);
                    } else {
                        log.trace("For company[{}] do update companySymbol[{}]", companyId, existSymbol.getId());
                        CompanySymbolUpdateRequest partUpdateRequest = createUpdateRequest(existSymbol, partRequest);
                        RequestInfoUpdate replyI = companySymbolService
                                        .companySymbolUpdate(wrapRequest(baseRequest, partUpdateRequest, ActionType.UPDATE));
                        validateReply(companyId, "companySymbolUpdate", replyI);
                    }
                }

                // section contact
                for (ContactNewRequest partRequest : req.getContacts()) {
                    Contact existContact = findContact(partRequest);
                    if (existContact == null) {
                        log.trace("For company[{}] do new contact", companyId);
                        RequestInfoUpdate replyI = contactService.contactNew(wrapRequest(baseRequest, partRequest, ActionType.NEW));
                        validateReply(companyId, "contactNew", replyI);
                    } else {
                        log.trace("For company[{}] do update contact[{}]", companyId, existContact.getId());
                        ContactUpdateRequest partUpdateRequest = createUpdateRequest(existContact, partRequest);
                        RequestInfoUpdate replyI =
                                        contactService.contactUpdate(wrapRequest(baseRequest, partUpdateRequest, ActionType.UPDATE));
                        validateReply(companyId, "contactUpdate", replyI);
                    }
                }
                //section clearing_member_category
                for (ClearingMemberCategoryNewRequest partRequest : req.getCategories()) {
                    ClearingMemberCategory existCategory = findCategory(partRequest);
                    if (existCategory == null) {
                        log.trace("For company[{}] do new category", companyId);
                        RequestInfoUpdate replyI =
                                        clearingMemberCategoryService.clearingMemberCategoryNew(wrapRequest(baseRequest, partRequest, ActionType.NEW));
                        validateReply(companyId, "categoryNew", replyI);
                    } else {
                        log.trace("For company[{}] do update category[{}]", companyId, existCategory.getId());
                        ClearingMemberCategoryUpdateRequest partUpdateRequest = createUpdateRequest(existCategory, partRequest);
                        RequestInfoUpdate replyI = clearingMemberCategoryService
                                        .clearingMemberCategoryUpdate(wrapRequest(baseRequest, partUpdateRequest, ActionType.UPDATE));
                        validateReply(companyId, "categoryUpdate", replyI);
                    }
                }

                // Reached only when no section threw ValidationException; it allows the client
                // codes to be sent after the lock is released.
                txOk = true;
            } catch (ValidationException vex) {
                log.error("For gateway request.id={}, companyId={} error validate: {}", baseRequest.getId(), companyId,
                                messageResolver.resolve(vex.getEnumMsg()));
                log.trace("For companyId={} error validation: {}", companyId, ExceptionUtils.getStackTrace(vex));
            }
        }
        // Runs outside the companyService lock but still inside the synchronized method. The
        // client code list is non-null here because fillCompanyId ran before txOk could be set.
        if (txOk) {
            log.debug("Create or update sendNewClientCode for company {}", companyId);
            for (ClientCodeNewRequest partRequest : req.getClientCodes()) {
                accountNotification.clientCodeNew(partRequest);
            }
        }
        //gateway всегда отдает null
        return null;
    }

    /**
     * Builds up to four symbol requests in the order TRDC, CLRC, INTC, RGRC from the company's
     * codes. Codes that are null or empty are dropped through the Optional filter. The company
     * request must be non-null, since its getters are called directly.
     */
    private Stream<CompanySymbolNewRequest> additionalSymbols(CompanyNewRequest companyNewReq) {
        BiFunction<String, String, Optional<CompanySymbolNewRequest>> symbolCreation = (companySymbol, companySymbolValue) -> {
            if ((companySymbolValue != null) && !TextUtil.isEmpty(companySymbolValue)) {
                CompanySymbolNewRequest companySymbolNewRequest = new CompanySymbolNewRequest();
                companySymbolNewRequest.setCompanySymbol(companySymbol);
                companySymbolNewRequest.setCompanySymbolValue(companySymbolValue);
                return Optional.of(companySymbolNewRequest);
            }
            return Optional.empty();
        };
        return Stream.of(symbolCreation.apply(CompanySymbol.TRDC.getKey(), companyNewReq.getTradingCode()),
                        symbolCreation.apply(CompanySymbol.CLRC.getKey(), companyNewReq.getClearingCode()),
                        symbolCreation.apply(CompanySymbol.INTC.getKey(), companyNewReq.getInitiatorCode()),
                        symbolCreation.apply(CompanySymbol.RGRC.getKey(), companyNewReq.getRegistrationCode()))
                        .filter(Optional::isPresent)
                        .map(Optional::get);
    }

    /**
     * проверяет нет ли ошибки в ответе и логирует её
     * 
     * @param companyId
     * @param process текстовое наименование процесса
     * @param replyI
     */
    void validateReply(Long companyId, String process, RequestInfoUpdate replyI) {
        if ((replyI != null) && (replyI.getMessage() != null)) {
            log.warn("Error process {} for companyId={}: {}", process, companyId, replyI.getMessage());
        }
    }

    /**
     * Queries by companyId, documentType and issueDate. It returns null for no match. For several
     * matches it logs a warning and returns the first one the collection's iterator yields.
     */
    ProfileDocument findCompanyDocument(ProfileDocumentNewRequest partRequest) {
        Map<String, Comparable<?>> query = new HashMap<>();
        query.put("companyId", partRequest.getCompanyId());
        query.put("documentType", partRequest.getDocumentType());
        query.put("issueDate", partRequest.getIssueDate());
        Collection<ProfileDocument> allDoc = profileDocumentImdg.getCollectionObjectsByFieldValues(query);
        if (allDoc.isEmpty())
            return null;
        if (allDoc.size() > 1) {
            log.warn("Fount {} ProfileDocument by: {}", allDoc.size(), query);
        }
        return allDoc.iterator().next();
    }

    /**
     * The lookup key is companyId and symbol type; the symbol value is not part of it, so a
     * changed value is treated as an update.
     */
    CompanySymbols findCompanySymbols(CompanySymbolNewRequest partRequest) {
        Map<String, Comparable<?>> query = new HashMap<>();
        query.put("companyId", partRequest.getCompanyId());
        query.put("companySymbol", partRequest.getCompanySymbol());
        Collection<CompanySymbols> allCS = companySymbolsImdg.getCollectionObjectsByFieldValues(query);
        if (allCS.isEmpty())
            return null;
        if (allCS.size() > 1) {
            log.warn("Fount {} CompanySymbols by: {}", allCS.size(), query);
        }
        return allCS.iterator().next();
    }

    /**
     * The lookup key is companyId and contactType; with several matches, the first from the
     * iterator is used.
     */
    Contact findContact(ContactNewRequest partRequest) {
        Map<String, Comparable<?>> query = new HashMap<>();
        query.put("companyId", partRequest.getCompanyId());
        query.put("contactType", partRequest.getContactType());
        Collection<Contact> allCS = contactImdg.getCollectionObjectsByFieldValues(query);
        if (allCS.isEmpty())
            return null;
        if (allCS.size() > 1) {
            log.warn("Fount {} Contact by: {}", allCS.size(), query);
        }
        return allCS.iterator().next();
    }

    /**
     * The lookup key is companyId and category value; it returns null when the grid holds no such
     * category for the company.
     */
    ClearingMemberCategory findCategory(ClearingMemberCategoryNewRequest partRequest) {
        Map<String, Comparable<?>> query = new HashMap<>();
        query.put("companyId", partRequest.getCompanyId());
        query.put("clearingMemberCategory", partRequest.getClearingMemberCategory());
        Collection<ClearingMemberCategory> allCS = clearingMemberCategoryImdg.getCollectionObjectsByFieldValues(query);
        if (allCS.isEmpty())
            return null;
        if (allCS.size() > 1) {
            log.warn("Fount {} ClearingMemberCategory by: {}", allCS.size(), query);
        }
        return allCS.iterator().next();
    }

    /**
     * The id comes from the stored document and every other field from the incoming request.
     * Fields missing from the request are passed on as null.
     */
    ProfileDocumentUpdateRequest createUpdateRequest(ProfileDocument existDocument, ProfileDocumentNewRequest partRequest) {
        ProfileDocumentUpdateRequest r = new ProfileDocumentUpdateRequest();
        r.setId(existDocument.getId());
        r.setCompanyId(partRequest.getCompanyId());
        r.setDocumentType(partRequest.getDocumentType());
        r.setIssueDate(partRequest.getIssueDate());
        r.setIssuePlace(partRequest.getIssuePlace());
        r.setIssuer(partRequest.getIssuer());
        r.setIssuerCode(partRequest.getIssuerCode());
        r.setName(partRequest.getName());
        r.setNumber(partRequest.getNumber());
        r.setPlace(partRequest.getPlace());
        r.setValidFromDate(partRequest.getValidFromDate());
        r.setValidToDate(partRequest.getValidToDate());
        r.setLink(partRequest.getLink());
        return r;
    }

    /**
     * Builds the symbol update from the stored symbol's id plus the request's company, type and
     * value.
     */
    CompanySymbolUpdateRequest createUpdateRequest(CompanySymbols existSymbol, CompanySymbolNewRequest partRequest) {
        CompanySymbolUpdateRequest r = new CompanySymbolUpdateRequest();
        r.setId(existSymbol.getId());
        r.setCompanyId(partRequest.getCompanyId());
        r.setCompanySymbol(partRequest.getCompanySymbol());
        r.setCompanySymbolValue(partRequest.getCompanySymbolValue());
        return r;
    }

    /**
     * The update carries only id, type and value; the company is not set, because the id already
     * names the stored contact.
     */
    ContactUpdateRequest createUpdateRequest(Contact existContact, ContactNewRequest partRequest) {
        ContactUpdateRequest r = new ContactUpdateRequest();
        r.setId(existContact.getId());
        r.setContactType(partRequest.getContactType());
        r.setContactValue(partRequest.getContactValue());
        return r;
    }

    /**
     * The update carries only the stored id and the requested category value.
     */
    ClearingMemberCategoryUpdateRequest createUpdateRequest(ClearingMemberCategory existCategory, ClearingMemberCategoryNewRequest partRequest) {
        ClearingMemberCategoryUpdateRequest r = new ClearingMemberCategoryUpdateRequest();
        r.setId(existCategory.getId());
        r.setClearingMemberCategory(partRequest.getClearingMemberCategory());
        return r;
    }

    /**
     * ищет сохраненную организацию по uuid, затем по символу компании из company (UUID, INN, CIO),
     * затем по символам INN или CIO из company_symbols
     * 
     * @param uuid uuid запроса
     * @param cnr данные компании из запроса
     * @param companySymbols символы компании из запроса
     * @return Long - id компании, null если не найдена
     */
    Long getCompanyIdForCompanySymbols(String uuid, CompanyNewRequest cnr, Collection<CompanySymbolNewRequest> companySymbols) {
        CompanySymbols companySymbol = null;

        // search by UUID
        if (StringUtils.isNotEmpty(uuid)) {
            log.trace("Search company by companySymbol uuid={}", uuid);
            Collection<CompanySymbols> companySymbolsFromImdg =
                    companySymbolsImdg.getCollectionObjectsByFieldValues(Map.of("companySymbol", CompanySymbol.UUID.getKey(),
                            "companySymbolValue", uuid));
            if (!companySymbolsFromImdg.isEmpty()) {
                companySymbol = companySymbolsFromImdg.iterator().next();
                if (companySymbolsFromImdg.size() > 1)
                    log.warn("For UUID found > 1 company_symbols, use first (id = {})", companySymbol.getId());
            }
        }

        // search by company symbol (UUID, INN or CIO)
        if ((companySymbol == null) && (StringUtils.isNotEmpty(cnr.getCompanySymbolValue()) &&
                        IEnumKey.contains(cnr.getCompanySymbol(), CompanySymbol.UUID, CompanySymbol.INN, CompanySymbol.CIO))) {
            String companySymbolType = cnr.getCompanySymbol();
            log.debug("Company not found by UUID=\"{}\", try find by {}={}", uuid, companySymbolType, cnr.getCompanySymbolValue());
            log.trace("Search company by companySymbol {}={}", companySymbolType, cnr.getCompanySymbolValue());
            Collection<CompanySymbols> companySymbolsFromImdg =
                    companySymbolsImdg.getCollectionObjectsByFieldValues(Map.of("companySymbol", companySymbolType,
                            "companySymbolValue", cnr.getCompanySymbolValue()));
            if (!companySymbolsFromImdg.isEmpty()) {
                companySymbol = companySymbolsFromImdg.iterator().next();
                if (companySymbolsFromImdg.size() > 1)
                    log.warn("For {} found > 1 company_symbols, use first (id = {})", companySymbolType, cnr.getCompanySymbolValue());
            }
        }

        // search by INN or CIO
        if ((companySymbol == null) && (companySymbols != null)) {
            for (CompanySymbolNewRequest cSymbolReq : companySymbols) {
                if (IEnumKey.contains(cSymbolReq.getCompanySymbol(), CompanySymbol.INN, CompanySymbol.CIO)) {
                    String companySymbolType = cSymbolReq.getCompanySymbol();
                    log.debug("Company not found by UUID=\"{}\", try find by {}", uuid, companySymbolType);
                    log.trace("Search company by companySymbol {}={}", companySymbolType, cSymbolReq.getCompanySymbolValue());
                    Collection<CompanySymbols> companySymbolsFromImdg =
                            companySymbolsImdg.getCollectionObjectsByFieldValues(Map.of("companySymbol", companySymbolType,
                                    "companySymbolValue", cSymbolReq.getCompanySymbolValue()));
                    if (!companySymbolsFromImdg.isEmpty()) {
                        companySymbol = companySymbolsFromImdg.iterator().next();
                        if (companySymbolsFromImdg.size() > 1)
                            log.warn("For {} found > 1 company_symbols, use first (id = {})", companySymbolType, cSymbolReq.getCompanySymbolValue());
                        break;
                    }
                }
            }
        }
        // The id comes from the matched symbol record, not from the request, so an existing
        // company is reused even if the request named a different id.
        if (companySymbol != null)
            return companySymbol.getCompanyId();

        return null;
    }

    /**
     * завернуть payload запроса в обертку BaseRequest
     * 
     * @param template шаблон с id и пр.
     * @param payload тело запроса
     * @param action тип действия, при null берется из шаблона
     * @param <T> тип запроса
     * @return заполненный BaseRequest
     */
    private <T> BaseRequest<T> wrapRequest(BaseRequest<?> template, T payload, ActionType action) {
        // Every sub-request gets the gateway request's id, user id and correlation id, so the
        // services all see the same originating request.
        BaseRequest<T> r = new BaseRequest<>();
        r.setId(template.getId());
        if (action == null)
            r.setActionType(template.getActionType());
        else
            r.setActionType(action);
        r.setUserId(template.getUserId());
        r.setCorrelationId(template.getCorrelationId());
        r.setRequestPayload(payload);
        return r;
    }

    /**
     * Stamps companyId on the company, the company info and every child request. Null symbol,
     * client code, document, contact and category lists become empty lists so the loops that
     * follow can run.
     */
    void fillCompanyId(CompanyGatewayRequest req, Long companyId) {
        if (req.getCompany() != null)
            req.getCompany()
                            .setId(companyId);
        if (req.getCompanyInfo() != null)
            req.getCompanyInfo()
                            .setId(companyId);

        if (req.getCompanySymbols() == null)
            req.setCompanySymbols(new ArrayList<>());
        if (req.getClientCodes() == null)
            req.setClientCodes(new ArrayList<>());
        if (req.getProfileDocuments() == null)
            req.setProfileDocuments(new ArrayList<>());
        if (req.getContacts() == null)
            req.setContacts(new ArrayList<>());
        if (req.getCategories() == null)
            req.setCategories(new ArrayList<>());

        // The ids must be set before the loops in processMultiRequest, because the find methods
        // and the create calls include companyId in their queries and records.
        for (CompanySymbolNewRequest cs : req.getCompanySymbols()) {
            cs.setCompanyId(companyId);
        }
        for (ClientCodeNewRequest cc : req.getClientCodes()) {
            cc.setCompanyId(companyId);
        }
        for (ProfileDocumentNewRequest pd : req.getProfileDocuments()) {
            pd.setCompanyId(companyId);
        }
        for (ContactNewRequest c : req.getContacts()) {
            c.setCompanyId(companyId);
        }
        for (ClearingMemberCategoryNewRequest c : req.getCategories()) {
            c.setCompanyId(companyId);
        }

    }
}
