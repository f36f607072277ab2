/*
 * Runs registry operations for clearing against in-memory grid maps. It creates registries and
 * links them to a TradingClearingRegistry, returns and identifies deposit funds, changes status
 * and refund dates, splits deposits and resets balances. Most request methods follow one pattern:
 * an optional Admin role check, then a validator built from the payload whose first error becomes
 * an error RequestInfoUpdate, then records the validator already loaded (read with getStored) are
 * changed and written back with update or insert. After their members change, money-asset trios
 * (a__b, a__t, a__f) are recalculated through AssetTBFProcessing.process, and during trading time
 * an asset-operation request is put on a Kafka queue. Only splitDeposit wraps its writes in an
 * explicit grid transaction; the other methods write one record at a time.
 */
package ru.tordenor.clearing.service;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.notification.NotificationSender;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationListRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.CreateRegistryRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.IdentificationFundsRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryChangeRefundDateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryChangeStatusExtractRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryReturnDepositRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistrySplitDepositActionRequest;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.builder.PaymentInstructionBuilderV2;
import ru.tordenor.clearing.service.integration.GatewayRequestCreator;
import ru.tordenor.clearing.service.registry.AssetTBFProcessing;
import ru.tordenor.clearing.service.registry.DmiService;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.clearing.service.schedule.TradingTimeService;
import ru.tordenor.clearing.service.validation.ValidationStored;
import ru.tordenor.clearing.session.stage.impl.GatewayRequester;
import ru.tordenor.clearing.session.stage.util.RegistryUtil;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.InOutDirection;
import ru.tordenor.platform.enumeration.RegistryCapacity;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.enumeration.TradingClearingRegistryType;
import ru.tordenor.platform.enumeration.TransactionStatus;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.ImdgTransaction;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.imdg.validation.Stored;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Spring singleton service. Building it has side effects on shared beans: the constructor names
 * the GatewayRequester and sets the role that UserRoleVerification checks. Every grid map is
 * resolved once, here, rather than on each call.
 */
@Service
public class RegistryService {

    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Kept after construction because splitDeposit opens a transaction from it and
     * identificationFunds hands it to PaymentInstructionBuilderV2.
     */
    private final ImdgProvider imdgProvider;
    private final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;
    private final Imdg<TradingClearingRegistryList> tcrListImdg;
    /**
     * Main registry map; every method that writes registries outside a transaction writes through
     * it.
     */
    private final Imdg<Registry> registryImdg;
    private final Imdg<Account> accImdg;
    private final Imdg<Currency> currImdg;
    private final Imdg<Company> cmpImdg;
    private final Imdg<PaymentInstruction> pmtImdg;
    /**
     * Each validator field is a factory that builds a fresh IValidator for one payload. Besides
     * reporting errors, the validator holds the records it looked up, which callers then read back
     * with getStored and ValidationStored or Stored keys.
     */
    private final Function<RegistryReturnDepositRequest, IValidator> returnDepositVal;
    private final Function<RegistryChangeRefundDateRequest, IValidator> refundDateVal;
    private final Function<RegistryChangeStatusExtractRequest, IValidator> statusExtractVal;
    private final Function<IdentificationFundsRequest, IValidator> identificationFundsVal;
    private final Function<RegistrySplitDepositActionRequest, IValidator> splitDepositActionVal;
    private final GatewayRequester gateway;
    /**
     * Decides whether changeStatusExtract and identificationFunds also send an asset-operation
     * request; outside trading time they only update the grid.
     */
    private final TradingTimeService trdTime;
    private final NotificationSender notification;
    private final KafkaSender kafkaSender;
    private final DmiService diService;
    private final IMessageResolver msgResolver;
    private final RequestHelper reqHelp;
    private final UserRoleVerification rights;
    /**
     * Builds and recalculates asset trios. In updateRegistryIfNeeded a local variable named assets
     * hides this field, which is why that method calls this.assets explicitly.
     */
    private final AssetTBFProcessing assets;

    public RegistryService(ImdgProvider imdgProvider,
                           @Qualifier("returnDepositValidator")
                           Function<RegistryReturnDepositRequest, IValidator> returnDepositVal,
                           @Qualifier("refundDateValidator")
                           Function<RegistryChangeRefundDateRequest, IValidator> refundDateVal,
                           @Qualifier("identificationFundsValidator")
                           Function<IdentificationFundsRequest, IValidator> identificationFundsVal,
                           @Qualifier("splitDepositValidator")
                           Function<RegistrySplitDepositActionRequest, IValidator> splitDepositActionVal,
                           @Qualifier("statusExtractValidator")
                           Function<RegistryChangeStatusExtractRequest, IValidator> statusExtractVal,
                           GatewayRequester gateway,
                           TradingTimeService tradingTimeService,
                           NotificationSender notification,
                           KafkaSender kafkaSender,
                           DmiService diService,
                           IMessageResolver msgResolver,
                           RequestHelper reqHelp,
                           UserRoleVerification rights,
                           AssetTBFProcessing assets
    ) {
        this.imdgProvider = imdgProvider;
        // The map names must match the grid configuration; splitDeposit opens "Map_Registry" again
        // by the same name inside its transaction.
        this.tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        this.tcrListImdg = imdgProvider.getImdg("Map_TradingClearingRegistryList", TradingClearingRegistryList.class);
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.pmtImdg = imdgProvider.getImdg("Map_PaymentInstruction", PaymentInstruction.class);
        this.accImdg = imdgProvider.getImdg("Map_Account", Account.class);
        this.currImdg = imdgProvider.getImdg("Map_Currency", Currency.class);
        this.cmpImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.returnDepositVal = returnDepositVal;
        this.refundDateVal = refundDateVal;
        this.identificationFundsVal = identificationFundsVal;
        this.splitDepositActionVal = splitDepositActionVal;
        this.statusExtractVal = statusExtractVal;
        this.gateway = gateway;
        this.trdTime = tradingTimeService;
        this.notification = notification;
        this.kafkaSender = kafkaSender;
        this.diService = diService;
        this.assets = assets;

        // Renames the injected GatewayRequester; if that bean is shared, the name applies
        // everywhere it is used.
        this.gateway.setName("RgsService|DM*V");
        this.msgResolver = msgResolver;
        this.reqHelp = reqHelp;
        this.rights = rights;
        // Sets the role on the shared UserRoleVerification. changeStatusExtract and
        // identificationFunds also pass Admin explicitly, while splitDeposit calls
        // validateRoleAndGetResult, which takes no role argument here.
        this.rights.setRoleForVerification(UserRole.Admin);
    }

    /**
     * Creates one registry with zero balance for a company, but only when some
     * TradingClearingRegistry has that companyId; otherwise nothing is written. Designation,
     * instrument type, capacity and unit come from the TradingClearingRegistry type through
     * createRegistryInfoByType.
     */
    public void createRegistry(CreateRegistryRequest createRegistryRequest) {

        Long companyId = createRegistryRequest.getCompanyId();


        log.trace("Try to find tradingClearingRegistry by companyId: {}", createRegistryRequest.getCompanyId());
        // The predicate is built by string formatting, so a null companyId becomes the text
        // "companyId=null".
        String byCompanySqlPredicate = String.format("companyId=%s", companyId);
        // If several TradingClearingRegistry entries match the company, only the first one
        // returned is used.
        TradingClearingRegistry tcrByCompanyId = tradingClearingRegistryImdg.getFirstObjectBySQL(byCompanySqlPredicate);

        if (tcrByCompanyId != null) {
            log.trace("Found tradingClearingRegistry with id: {}", tcrByCompanyId.getId());
            Registry registry = new Registry();
            String tradingClearingRegistryType = tcrByCompanyId.getTradingClearingRegistryType();
            RegistryTradingParams registryInfo = createRegistryInfoByType(tradingClearingRegistryType);
            registry.setCompanyId(companyId);
            registry.setTradingClearingRegistryId(tcrByCompanyId.getId());
            registry.setTradingClearingRegistry(tcrByCompanyId.getCode());
            // Instrument type picks the account. For example, type Owner_A maps to M and takes the
            // money account, while Trustee_C maps to S and takes the depo account.
            registry.setAccountId(registryInfo.registryInstrumentType() == RegistryInstrumentType.M
                    ? tcrByCompanyId.getMoneyAccountId() : tcrByCompanyId.getDepoAccountId());
            registry.setRegistryDesignation(registryInfo.registryDesignation().getKey());
            registry.setRegistryInstrumentType(registryInfo.registryInstrumentType().getKey());
            registry.setRegistryCapacity(registryInfo.registryCapacity().getKey());
            registry.setRegistryUnit(registryInfo.registryUnit().getKey());
            registry.setBalance(BigDecimal.ZERO);
            // The code comes from RegistryUtil.clearingCode applied to the populated registry, so
            // it is set after every other field.
            registry.setRegistryCode(RegistryUtil.clearingCode(registry));
            registryImdg.insert(registry);
        }
    }

    /**
     * @param requestPayload event на создание/обновление регистра
     */
    public void updateRegistryIfNeeded(CreateRegistryRequest requestPayload) {
        // The TradingClearingRegistry is loaded first but checked for null only after the list and
        // currency are resolved, so a missing list or currency is logged and returned on even when
        // the registry itself is also missing.
        var tcr = tradingClearingRegistryImdg.getSingleObjectByID(requestPayload.getTradingClearingRegistryId());

        // A local holder class, because the forEach lambda below can only read effectively final
        // locals; ref itself never changes, only its fields are filled in.
        class Refs {
            TradingClearingRegistryList tcrList = null;
            Currency currency = null;
        }

        var ref = new Refs();

        // tcrListId is optional. When it is absent, list and currency stay null, and later steps
        // fall back to the TradingClearingRegistry money account and the RUB currency.
        if (requestPayload.getTcrListId() != null) {
            ref.tcrList = tcrListImdg.getSingleObjectByID(requestPayload.getTcrListId());
            if (ref.tcrList == null) {
                log.error("TradingClearingRegistryList with id: {} not found", requestPayload.getTcrListId());
                return;
            }
            // The currency is matched by the code stored on the list, not by id.
            ref.currency = currImdg.getFirstObjectByFieldValues(Map.of("currencyCode", ref.tcrList.getCurrency()));
            if (ref.currency == null) {
                log.error("currency with currencyCode: {} not found", ref.tcrList.getCurrency());
                return;
            }
        }

        if (tcr == null) {
            log.error("TradingClearingRegistry with id: {} not found", requestPayload.getTradingClearingRegistryId());
            return;
        }
        log.debug("TCR new event, TCR#id={}", tcr.getId());

        // The condition selects this company's registries that are not yet linked to any
        // TradingClearingRegistry and sit on its money or depo account; it is empty when both
        // account ids are null.
        var registriesCondition = registsryPredicate(tcr.getCompanyId(), tcr.getMoneyAccountId(), tcr.getDepoAccountId(), ref.tcrList);

        if (registriesCondition.isEmpty()) {
            log.debug("TCR#id={} couldn't construct registry search condition", tcr.getId());
            return;
        }
        log.debug("TCR#id registries condition {}", registriesCondition.get());
        Collection<Registry> registries = registryImdg.getCollectionObjectsByPredicate(registriesCondition.get());
        log.debug("TCR#id={} registries for update found: {}", tcr.getId(), registries.size());
        // Each matched registry is linked to the TradingClearingRegistry. Its capacity is
        // overwritten with the TradingClearingRegistry type key as stored.
        registries.forEach(rgs -> {
            rgs.setTradingClearingRegistryId(tcr.getId()); // tcr id
            rgs.setTradingClearingRegistry(tcr.getCode()); // tcr code
            rgs.setRegistryCapacity(tcr.getTradingClearingRegistryType()); // RegistryCapacity A-Z
            // Security fields are rewritten only when a list was supplied; otherwise the existing
            // security stays.
            if (ref.tcrList != null) {
                rgs.setSecurityId(ref.currency.getId()); // currency id
                rgs.setSecuritySymbol(ref.currency.getCurrencyCode()); // currency code
            }
            rgs.setUpdated(Instant.now());
            registryImdg.update(rgs);
            log.trace("TCR#id={} registry#id={} updated", tcr.getId(), rgs.getId());
        });
        // создаём AM* только если нет M*-регистров
        if (registries.stream().anyMatch(r -> RegistryInstrumentType.M.equalsByKey(r.getRegistryInstrumentType()))) {
            log.info("assets size {} updated by TCR#id={}, will not create new assets", registries.size(), tcr.getId());
            return;
        }
        // Without a money account there is nothing to attach new money assets to, so the method
        // ends after the relinking above.
        if (tcr.getMoneyAccountId() == null) {
            log.info("assets size {} updated by TCR#id={}, TCR#moneyAccountId 'null'. will not create AM**", registries.size(), tcr.getId());
            return;
        }
        log.info("assets size {} updated by TCR#id={}, TCR#moneyAccountId {}. creating new AM**...", registries.size(), tcr.getId(), tcr.getMoneyAccountId());
        // The account comes from the list when one was given, else from the
        // TradingClearingRegistry money account.
        Long searchAccId = ref.tcrList == null ? tcr.getMoneyAccountId() : ref.tcrList.getAccountId();

        var acc = accImdg.getSingleObjectByID(searchAccId);
        // Without a list, the RUB currency is looked up by its code; with a list, the currency
        // resolved earlier is reused.
        var currency = ref.tcrList == null ? currImdg.getFirstObjectBySQL("currencyCode = '%s'".formatted(CurrencyCode.RUB.getKey())) : ref.currency;
        var cmp = cmpImdg.getSingleObjectByID(tcr.getCompanyId());

        // All three lookups run before any check, and the first missing one ends the method
        // without inserting anything.
        if (acc == null) {
            log.warn("TCR#id={} account {} not found", tcr.getId(), searchAccId);
            return;
        }
        if (currency == null) {
            log.warn("TCR#id={} currency {} not found", tcr.getId(), CurrencyCode.RUB.getKey());
            return;
        }
        if (cmp == null) {
            log.warn("TCR#id={} company {} not found", tcr.getId(), tcr.getCompanyId());
            return;
        }
        log.debug("TCR#id={} account#id={} company#id={}, creating assets", tcr.getId(), acc.getId(), cmp.getId());

        // The new trio gets the currency, the TradingClearingRegistry type, id and code, and the
        // company.
        var assets = this.assets.createMAssets(acc,
                currency.getCurrencyCode(),
                currency.getId(),
                tcr.getTradingClearingRegistryType(),
                tcr.getId(),
                tcr.getCode(),
                cmp
        );

        // All three new assets are inserted with status PROC; they are not recalculated here.
        Stream.of(assets.a__t(), assets.a__b(), assets.a__f()).forEach(a -> {
            a.setRegistryStatus(RegistryStatus.PROC.getKey());
            registryImdg.insert(a);
        });

        // The ids are logged after insert, so the grid has had its chance to assign them.
        log.debug("TCR#id={} created {}#id={} {}#id={} {}#id={}"
                , tcr.getId()
                , assets.a__f().getRegistryCode(), assets.a__f().getId()
                , assets.a__t().getRegistryCode(), assets.a__t().getId()
                , assets.a__b().getRegistryCode(), assets.a__b().getId()
        );
    }

    /**
     * Books returned deposit funds onto a D-designation registry. If the validator found an
     * existing one, the amount is added to it; otherwise one is cloned from the amT registry.
     * There is no role check, only validation.
     */
    public RequestInfoUpdate returnDeposit(BaseRequest<RegistryReturnDepositRequest> req) {
        var requestPayload = req.getRequestPayload();
        IValidator validator = returnDepositVal.apply(requestPayload);
        Optional<EnumMessage> err = validator.tillFirstError();
        if (err.isPresent()) {
            log.info("RegistryReturnDepositRequest.id={} validation error: {}", requestPayload.getId(), msgResolver.resolve(err.get()));
            // The error text is resolved once for the log and again for the response.
            return new RequestInfoUpdate(req.getId(), Status.Error, msgResolver.resolve(err.get()));
        }
        // amT is the registry the validator stored for return-deposit; if it stored none, the
        // registry found by request id is used in its place.
        Registry amT = validator.getStored(ValidationStored.ReturnDepositOm_t);
        if (amT == null) { // берём регистр, найденный по id
            amT = validator.getStored(Stored.PresentById);
        }

        // A non-null value here means a matching D registry already exists, so only its balance
        // changes and no new code is generated.
        Registry dmRegistry = validator.getStored(ValidationStored.ReturnDepositDm__);
        if (dmRegistry != null) {
            // Session fields are cleared so the registry is no longer tied to a session.
            dmRegistry.setSessionId(null);
            dmRegistry.setSessionType(null);
            // Adds the request amount to the current balance. For example, balance 100 with
            // request 25 gives 125.
            dmRegistry.setBalance(BigDecimalUtil.safeBD(dmRegistry.getBalance()).add(requestPayload.getBalance()));
            dmRegistry.setUpdated(Instant.now());

            registryImdg.update(dmRegistry);
            log.debug("updated {}.id={} by RegistryReturnDepositRequest.id={}", dmRegistry.getRegistryCode(), dmRegistry.getId(), req.getId());
        } else {
            // слепок записи amT
            dmRegistry = amT.clone();
            // designation D
            dmRegistry.setRegistryDesignation(RegistryDesignation.D.getKey());

            // обнуляем все потоки и остатки
            RegistryManager.zeroState(dmRegistry);
            // settlementDate - текущая дата
            dmRegistry.setSettlementDate(LocalDate.now());
            // обнуляем расчетную дату в слепке D
            dmRegistry.setValueDate(null);
            // обнуляем дату постановки на погашение
            dmRegistry.setRefundDate(null);
            // меняем unit: при designation T у amT -> X, иначе -> T
            if (RegistryDesignation.T.equalsByKey(amT.getRegistryDesignation())) {
                // Example: amT with designation T gives a D registry with unit X; amT with any
                // other designation gives unit T.
                dmRegistry.setRegistryUnit(RegistryUnit.X.getKey());
            } else {
                dmRegistry.setRegistryUnit(RegistryUnit.T.getKey());
            }

            // пересоздаем код по правилам
            dmRegistry.setRegistryCode(RegistryUtil.clearingCode(dmRegistry));

            // zeroState has already cleared the balances, so the new D registry starts at the
            // request amount; a request of 25 gives 25.
            dmRegistry.setBalance(BigDecimalUtil.safeBD(dmRegistry.getBalance()).add(requestPayload.getBalance()));
            dmRegistry.setSessionId(null);
            dmRegistry.setSessionType(null);

            // Inserted rather than updated, because the clone is a new registry with its own code.
            registryImdg.insert(dmRegistry);
            log.debug("created {}.id={} by RegistryReturnDepositRequest.id={}", dmRegistry.getRegistryCode(), dmRegistry.getId(), req.getId());
        }

        // Success carries no message; only the validation path returns text.
        return new RequestInfoUpdate(req.getId(), Status.Success, null);
    }

    /**
     * Sets the registry status from the request, optionally tells the trading gateway, then
     * recalculates the money trio for the registry's company and account. The Admin check runs
     * before validation, so a denied user gets UserVerifyDenial whatever the payload holds.
     */
    public RequestInfoUpdate changeStatusExtract(BaseRequest<RegistryChangeStatusExtractRequest> req) {
        if (!rights.userHasRole(req.getUserId(), UserRole.Admin)) {
            return reqHelp.error(req.getId(), ClearingError.UserVerifyDenial);
        }
        final RegistryChangeStatusExtractRequest payload = req.getRequestPayload();
        IValidator validator = statusExtractVal.apply(payload);
        Optional<EnumMessage> err = validator.tillFirstError();
        if (err.isPresent()) {
            log.error("RegistryChangeStatusExtractRequest.id={} validation error: {}", req.getId(), msgResolver.resolve(err.get()));
            return reqHelp.error(req.getId(), err.get());
        }
        final Registry rgs = validator.getStored(Stored.PresentById);

        // Outside trading time the gateway is skipped entirely, but the status change below still
        // happens.
        if (trdTime.isTradingTime()) {
            // отправляем позиции на торговый шлюз
            Long gtwReqId = kafkaSender.sendRequestToQueue("asset-operation", gtwReq(rgs));
            log.debug("send request to {} id={}", "asset-operation", gtwReqId);
        } else {
            log.debug("RegistryChangeStatusExtractRequest rgs.id={} not sending gateway request", rgs.getId());
        }

        // Whatever status the request carries is written without a further check here; the
        // validator above is what guards it.
        rgs.setRegistryStatus(payload.getRegistryStatus());
        log.debug("changing registry.id={} status to {}", rgs.getId(), payload.getRegistryStatus());

        // The status write happens before the trio recalculation, so process works on stored data
        // that already has the new status.
        registryImdg.update(rgs);

        // пересчитываем денежные ассеты по счёту и компании
        assets.searchMoneyByAccAndCompany(rgs.getCompanyId(), rgs.getAccountId())
              .ifPresentOrElse(
                astTrio -> assets.process(astTrio.a__b(),
                        astTrio.a__t(),
                        astTrio.a__f(),
                        BigDecimal.ZERO),
                () -> log.error("RegistryChangeStatusExtractRequest rgs.id={} assets not found", rgs.getId())
        );

        return reqHelp.success(req.getId());
    }

    /**
     * Wraps one inbound asset operation built from the registry into a list request.
     */
    private AssetOperationListRequest gtwReq(final Registry rgs) {
        AssetOperationRequest item = GatewayRequestCreator.from(rgs, InOutDirection.in);
        AssetOperationListRequest gtwReq = new AssetOperationListRequest();
        gtwReq.setAssetOperationRequests(Collections.singletonList(item));
        return gtwReq;
    }

    /**
     * Moves the request amount from the DM registry (dmau) to the a__t asset. It creates a DMI
     * registry and a payment instruction, recalculates the trio, and during trading time notifies
     * the gateway. Admin only.
     */
    public RequestInfoUpdate identificationFunds(BaseRequest<IdentificationFundsRequest> req) {
        if (!rights.userHasRole(req.getUserId(), UserRole.Admin)) {
            return reqHelp.error(req.getId(), ClearingError.UserVerifyDenial);
        }
        IdentificationFundsRequest payload = req.getRequestPayload();

        IValidator validator = identificationFundsVal.apply(payload);

        Optional<EnumMessage> err = validator.tillFirstError();
        if (err.isPresent()) {
            // The null checks on payload only affect logging; once validation passes, the payload
            // is used without them.
            log.error("IdentificationFundsRequest.id={} balance={} tradingClearingRegistryId={} companyId={} validation error: {}",
                    req.getId(), payload != null ? payload.getBalance() : null,
                    payload != null ? payload.getTradingClearingRegistryId() : null,
                    payload != null ? payload.getCompanyId() : null,
                    msgResolver.resolve(err.get()));
            return reqHelp.error(req.getId(), err.get());
        }

        // найден DM-регистр
        Registry dmau = validator.getStored(Stored.PresentById);
        // по аккаунту и компании найден tcr
        AnltSearcher.AnltSearch accCompTcr = validator.getStored(ValidationStored.IdentificationFundsTcrSearch);
        // тройка ассетов
        AssetTrio asts = validator.getStored(ValidationStored.IdentificationFundsAssetTrio);
        // счет аналитики
        Account anltAcc = validator.getStored(Stored.AnltAccount);
        // подготовка данных для создания проводки

        BigDecimal dmauBalance = BigDecimalUtil.safeBD(dmau.getBalance());
        // Example of the move: dmau balance 500, debit 0; a__t balance 100, credit 0; request 200.
        // The result is dmau balance 300, debit 200, and a__t balance 300, credit 200.
        BigDecimal dmauDebitBalance = BigDecimalUtil.safeBD(dmau.getDebit());
        BigDecimal reqBalance = payload.getBalance();

        BigDecimal amTBalance = BigDecimalUtil.safeBD(asts.a__t().getBalance());
        BigDecimal amTCreditBalance = BigDecimalUtil.safeBD(asts.a__t().getCredit());
        dmau.setBalance(dmauBalance.subtract(reqBalance));
        dmau.setDebit(dmauDebitBalance.add(reqBalance));
        asts.a__t().setBalance(amTBalance.add(reqBalance));
        asts.a__t().setCredit(amTCreditBalance.add(reqBalance));

        // One timestamp for both changed registries, so their update times match.
        Instant now = Instant.now();
        dmau.setUpdated(now);
        asts.a__t().setUpdated(now);

        // создание дми-регистра
        Registry dmi = diService.createDmi(reqBalance, asts.a__t());
        dmi.setRegistryStatus(RegistryStatus.OK.getKey());
        registryImdg.insert(dmi);
        log.debug("created {}.id={}", dmi.getRegistryCode(), dmi.getId());

        // The payment goes against the a__b asset. The debit leg is the account found with the
        // company's TradingClearingRegistry, the credit leg is the analytics account, and there is
        // no session.
        var pmt = PaymentInstructionBuilderV2.builder(imdgProvider)
                .registry(asts.a__b())
                .sender(Sender.One.getId())
                .addressee(accCompTcr.getCompany().getId())
                .debitLegAccount(accCompTcr.getAccount())
                .creditLegAccount(anltAcc)
                .amount(payload.getBalance())
                .sessionId(null)
                .purpose("purpose")
                .build();

        // The payment is stored already marked ok; nothing later in this method changes it.
        pmt.setTransactionStatus(TransactionStatus.ok.getKey());

        pmtImdg.insert(pmt);

        // dmau and a__t are saved only after the DMI registry and the payment are inserted, and
        // before process, which receives the updated a__t object.
        registryImdg.update(dmau);
        registryImdg.update(asts.a__t());
        assets.process(asts.a__b(), asts.a__t(), asts.a__f(), BigDecimal.ZERO);

        log.debug("IdentificationFundsRequest.id={} dmau.id={} am*t.id={} payment_instruction.id={}",
                req.getId(),
                dmau.getId(),
                asts.a__t().getId(),
                pmt.getId()
        );

        // отправляем запрос на торговый шлюз
        if (trdTime.isTradingTime()) {
            log.trace("sending gateway request for IdentificationFundsRequest.id={} dmau.id={}", req.getId(), dmau.getId());
            kafkaSender.sendRequestToQueue("asset-operation", gatewayRequest(dmau,
                    payload.getBalance(),
                    accCompTcr.getCompany().getTradingCode(),
                    asts.a__t().getTradingClearingRegistry()
            ));
        }

        return reqHelp.success(req.getId());
    }

    /**
     * Sets both settlement date and refund date to the requested date on every registry the
     * validator collected for the group. There is no role check.
     */
    public RequestInfoUpdate changeRefundDate(BaseRequest<RegistryChangeRefundDateRequest> req) {
        RegistryChangeRefundDateRequest requestPayload = req.getRequestPayload();
        IValidator validator = refundDateVal.apply(requestPayload);
        Optional<EnumMessage> err = validator.tillFirstError();
        if (err.isPresent()) {
            log.error("RegistryChangeRefundDateRequest.id={} groupId={}, refundDate={} validation error: {}",
                    req.getId(), requestPayload.getGroupId(), requestPayload.getRefundDate(), msgResolver.resolve(err.get()));
            return new RequestInfoUpdate(req.getId(), Status.Error, msgResolver.resolve(err.get()));
        }
        // This collection comes from the validator, so an empty group updates nothing and still
        // returns success.
        Collection<Registry> registries = validator.getStored(ValidationStored.RefundDateChangeRegistries);

        log.debug("RegistryChangeRefundDateRequest.id={} groupId={}, refundDate={} updating {} registries",
                req.getId(), requestPayload.getGroupId(), requestPayload.getRefundDate(), registries.size());

        // One timestamp is shared by every registry in the batch.
        Instant now = Instant.now();
        for (Registry rgs : registries) {
            rgs.setSettlementDate(requestPayload.getRefundDate());
            rgs.setRefundDate(requestPayload.getRefundDate());
            rgs.setUpdated(now);
            registryImdg.update(rgs);
        }

        return new RequestInfoUpdate(req.getId(), Status.Success, null);
    }

    /**
     * Поиск реестров по полям tcr
     *
     * @param companyId        companyId
     * @param moneyAccountId   moneyAccountId
     * @param depoAccountId    depoAccountId
     * @param tcrList          список tcr, может быть null
     * @return условие поиска ImdgPredicate
     */
    private Optional<ImdgPredicate> registsryPredicate(Long companyId,
                                                       Long moneyAccountId,
                                                       Long depoAccountId,
                                                       TradingClearingRegistryList tcrList
    ) {
        // Builds the search for registries to link. Example with money account 10, no depo account
        // and no list: (AM__ code AND (accountId=10 OR false)) AND TRUE AND companyId=X AND
        // tradingClearingRegistryId == null. With both accounts, the two parts are joined with OR.
        ImdgPredicateBuilder prdBldr = registryImdg.predicateBuilder();

        // AM** - совпадение по денежному счёту tcr или по счёту tcrList
        Function<RegistryTradingParams, String> sql = params -> RegistryCodeSqlBuilder.getInstance(params).build();

        // Optional is used only to skip the part when the account id is null; the mapped accId
        // value itself is not read.
        Optional<ImdgPredicate> moneyPredicate = Optional.ofNullable(moneyAccountId)
                .map(accId -> sql.apply(RegistryTradingParams.AM__))
                .map(prdBldr::sql)
                .map(codePredicate -> prdBldr.and(codePredicate,
                        prdBldr.or(
                                prdBldr.equals("accountId", moneyAccountId),
                                tcrList != null ? prdBldr.equals("accountId", tcrList.getAccountId()) : prdBldr.alwaysFalse()
                        )
                ));

        // AS** - только по депо-счёту tcr
        Optional<ImdgPredicate> depoPredicate = Optional.ofNullable(depoAccountId)
                .map(accId -> sql.apply(RegistryTradingParams.AS__))
                .map(prdBldr::sql)
                .map(codePredicate -> prdBldr.and(codePredicate, prdBldr.equals("accountId", depoAccountId))
                );

        // With neither account there is no account condition, and the caller stops instead of
        // searching every registry of the company.
        if (moneyPredicate.isEmpty() && depoPredicate.isEmpty()) {
            return Optional.empty();
        }

        final ImdgPredicate accIdPrdct;
        if (moneyPredicate.isPresent() && depoPredicate.isPresent()) {
            accIdPrdct = prdBldr.or(moneyPredicate.get(), depoPredicate.get());
        } else {
            // Exactly one part is present here; alwaysTrue stands in for the missing one, so the
            // result is just the present part.
            accIdPrdct = prdBldr.and(moneyPredicate.orElse(prdBldr.alwaysTrue()),
                    depoPredicate.orElse(prdBldr.alwaysTrue())
            );
        }
        // The company and unlinked conditions apply on top of either account shape.
        return Optional.ofNullable(prdBldr.and(
                accIdPrdct,
                prdBldr.equals("companyId", companyId),
                // только ещё не привязанные к tcr
                prdBldr.sql("tradingClearingRegistryId == null")
        ));
    }

    /**
     * Maps a TradingClearingRegistry type key to fixed registry parameters; every mapped type gets
     * designation A. Types not listed in the switch leave the result null.
     */
    private RegistryTradingParams createRegistryInfoByType(String type) {
        TradingClearingRegistryType registryType = IEnumKey.getEnumByKey(TradingClearingRegistryType.class, type);
        RegistryTradingParams registryInfo = null;
        switch (registryType) {
            case Owner_A -> registryInfo = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.M, RegistryCapacity.A, RegistryUnit.T);
            case Client_B -> registryInfo = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.M, RegistryCapacity.B, RegistryUnit.T);
            // Trustee_C and DepoOfShares_T share exactly the same parameters.
            case Trustee_C, DepoOfShares_T -> registryInfo = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.S, RegistryCapacity.A, RegistryUnit.T);
            case TrusteeManager_D -> registryInfo = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.S, RegistryCapacity.A, RegistryUnit.A);
            case Issuer_E -> registryInfo = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.S, RegistryCapacity.E, RegistryUnit.R);
            case ToThePlacementOrRedeem_Z -> registryInfo = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.S, RegistryCapacity.Z, RegistryUnit.R);
            case DepoBond_H -> registryInfo = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.S, RegistryCapacity.A, RegistryUnit.R);
            case DepoOfTrustedBond_N -> registryInfo = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.S, RegistryCapacity.C, RegistryUnit.R);
            case DepoOfTrustedShares_S -> registryInfo = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.S, RegistryCapacity.C, RegistryUnit.T);
        }
        return registryInfo;
    }

    /**
     * Grouping key for resetBalances; as a record it compares all three ids, so registries with
     * the same company, account and security fall into one group.
     */
    public record RgsKey(Long companyId, Long accountId, Long securityId) {
        public static RgsKey fromRgs(Registry rgs) {
            return new RgsKey(rgs.getCompanyId(), rgs.getAccountId(), rgs.getSecurityId());
        }
    }

    /**
     * Returns the single registry in the group whose code matches, or empty if there is none. More
     * than one match throws IllegalStateException, which ends resetBalances for all groups not yet
     * handled.
     */
    private Optional<Registry> find(List<Registry> group, RegistryTradingParams rgsCode) {
        List<Registry> byCodeRes = group.stream().filter(rgs -> RegistryManager.equalsByCode(rgsCode, rgs)).toList();
        if (byCodeRes.size() > 1) {
            // Every member shares the same key, so the first element is enough to name the group
            // in the message.
            Optional<Registry> any = group.stream().findFirst();
            if (any.isEmpty()) {
                throw new IllegalStateException();
            }
            String err = "FATAL: found %d entries by code %s in group %s".formatted(byCodeRes.size(),
                    rgsCode,
                    RgsKey.fromRgs(any.get()).toString()
            );
            throw new IllegalStateException(err);
        }
        return byCodeRes.stream().findFirst();
    }

    /**
     * For every registry with designation A, grouped by company, account and security, rolls the
     * a__t balance into open and close balance and zeroes its flows. It creates a missing a__f,
     * zeroes a__b, and recalculates the trio.
     */
    public void resetBalances() {

        Collection<Registry> registriesA = registryImdg.getCollectionObjectsByFieldValues(Map.of("registryDesignation", RegistryDesignation.A.getKey()));

        Map<RgsKey, List<Registry>> allAssets = registriesA.stream()
                .collect(Collectors.groupingBy(RgsKey::fromRgs));
        // One timestamp for the whole run, so every a__t reset in this call has the same update
        // time.
        Instant timestamp = Instant.now();
        for (Map.Entry<RgsKey, List<Registry>> entry : allAssets.entrySet()) {
            RgsKey key = entry.getKey();
            List<Registry> group = entry.getValue();

            // ищем 3 регистра по кодам
            Registry a__f = find(group, RegistryTradingParams.A__F).orElse(null);
            Registry a__t = find(group, RegistryTradingParams.A__T).orElse(null);
            Registry a__b = find(group, RegistryTradingParams.A__B).orElse(null);

            // A group without a__t is skipped, and its a__f and a__b are left untouched.
            if (a__t == null) {
                log.warn("registry group {}: no A**T registry found.", key);
                continue;
            }

            // Example: a__t with balance 300, credit 200 and debit 50 ends with open 300, close
            // 300, and credit, debit and both settled values 0.
            BigDecimal a__tBalance = BigDecimalUtil.safeBD(a__t.getBalance());

            a__t.setOpenBalance(a__tBalance);
            a__t.setCloseBalance(a__tBalance);
            a__t.setCredit(BigDecimal.ZERO);
            a__t.setDebit(BigDecimal.ZERO);
            a__t.setSettledCredit(BigDecimal.ZERO);
            a__t.setSettledDebit(BigDecimal.ZERO);

            a__t.setUpdated(timestamp);
            registryImdg.update(a__t);

            // a__f create
            if (a__f == null) {
                // The copy is taken after a__t has been reset, so the new a__f receives the reset
                // state with unit F.
                a__f = assets.copy(a__t, RegistryUnit.F);
                registryImdg.insert(a__f);
            }
            // a__b reset
            if (a__b != null) {
                // Only the balance of a__b is zeroed; its other fields are left as they are.
                a__b.setBalance(BigDecimal.ZERO);
                registryImdg.update(a__b);
            }
            // a__b may still be null here, since only a__t is required.
            assets.process(a__b, a__t, a__f, BigDecimal.ZERO);
        }
    }

    /**
     * Splits each registry found for the contract into new records inside one grid transaction,
     * then marks the original SPLT. Direction out creates two records, a remainder and the
     * outbound amount; direction in creates one record with the amount added.
     */
    public RequestInfoUpdate splitDeposit(BaseRequest<RegistrySplitDepositActionRequest> req) {
        RegistrySplitDepositActionRequest requestPayload = req.getRequestPayload();
        RequestInfoUpdate roleCheck = rights.validateRoleAndGetResult(req);
        // A non-null result means the role check failed, and it is returned as the response.
        if (roleCheck != null) return roleCheck;
        IValidator validator = splitDepositActionVal.apply(requestPayload);
        Optional<EnumMessage> err = validator.tillFirstError();
        if (err.isPresent()) {
            log.info("RegistrySplitDepositActionRequest request id={} validation error: {}", req.getId(), msgResolver.resolve(err.get()));
            return new RequestInfoUpdate(req.getId(), Status.Error, msgResolver.resolve(err.get()));
        }
        Collection<Registry> baseRegistrys = validator.getStored(ValidationStored.RegistrysByContract);
        // The highest split number already used for the contract; new suffixes continue from it,
        // starting at 0 when none is stored.
        Integer index = validator.getStored(ValidationStored.SplitDepositMaxNumber);
        if (index == null) index = 0;
        ImdgTransaction txCtx = imdgProvider.newTransaction();
        // txOk becomes true only after the loop ends normally. If anything throws, the finally
        // block rolls back and the exception propagates, so none of the inserts or the SPLT marks
        // are kept.
        boolean txOk = false;
        txCtx.beginTransaction();
        try {
            // The map comes from the transaction context, so these writes are part of the
            // transaction, not direct writes like those through registryImdg.
            Imdg<Registry> registryTMap = txCtx.getImdg("Map_Registry", Registry.class);
            Instant now = Instant.now();
            InOutDirection direction = IEnumKey.getEnumByKey(InOutDirection.class, requestPayload.getDirection());
            if (direction == null) {
                // A missing or unknown direction defaults to out, which creates two records.
                direction = InOutDirection.out;
                log.debug("Direction not set. Use default: {}", direction);
            }

            log.debug("Process {} for {} registry", direction, baseRegistrys.size());

            Long groupId = null;
            for (Registry baseRegistry : baseRegistrys) {
                // Any "~n" suffix is cut off so new numbers attach to the bare contract; for
                // example "K-1~2" becomes "K-1".
                String cntrctWithoutTilda = baseRegistry.getContract();
                if (cntrctWithoutTilda.contains("~")) {
                    cntrctWithoutTilda = cntrctWithoutTilda.substring(0, cntrctWithoutTilda.indexOf("~"));
                }
                log.trace("Registry[{}], groupId={}, ClearingCode={}", baseRegistry.getId(), baseRegistry.getGroupId(), baseRegistry.getClearingCode());
                {// проверка: все записи из одной группы
                    // A differing group id is only logged; the record is still split.
                    if (groupId == null) {
                        groupId = baseRegistry.getGroupId();
                    } else if (!groupId.equals(baseRegistry.getGroupId())) {
                        log.warn("Group id different: groupId={}; registry[{}].groupId={}",
                                groupId, baseRegistry.getId(), baseRegistry.getGroupId());
                    }
                }
                Registry firstRegistry = baseRegistry.clone();
                // The copied id is cleared so the insert is not made with the base registry's id.
                firstRegistry.setId(null);
                firstRegistry.setCreated(now);
                firstRegistry.setUpdated(null);

                if (InOutDirection.out == direction) {
                    // Example with balance 1000, outbound 300 and index 3: for out the first
                    // record gets 700 and contract "K-1~4"; for in it gets 1300.
                    firstRegistry.setBalance(baseRegistry.getBalance().subtract(requestPayload.getOutboundAmount()));
                } else if (InOutDirection.in == direction) {
                    firstRegistry.setBalance(baseRegistry.getBalance().add(requestPayload.getOutboundAmount()));
                } else {
                    log.warn("Direction not set, do not change Balance");
                }
                // index is the same for every base registry, so all of them get the same suffixes.
                firstRegistry.setContract(cntrctWithoutTilda + "~" + (index + 1)); // добавить номер в контракт с разделителем ~
                firstRegistry.setParentId(baseRegistry.getId());

                //Сохранить первую новую запись в БД в txCtx;
                registryTMap.insert(firstRegistry);

                Registry secondRegistry = null;
                if (InOutDirection.out == direction) {
                    // Continuing the example: the second record gets 300, contract "K-1~5", and
                    // the request's refund date as both refund and settlement date.
                    secondRegistry = baseRegistry.clone();
                    secondRegistry.setId(null);
                    secondRegistry.setCreated(now);
                    secondRegistry.setUpdated(null);
                    secondRegistry.setBalance(requestPayload.getOutboundAmount());
                    secondRegistry.setContract(cntrctWithoutTilda + "~" + (index + 2)); // добавить номер в контракт с разделителем ~
                    secondRegistry.setRefundDate(requestPayload.getRefundDate());
                    secondRegistry.setSettlementDate(requestPayload.getRefundDate());
                    secondRegistry.setParentId(baseRegistry.getId());

                    //Сохранить вторую новую запись в БД в txCtx;
                    registryTMap.insert(secondRegistry);
                }

                //Изменить статус старой записи на SPLT и сохранить в БД;
                baseRegistry.setRegistryStatus(RegistryStatus.SPLT.getKey());
                baseRegistry.setUpdated(Instant.now());
                registryTMap.update(baseRegistry);
                log.debug("Registry[{}] groupId={} split to: id1={} {}, id2={} {}",
                        baseRegistry.getId(), baseRegistry.getGroupId(),
                        firstRegistry == null ? null : firstRegistry.getId(),
                        firstRegistry == null ? null : firstRegistry.getContract(),
                        secondRegistry == null ? null : secondRegistry.getId(),
                        secondRegistry == null ? null : secondRegistry.getContract()
                );
            }

            txOk = true;
        } finally {
            if (txOk) {
                // Commit happens only when the whole loop succeeded, so all the splits are saved
                // together.
                txCtx.commitTransaction();
            } else {
                txCtx.rollbackTransaction();
                log.debug("Transaction rollback {}", txCtx);
            }
        }

        // Success is returned only when the try block finished; on an exception this line is never
        // reached.
        return new RequestInfoUpdate(req.getId(), Status.Success, null);
    }

    /**
     * Builds a one-item inbound asset-operation request for the DM registry. It uses the
     * registry's id and security symbol, the moved amount, and the given trading and
     * TradingClearingRegistry codes; the third argument is passed as null.
     */
    private AssetOperationListRequest gatewayRequest(Registry dmau, BigDecimal balance, String tradingCode, String tcrCode) {
        AssetOperationListRequest gatewayRequest = new AssetOperationListRequest();
        AssetOperationRequest req = GatewayRequestCreator.from(dmau.getId(),
                dmau.getSecuritySymbol(),
                null,
                balance,
                InOutDirection.in,
                tradingCode,
                tcrCode
        );
        // List.of gives an immutable one-element list.
        gatewayRequest.setAssetOperationRequests(List.of(req));
        return gatewayRequest;
    }

}
