/*
 * Processes a withdrawal request from an administrator and turns it into a stored payment
 * instruction plus an SDf54 record for downstream processing. The single public method runs a
 * fixed sequence: role check, payload validation, building and inserting the payment instruction,
 * a cash balance check, SDf54 creation, grossing and asset processing, an optional gateway
 * round-trip during trading time, and finally a Kafka message to the "sdf54-process" queue. IMDG
 * maps are resolved once by name in the constructor and shared by every request. Each failure
 * returns an Error status with a resolved message instead of throwing.
 */
package ru.tordenor.clearing.service.payment;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.BankAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.sdf.SDf54;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.messages.ClearingMessage;
import ru.tordenor.clearing.notification.NotificationSender;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.SdfClearingRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.payment.PIClearingOutbondActionNewRequest;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.AssetTrio;
import ru.tordenor.clearing.service.Sdf54Creator;
import ru.tordenor.clearing.service.builder.PaymentInstructionBuilderV2;
import ru.tordenor.clearing.service.integration.GatewayRequestCreator;
import ru.tordenor.clearing.service.registry.AssetTBFProcessing;
import ru.tordenor.clearing.service.registry.DmiService;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.clearing.service.schedule.TradingTimeService;
import ru.tordenor.clearing.service.validation.ValidationStored;
import ru.tordenor.clearing.session.stage.impl.GatewayRequester;
import ru.tordenor.clearing.util.LocaleUtil;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.ObjectType;
import ru.tordenor.platform.enumeration.Priority;
import ru.tordenor.platform.enumeration.TransactionStatus;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumId;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.localization.SpringPropertiesLocalizer;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Вывод средств DS-> IBP
 */
@Service
public class PaymentInstructionOutboundService {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final UserRoleVerification rights;
    private final IMessageResolver msgs;
    private final Function<PIClearingOutbondActionNewRequest, IValidator> validation;
    private final ImdgProvider imdgProvider;
    private final ImdgId idGenerator;

    /**
     * Handles to distributed maps, fetched once in the constructor by fixed map names such as
     * "Map_PaymentInstruction"; the whole request flow reads and writes through them.
     */
    private final Imdg<PaymentInstruction> pmtImdg;
    private final Imdg<Company> cmpImdg;
    private final Imdg<BankAccount> bnkAccImdg;
    private final Imdg<Registry> rgsImdg;
    private final Imdg<TradingClearingRegistry> tcrImdg;
    private final Imdg<Currency> currImdg;
    private final Imdg<SDf54> sdf54Imdg;

    private final RegistryManager rgsMng;
    private final Sdf54Creator sdf54Creator;
    private final KafkaSender kafkaSender;
    private final AssetTBFProcessing assetsMng;
    private final DmiService dmiService;
    private final TradingTimeService time;
    private final GatewayRequester gateway;
    private final NotificationSender notification;
    private final SpringPropertiesLocalizer resolver;


    /**
     * Resolves every IMDG map and the id generator from the provider, and builds its own
     * Sdf54Creator from the provider and localizer rather than receiving one by injection.
     */
    @Autowired
    public PaymentInstructionOutboundService(UserRoleVerification rights,
                                             IMessageResolver msgs,
                                             ImdgProvider imdgProvider,
                                             Function<PIClearingOutbondActionNewRequest, IValidator> validation,
                                             RegistryManager rgsMng,
                                             KafkaSender kafkaSender,
                                             AssetTBFProcessing assetsMng,
                                             DmiService dmiService,
                                             TradingTimeService time,
                                             GatewayRequester gateway,
                                             NotificationSender notification,
                                             SpringPropertiesLocalizer resolver) {
        this.imdgProvider = imdgProvider;
        this.rights = rights;
        this.msgs = msgs;
        this.validation = validation;
        this.pmtImdg = imdgProvider.getImdg("Map_PaymentInstruction", PaymentInstruction.class);
        this.cmpImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.tcrImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        this.bnkAccImdg = imdgProvider.getImdg("Map_BankAccount", BankAccount.class);
        this.rgsImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.currImdg = imdgProvider.getImdg("Map_Currency", Currency.class);
        this.sdf54Imdg = imdgProvider.getImdg("Map_sDf54", SDf54.class);
        this.sdf54Creator = new Sdf54Creator(imdgProvider, resolver);
        this.idGenerator = imdgProvider.getImdgIdGenerator();
        this.rgsMng = rgsMng;
        this.kafkaSender = kafkaSender;
        this.assetsMng = assetsMng;
        this.dmiService = dmiService;
        this.time = time;
        this.gateway = gateway;
        this.resolver = resolver;
        // Labels the injected gateway requester as "PaymentInstructionOutboundService|PI", so its
        // output can be told apart from other users.
        this.gateway.setName(PaymentInstructionOutboundService.class.getSimpleName() + "|PI");
        this.notification = notification;
    }

    /**
     * вывод средств из Digital Securities в IBP
     * <p>
     * требуется наличие достаточного баланса денежных средств, при недостаточном балансе возвращается ошибка
     * <p>
     * созданный sdf54 отправляется на обработку в очередь sdf54-process
     */
    public RequestInfoUpdate sendOutBoundPayment(BaseRequest<PIClearingOutbondActionNewRequest> req) {

        log.info("new PIClearingOutbondActionNewRequest.id: {}", req.getId());
        // Captured once at the start, so the updated timestamp written on the balance and gateway
        // failure paths is the request start time, not the moment of failure.
        Instant now = Instant.now();
        var payload = req.getRequestPayload();

        // Only users with the Admin role may proceed; anyone else gets UserVerifyDenial before
        // validation runs or anything is stored.
        if (!rights.userHasRole(req.getUserId(), UserRole.Admin)) {
            return error(req.getId(), ClearingError.UserVerifyDenial);
        }

        // The injected function builds a validator for this payload; tillFirstError stops at the
        // first failing check and returns its message.
        IValidator validator = validation.apply(payload);

        //1. Валидация - счета, аккаунты и пр.
        Optional<EnumMessage> validationErr = validator.tillFirstError();
        if (validationErr.isPresent())
            return error(req.getId(), validationErr.get());

        // These objects are taken from the validator only after validation passed; tcr may be
        // null, which the purpose text below allows for.
        Account accCred = validator.getStored(ValidationStored.PIOutboundAccountCred);
        Account accDeb = validator.getStored(ValidationStored.PIOutboundAccountDeb);
        Company addressee = validator.getStored(ValidationStored.PIOOutboundAddressee);
        TradingClearingRegistry tcr = validator.getStored(ValidationStored.PIOutboundTcr);

        //2. резолв сендера
        Company sender = cmpImdg.getSingleObjectByID(payload.getSenderId());

        // The same amount feeds the logging, the builder, the balance check and, negated, the
        // grossing call.
        BigDecimal amount = BigDecimalUtil.safeBD(payload.getCreditLeg_amount());
        log.debug("all checks passed, accCred.id={}, accDeb.id={}, addressee.id={}, sender.id={}, amount: {}",
                accCred.getId(), accDeb.getId(), addressee.getId(), sender.getId(), amount);

        //3. подготовка транзакции pmt
        Locale locale = LocaleUtil.locale(accDeb);
        // With a trading clearing registry, the localized text includes its code; without one, a
        // generic withdrawal text is used, in the locale taken from the debit account.
        String purpose = tcr != null
                ? resolver.resolve(ClearingMessage.WithdrawalFreeFromTkr, locale, tcr.getCode())
                : resolver.resolve(ClearingMessage.WithdrawalOfFunds, locale);
        // A client-supplied purpose goes in front of the generated text. Example: "Refund" becomes
        // "Refund. " plus the generated text, while "Refund!" is kept as is because it already
        // ends in one of the four accepted marks.
        if (payload.getPaymentPurpose() != null) {
            String reqPmtPrpse = payload.getPaymentPurpose();
            if (!reqPmtPrpse.endsWith(".") && !reqPmtPrpse.endsWith("!") && !reqPmtPrpse.endsWith("?") && !reqPmtPrpse.endsWith(";"))
                reqPmtPrpse += ".";
            purpose = reqPmtPrpse + " " + purpose;
        }

        // Sender and addressee are both set to the addressee id, the registry is a new empty
        // Registry, no session is attached, and the currency comes from the credit account.
        PaymentInstruction pmt = PaymentInstructionBuilderV2.builder(imdgProvider)
                .registry(new Registry()).sender(addressee.getId())
                .addressee(addressee.getId())
                .debitLegAccount(accDeb)
                .creditLegAccount(accCred)
                .amount(amount)
                .sessionId(null)
                .purpose(purpose)
                .currency(accCred.getCurrency())
                .build();

        // доп информация об адресате
        BankAccount bnkAcc = bnkAccImdg.getFirstObjectBySQL("accountId = %d".formatted(accDeb.getId()));
        if (bnkAcc != null) {
            pmt.setAddresseeBankName(bnkAcc.getBankName());
            pmt.setDebit_csAccount(bnkAcc.getCorrespondentAccount());
        }

        // An empty credit account currency falls back to the RUB key; this same code is later
        // passed to the grossing call.
        String curr = TextUtil.isEmpty(accCred.getCurrency()) ? CurrencyCode.RUB.getKey() : accCred.getCurrency();
        Currency currency = currImdg.getFirstObjectBySQL("currencyCode = '%s'".formatted(curr));

        // Both legs get the same currency security id; if no currency row matches, neither leg id
        // is set.
        if (currency != null) {
            pmt.setCreditLeg_securityId(currency.getId());
            pmt.setDebitLeg_securityId(currency.getId());
        }
        // The instruction is inserted with status stld before the balance check, so a record
        // exists even when the request is later rejected.
        pmt.setTransactionStatus(TransactionStatus.stld.getKey());
        pmtImdg.insert(pmt);
        log.debug("new PaymentInstruction.id: {}", pmt.getId());

        //4. нужно проверить наличие денежных средств на клиринговом счёте
        Optional<AssetTrio> assets = assetsMng.searchMoneyByAccAndCompany(addressee.getId(), accCred.getId());

        // A missing trio or a balance below the amount rejects the request; the stored instruction
        // is kept but its status changes to cher.
        if (assets.isEmpty() || assetsMng.insufficientBalance(assets.get().a__f(), amount)) {
            pmt.setTransactionStatus(TransactionStatus.cher.getKey());
            pmt.setUpdated(now);
            pmtImdg.update(pmt);
            log.debug("insufficient balance, pmt.id: {}, am*f.balance={}", pmt.getId(), assets.map(AssetTrio::a__f).map(Registry::getBalance).orElse(null));
            return error(req.getId(), ClearingError.BalanceInsufficient);
        }
        log.debug("assets found and balance is ok. am*b.id={}, am*t.id={}, am*f.id={}",
                assets.get().a__b().getId(), assets.get().a__t().getId(), assets.get().a__f().getId());

        //5. сохраняем sdf54
        SDf54 sDf54 = sdf54Creator.create(pmt);
        sDf54.setId(idGenerator.nextId());
        sDf54.setGenerationId(pmt.getId());
        sdf54Imdg.insert(sDf54);
        log.debug("new sdf54.id: {}", sDf54.getId());

        //6. grossing
        dmiService.setProcComment(
                tcr.getId(),
                curr,
                BigDecimalUtil.safeBD(amount).negate(),
                sDf54.getDocnm_ref()
        );

        // Runs asset processing over the b, t and f registries of the trio with a zero amount.
        assetsMng.process(assets.get().a__b(), assets.get().a__t(), assets.get().a__f(), BigDecimal.ZERO);

        //7. отправка на Гейт
        if (time.isTradingTime()) {
            // The request is passed as a supplier so the requester builds it from the stored
            // instruction, the a__b trading code and the registry code when it sends.
            Supplier<AssetOperationRequest> builder = () -> GatewayRequestCreator.from(pmt, assets.get().a__b().getTradingCode(), tcr.getCode());
            Optional<Boolean> gatewayOk = gateway.gatewayRequestAndWait(builder);

            // An empty result and an explicit false both count as failure. A HIGH priority gateway
            // notification is sent and the instruction is marked fail; the SDf54, grossing and
            // asset processing already done are not undone in this method.
            if (gatewayOk.isEmpty() || gatewayOk.get().equals(Boolean.FALSE)) {
                String gtwErrMsg = msgs.resolve(GatewayRequester.mapError(gatewayOk));
                log.error("sdf54.id={} pmt.id={} {}", sDf54.getId(), pmt.getId(), gtwErrMsg);
                notification.sendNotification(ObjectType.gateway, gtwErrMsg, Priority.HIGH);
                pmt.setTransactionStatus(TransactionStatus.fail.getKey());
                pmt.setUpdated(now);
                pmtImdg.update(pmt);
                return error(req.getId(), ClearingError.GeneralError);
            }
        }

        //8. отправка sdf54 на обработку
        SdfClearingRequest exp = new SdfClearingRequest();
        // The group id is the payment instruction id copied into the SDf54, which ties the queued
        // message to the records stored above.
        exp.setGroupId(sDf54.getGenerationId());
        kafkaSender.sendRequestToQueue("sdf54-process", exp);

        return success(req.getId());
    }


    /**
     * Builds an Error update whose text is the resolved message for the request id.
     */
    private RequestInfoUpdate error(Long id, EnumMessage err) {
        return new RequestInfoUpdate(id, Status.Error, msgs.resolve(err));
    }

    /**
     * Wraps a subject and its arguments into an EnumMessage before resolving, for errors that need
     * parameters.
     */
    private RequestInfoUpdate error(Long id, IEnumId sbj, Object... args) {
        EnumMessage error = new EnumMessage(sbj, args);
        return new RequestInfoUpdate(id, Status.Error, msgs.resolve(error));
    }

    /**
     * A success update carries no message text.
     */
    private RequestInfoUpdate success(Long id) {
        return new RequestInfoUpdate(id, Status.Success, null);
    }
}
