/*
 * Consumes three Kafka destinations to create, update and delete SettlementHouseProperties records
 * in the IMDG map Map_SettlementHouseProperties. The map and the id generator are obtained in the
 * constructor, so afterPropertiesSet only registers the callbacks and then starts reading with
 * init(). Every handler is wrapped by requestHelper.requestFunction and checks the caller's role,
 * then validates up to the first error, returning that result or null on success. New records take
 * their id from the IMDG id generator, updates overwrite both companyId and currency code, and a
 * delete of an unknown id returns RecordNotFound.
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

import ru.zennonia.classes.statics.data.company.SettlementHouseProperties;
import ru.tordenor.clearing.company.error.CompanyErrors;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.SettlementHousePropertyNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.SettlementHousePropertyUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.error.ValidationException;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class SettlementHousePropertiesService extends QueueConsumer implements InitializingBean {
    private final Logger                                  log = LoggerFactory.getLogger(this.getClass());
    private final RequestHelper requestHelper;
    private final ImdgProvider imdgProvider;
    /**
     * Resolved once in the constructor, so it is ready before any callback is registered.
     */
    private final Imdg<SettlementHouseProperties>         settlementHousePropertiesMap;
    /**
     * Source of ids for new records; each create draws one value with nextId().
     */
    private final ImdgId                                  idSequence;
    // Для проверки доступа и если что - вернуть ошибку, если пользователь не может использовать комнаду
    protected UserRoleVerification userRoleVerification;
    // Для вынесения сообщений в отдельный интерфейс
    protected IMessageResolver messageResolver;
    //Валидаторы
    private ValidationHelper validationHelper;
    /**
     * Validator factories chosen by bean qualifier, each passed to validateTillFirstError with the
     * matching request type.
     */
    private Function<SettlementHousePropertyNewRequest, IValidator> settlementHousePropertyNewRequestValidator;

    private Function<SettlementHousePropertyUpdateRequest, IValidator> settlementHousePropertyUpdateRequestRequestValidator;

    private Function<CommonDeleteRequest, IValidator> settlementHousePropertiesDeleteRequestValidator;

    @Autowired
    public SettlementHousePropertiesService(Consumer<String, Object> kafkaQueue,
            Producer<String, Object> kafkaProducer,
            ImdgProvider imdgProvider,
            RequestHelper requestHelper,
            ValidationHelper validationHelper,
            UserRoleVerification userRoleVerification,
            @Qualifier("SettlementHousePropertyNewRequestValidator") Function<SettlementHousePropertyNewRequest, IValidator> settlementHousePropertyNewRequestValidator,
            @Qualifier("SettlementHousePropertyUpdateRequestValidator") Function<SettlementHousePropertyUpdateRequest, IValidator> settlementHousePropertyUpdateRequestValidator,
            @Qualifier("SettlementHousePropertiesDeleteRequestValidator") Function<CommonDeleteRequest, IValidator> settlementHousePropertiesDeleteRequestValidator

    ) {
        super(kafkaQueue, kafkaProducer);
        this.imdgProvider = imdgProvider;

        settlementHousePropertiesMap = imdgProvider.getImdg("Map_SettlementHouseProperties", SettlementHouseProperties.class);
        idSequence                   = imdgProvider.getImdgIdGenerator();
        this.userRoleVerification    = userRoleVerification;
        this.validationHelper        = validationHelper;
        this.settlementHousePropertyNewRequestValidator = settlementHousePropertyNewRequestValidator;
        this.settlementHousePropertyUpdateRequestRequestValidator = settlementHousePropertyUpdateRequestValidator;

        this.settlementHousePropertiesDeleteRequestValidator = settlementHousePropertiesDeleteRequestValidator;
        // The field keeps whatever setLogger returns after this class's logger is attached to the
        // helper.
        this.requestHelper = requestHelper.setLogger(log);
    }

    /**
     * Each handler is passed through requestHelper.requestFunction rather than registered
     * directly; the handlers declare ValidationException, and the wrapper accepts them in that
     * form.
     */
    public void afterPropertiesSet() {
        callback(SettlementHousePropertyNewRequest.class).setFunction(request -> requestHelper.requestFunction(this::createSettlementHouseProperty, request))
                .forDestination("settlement-house-properties-new", callbacks::put);
        callback(SettlementHousePropertyUpdateRequest.class).setFunction(request -> requestHelper.requestFunction(this::updateSettlementHouseProperty, request))
                .forDestination("settlement-house-properties-update", callbacks::put);
        callback(CommonDeleteRequest.class).setFunction(request -> requestHelper.requestFunction(this::deleteSettlementHouseProperty, request))
                .forDestination("settlement-house-properties-delete", callbacks::put);
        // Called after all three callbacks are in place, so consumption never starts before a
        // destination has its handler.
        init();
    }

    /**
     * Creates one record from the payload's companyId and currency code after the role check and
     * validation pass.
     */
    private RequestInfoUpdate createSettlementHouseProperty(BaseRequest<SettlementHousePropertyNewRequest> settlementHousePropertyNewRequestBaseRequest) throws ValidationException {
        // The payload is read before the checks but used only after both of them succeed.
        SettlementHousePropertyNewRequest req = settlementHousePropertyNewRequestBaseRequest.getRequestPayload();
        log.debug("SettlementHouseProperty-new request received, BaseRequest.id = {}", settlementHousePropertyNewRequestBaseRequest.getId());
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(settlementHousePropertyNewRequestBaseRequest);
        if (requestInfoUpdate != null) return requestInfoUpdate;
        requestInfoUpdate = validationHelper.validateTillFirstError(settlementHousePropertyNewRequestBaseRequest, settlementHousePropertyNewRequestValidator);
        if (requestInfoUpdate != null) return requestInfoUpdate;

        SettlementHouseProperties shp = new SettlementHouseProperties();
        // The id is set here from the generator before the insert rather than left to the map.
        shp.setId(idSequence.nextId());
        shp.setCompanyId(req.getCompanyId());
        shp.setCurrencyCode(req.getCurrencyCode());

        settlementHousePropertiesMap.insert(shp);
        log.debug("New SettlementHouseProperties[{}] for company {}", shp.getId(), shp.getCompanyId());

        return null;
    }

    /**
     * Replaces companyId and currency code of an existing record with the payload values after the
     * role check and validation pass.
     */
    private RequestInfoUpdate updateSettlementHouseProperty(BaseRequest<SettlementHousePropertyUpdateRequest> settlementHousePropertyUpdateRequestBaseRequest) throws ValidationException {
        SettlementHousePropertyUpdateRequest req = settlementHousePropertyUpdateRequestBaseRequest.getRequestPayload();
        log.debug("SettlementHouseProperty-update request received, BaseRequest.id = {}", settlementHousePropertyUpdateRequestBaseRequest.getId());
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(settlementHousePropertyUpdateRequestBaseRequest);
        if (requestInfoUpdate != null) return requestInfoUpdate;
        requestInfoUpdate = validationHelper.validateTillFirstError(settlementHousePropertyUpdateRequestBaseRequest, settlementHousePropertyUpdateRequestRequestValidator);
        if (requestInfoUpdate != null) return requestInfoUpdate;

        SettlementHouseProperties shp = settlementHousePropertiesMap.getSingleObjectByID(req.getId());

        // Both fields are overwritten as given, so a null in the request is stored as null rather
        // than keeping the old value.
        shp.setCompanyId(req.getCompanyId());
        shp.setCurrencyCode(req.getCurrencyCode());

        // update, not insert, writes the changed object back to the map.
        settlementHousePropertiesMap.update(shp);
        log.debug("Update SettlementHouseProperty[{}] for company {}", shp.getId(), req.getCompanyId());

        return null;
    }
    /**
     * Removes one record by id after the role check and validation, then checks that the record
     * exists.
     */
    private RequestInfoUpdate deleteSettlementHouseProperty(BaseRequest<CommonDeleteRequest> settlementHousePropertyDeleteRequest) throws ValidationException {
        CommonDeleteRequest request = settlementHousePropertyDeleteRequest.getRequestPayload();
        log.debug("SettlementHousePropertyDeleteRequest received id = {}", request.getId());
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(settlementHousePropertyDeleteRequest);
        if (requestInfoUpdate != null) return requestInfoUpdate;

        requestInfoUpdate = validationHelper.validateTillFirstError(settlementHousePropertyDeleteRequest, settlementHousePropertiesDeleteRequestValidator);
        if (requestInfoUpdate != null) return requestInfoUpdate;

        SettlementHouseProperties settlementHouseProperty = settlementHousePropertiesMap.getSingleObjectByID(request.getId());

        // An id with no stored record returns RecordNotFound carrying that id, and the map is left
        // untouched.
        if (settlementHouseProperty == null) {
            return requestHelper.makeErrorResponse(settlementHousePropertyDeleteRequest, CompanyErrors.RecordNotFound, request.getId());
        }

        // The deleted object is still held locally, which is why the log after it can report its
        // id and company.
        settlementHousePropertiesMap.delete(settlementHouseProperty);
        log.debug("SettlementHouseProperty {} for company {} delete", settlementHouseProperty.getId(), settlementHouseProperty.getCompanyId());

        return null;
    }



}
