/*
 * Applies one validated statement request for an SDf55. A validator is built from the payload and
 * its first error, if any, is logged and ends the call with nothing changed. On success, the
 * objects the validator stored are read back. The linked PaymentInstruction is marked ok and
 * saved. The contract is then set through DmiService, and the three stored assets are passed to
 * AssetTBFProcessing. Because execute is synchronized, calls on this bean run one at a time.
 */
package ru.tordenor.clearing.service.executors;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.sdf.SDf54;
import ru.zennonia.classes.statics.data.sdf.SDf55;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.service.AssetTrio;
import ru.tordenor.clearing.service.registry.AssetTBFProcessing;
import ru.tordenor.clearing.service.registry.DmiService;
import ru.tordenor.clearing.service.validation.ValidationStored;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.TransactionStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Обрабатывает СДФ55.
 */
@Service
public class Sdf55Executor {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final Imdg<SDf54> sDf54Imdg;

    private final Imdg<SDf55> sDf55Imdg;

    private final Imdg<PaymentInstruction> pmtImdg;

    /**
     * Builds a fresh validator for each request; the qualifier selects the bean registered as
     * sdf55ExecutorValidation.
     */
    private final Function<StatementRequest, IValidator> validation;

    private final IMessageResolver msgRslv;

    private final DmiService dmiService;

    private final AssetTBFProcessing assets;

    public Sdf55Executor(
            ImdgProvider imdgProvider,
            @Qualifier("sdf55ExecutorValidation") Function<StatementRequest, IValidator> validation,
            IMessageResolver msgRslv,
            DmiService dmiService, AssetTBFProcessing assets) {
        // Each cache is fetched once from the provider, by map name and entity class, and kept for
        // the bean's lifetime.
        this.sDf54Imdg = imdgProvider.getImdg("Map_sDf54", SDf54.class);
        this.sDf55Imdg = imdgProvider.getImdg("Map_sDf55", SDf55.class);
        this.pmtImdg = imdgProvider.getImdg("Map_PaymentInstruction", PaymentInstruction.class);
        this.validation = validation;
        this.msgRslv = msgRslv;
        this.dmiService = dmiService;
        this.assets = assets;
    }

    public synchronized void execute(BaseRequest<StatementRequest> systemRequest) {
        final StatementRequest payload = systemRequest.getRequestPayload();
        log.debug("executing {}.generationId={}", payload.getTable(), payload.getGroupId());

        // валидация
        final var validator = validation.apply(payload);
        // tillFirstError stops at the first failing check, so only that one message is logged, and
        // the request is dropped without touching any store.
        Optional<EnumMessage> err = validator.tillFirstError();
        if (err.isPresent()) {
            log.error(msgRslv.resolve(err.get()));
            return;
        }

        // получаем по значимому id
        final var sdf55 = (SDf55) validator.getStored(ValidationStored.Sdf55ByGroupId);

        // получаем из валидатора по значимому id
        final var sdf54 = (SDf54) validator.getStored(ValidationStored.Sdf55Sdf54ByDocnmRef);
        // These casts assume the validator stored objects of exactly these types under these keys;
        // a different type would raise ClassCastException here, before any store is changed.
        final var pmt = (PaymentInstruction) validator.getStored(ValidationStored.Sdf55PaymentInstruction);
        final var tcr = (TradingClearingRegistry) validator.getStored(ValidationStored.Sdf55Tcr);
        final var assetTrio = (AssetTrio) validator.getStored(ValidationStored.Sdf55Assets);

        log.debug("sdf55.id={}, found sdf54.id={}, PaymentInstruction.id={}", sdf55.getId(), sdf54.getId(), pmt.getId());

        // The payment instruction is saved before the contract and asset steps, so if either of
        // those throws, the status change to ok is already stored.
        pmt.setTransactionStatus(TransactionStatus.ok.getKey());
        pmt.setUpdated(Instant.now());
        pmtImdg.update(pmt);

        // An empty pay_val falls back to the RUB key, so a blank value gives RUB while a value
        // such as USD is passed through unchanged.
        final var curr = TextUtil.isEmpty(sdf55.getPay_val()) ? CurrencyCode.RUB.getKey() : sdf55.getPay_val();
        dmiService.setContract(tcr.getId(), curr, sdf54.getDocnm_ref(), sdf55.getDocnmprev());

        // The three assets come from the validator's stored AssetTrio, passed in a__b, a__t, a__f
        // order, with zero as the fourth argument.
        assets.process(assetTrio.a__b(), assetTrio.a__t(), assetTrio.a__f(), BigDecimal.ZERO);
    }
}
