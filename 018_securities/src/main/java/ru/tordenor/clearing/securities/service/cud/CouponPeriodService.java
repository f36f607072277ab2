/*
 * Consumes coupon-period create and update requests from the messaging queue and applies them to
 * the coupon-period map in the in-memory data grid. Each public handler checks the caller's role
 * and delegates to a synchronized worker that validates the payload and writes the grid. The
 * handler turns a ValidationException into an error response, and success yields null.
 * afterPropertiesSet wires the two destinations to these handlers before consumption is started.
 */
package ru.tordenor.clearing.securities.service.cud;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.instrument.issue.CouponPeriod;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CouponPeriodNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CouponPeriodUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.securities.validation.ValidationProvider;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.error.ValidationException;

@Service
public class CouponPeriodService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Grid map named Map_CouponPeriod holding CouponPeriod objects; both inserts and updates are
     * written here.
     */
    private final Imdg<CouponPeriod> couponPeriodImdg;
    private final ImdgProvider imdgProvider;
    /**
     * Grid-wide id source; each new coupon period takes its next value as its id.
     */
    private final ImdgId idGenerator;

    private final ValidationProvider validation;
    private final ValidationHelper validationHelper;
    private final UserRoleVerification userRoleVerification;
    private final RequestHelper requestHelper;

    @Autowired
    public CouponPeriodService(Consumer<String, Object> kafkaQueue,
                               Producer<String, Object> kafkaProducer,
                               ImdgProvider imdgProvider,
                               ValidationProvider validation,
                               UserRoleVerification userRoleVerification,
                               ValidationHelper validationHelper,
                               RequestHelper requestHelper) {
        super(kafkaQueue, kafkaProducer);
        this.validation = validation;
        this.couponPeriodImdg = imdgProvider.getImdg("Map_CouponPeriod", CouponPeriod.class);
        this.imdgProvider = imdgProvider;
        this.idGenerator = imdgProvider.getImdgIdGenerator();
        this.userRoleVerification = userRoleVerification;
        this.validationHelper = validationHelper;
        this.requestHelper = requestHelper;
    }

    /**
     * Puts each request type with its destination into the inherited callbacks map, then blocks
     * until the grid is available, and only then calls init, so handlers and grid are in place
     * before init runs.
     */
    public void afterPropertiesSet() {

        callback(CouponPeriodNewRequest.class)
                .setFunction(this::newCouponPeriod).forDestination("coupon_period-new",callbacks::put);

        callback(CouponPeriodUpdateRequest.class)
                .setFunction(this::updateCouponPeriod).forDestination("coupon_period-update",callbacks::put);

        imdgProvider.waitAvailable();
        init();
    }

    //Coupon Period
    public RequestInfoUpdate newCouponPeriod(BaseRequest<CouponPeriodNewRequest> userRequest) {
        log.debug("CouponPeriodNewRequest received id = {}", userRequest.getId());
        try {
            userRoleVerification.validateRoleAndThrow(userRequest);
            CouponPeriod couponPeriod = newCouponPeriod0(userRequest.getRequestPayload());
            log.debug("successfully processed, request id {}, new object id {}", userRequest.getId(), couponPeriod.getId());
        } catch (ValidationException e) {
            return requestHelper.makeErrorResponse(userRequest, e.getEnumMsg());
        }
        return null;
    }

    /**
     * Synchronized on this service so id allocation and insert cannot interleave with a concurrent
     * update. Validation stops at the first failed rule and throws, so nothing is written for an
     * invalid request.
     */
    public synchronized CouponPeriod newCouponPeriod0(CouponPeriodNewRequest req) throws ValidationException {
        // Проверка на обязательные поля, даты, словари
        validationHelper.validateTillFirstErrorAndThrow(req, validation.couponPeriodNewValidator());

        //Создание купонного периода в базе данных
        CouponPeriod couponPeriod = new CouponPeriod();
        couponPeriod.setId(idGenerator.nextId());
        couponPeriod.setSecurityId(req.getSecurityId());
        couponPeriod.setCouponRate(req.getCouponRate());
        couponPeriod.setNumber(req.getNumber());
        couponPeriod.setPeriodEndDate(req.getPeriodEndDate());
        couponPeriod.setPeriodStartDate(req.getPeriodStartDate());

        couponPeriodImdg.insert(couponPeriod);
        return couponPeriod;
    }

    public RequestInfoUpdate updateCouponPeriod(BaseRequest<CouponPeriodUpdateRequest> userRequest) {
        log.debug("CouponPeriodUpdateRequest received id = {}", userRequest.getId());
        try {
            userRoleVerification.validateRoleAndThrow(userRequest);
            CouponPeriod couponPeriod=updateCouponPeriod0(userRequest.getRequestPayload());
            log.debug("successfully processed, request id {}, new object id {}", userRequest.getId(), couponPeriod.getId());
        } catch (ValidationException e) {
            return requestHelper.makeErrorResponse(userRequest, e.getEnumMsg());
        }
        return null;
    }

    /**
     * Partial update: loads the stored period by the request id and overwrites only the fields the
     * request supplies, so a null field keeps its stored value. For example, a request with only
     * couponRate set changes the rate and leaves number and dates as they were.
     */
    public synchronized CouponPeriod updateCouponPeriod0(CouponPeriodUpdateRequest req) throws ValidationException {
        // Проверка на обязательные поля, даты, словари
        validationHelper.validateTillFirstErrorAndThrow(req, validation.couponPeriodUpdateValidator());

        CouponPeriod couponPeriod = couponPeriodImdg.getSingleObjectByID(req.getId());

        if (req.getCouponRate() != null) {
            couponPeriod.setCouponRate(req.getCouponRate());
        }
        if (req.getNumber() != null) {
            // A changed number is still applied but logged as a warning with its old and new
            // value; an equal number is set silently.
            if (!req.getNumber().equals(couponPeriod.getNumber())) {
                log.warn("For couponPeriod[{}].number={} change to {}", couponPeriod.getId(), couponPeriod.getNumber(), req.getNumber());
            }
            couponPeriod.setNumber(req.getNumber());
        }
        if (req.getPeriodEndDate() != null) {
            couponPeriod.setPeriodEndDate(req.getPeriodEndDate());
        }
        if (req.getPeriodStartDate() != null) {
            couponPeriod.setPeriodStartDate(req.getPeriodStartDate());
        }

        // The loaded object is modified in place, and the change reaches the grid only through
        // this update call.
        couponPeriodImdg.update(couponPeriod);
        return couponPeriod;
    }
}
