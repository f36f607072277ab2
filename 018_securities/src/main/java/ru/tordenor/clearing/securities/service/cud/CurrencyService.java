/*
 * Consumes currency create and update requests from two queue destinations and writes Currency
 * objects to the Map_Currency grid map. Both handlers use checks that return a ready response
 * rather than throwing. The Admin role check and the first-error validation each yield a non-null
 * RequestInfoUpdate to send back, while null lets processing continue. A null return from a
 * handler means the currency was stored.
 */
package ru.tordenor.clearing.securities.service.cud;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.misc.Currency;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CurrencyNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CurrencyUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.securities.validation.ValidationProvider;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Service
public class CurrencyService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private final Imdg<Currency> currencyImdg;
    private final ImdgProvider imdgProvider;
    private final ImdgId idGenerator;

    private final ValidationProvider validation;
    private final UserRoleVerification userRoleVerification;
    private final ValidationHelper validationHelper;

    @Autowired
    public CurrencyService(Consumer<String, Object> kafkaQueue,
                           Producer<String, Object> kafkaProducer,
                           ImdgProvider imdgProvider,
                           ValidationProvider validation,
                           UserRoleVerification userRoleVerification,
                           ValidationHelper validationHelper) {
        super(kafkaQueue, kafkaProducer);
        this.validation = validation;
        this.currencyImdg = imdgProvider.getImdg("Map_Currency", Currency.class);
        this.imdgProvider = imdgProvider;
        this.idGenerator = imdgProvider.getImdgIdGenerator();
        // Keeps the verifier returned by setRoleForVerification, so both handlers check against
        // UserRole.Admin.
        this.userRoleVerification = userRoleVerification.setRoleForVerification(UserRole.Admin);
        this.validationHelper = validationHelper;
    }

    /**
     * Registers both destinations in callbacks, waits for the grid, and only then calls init.
     */
    public void afterPropertiesSet() {

        callback(CurrencyNewRequest.class)
                .setFunction(this::newCurrency).forDestination("currency-new",callbacks::put);

        callback(CurrencyUpdateRequest.class)
                .setFunction(this::updateCurrency).forDestination("currency-update",callbacks::put);

        imdgProvider.waitAvailable();
        init();
    }

    // Currency
    private RequestInfoUpdate newCurrency(BaseRequest<CurrencyNewRequest> userRequest) {
        CurrencyNewRequest req = userRequest.getRequestPayload();
        // The role check comes before validation, so a caller without the Admin role gets the role
        // rejection even for an invalid payload; each check's response is returned unchanged.
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) return requestInfoUpdate;

        // Проверка на обязательные поля, даты, словари
        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, validation.currencyNewValidator());
        if (requestInfoUpdate != null) return requestInfoUpdate;

        log.debug("newCurrency received");
        // Only id, country code and currency code are set, and the id comes from the grid-wide
        // generator.
        Currency currency = new Currency();
        currency.setId(idGenerator.nextId());
        currency.setCountryCode(req.getCountryCode());
        currency.setCurrencyCode(req.getCurrencyCode());
        currencyImdg.insert(currency);
        log.debug("successfully processed, request id {}, new object id {}", userRequest.getId(), currency.getId());
        return null;
    }

    private RequestInfoUpdate updateCurrency(BaseRequest<CurrencyUpdateRequest> userRequest) {
        CurrencyUpdateRequest req = userRequest.getRequestPayload();

        // The payload id is read for logging before any check, so the payload must be present when
        // this handler runs.
        log.debug("updateCurrency received id = {}", req.getId());
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) return requestInfoUpdate;

        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, validation.currencyUpdateValidator());
        if (requestInfoUpdate != null) return requestInfoUpdate;

        // Loads the currency by the request id and replaces both codes with the request values,
        // nulls included; the change is persisted only by the update call that follows.
        final Currency currency = currencyImdg.getSingleObjectByID(req.getId());
        currency.setCountryCode(req.getCountryCode());
        currency.setCurrencyCode(req.getCurrencyCode());
        currencyImdg.update(currency);
        return null;
    }
}
