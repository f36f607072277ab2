/*
 * Turns today's fond-section STrades from the in-memory grid into ExecutionFond records and
 * announces each new record on a Kafka destination. processNewTS loads the day's trades and drops
 * those whose operation is not a buy or sell or that already have a record. It then validates each
 * remaining trade. createExecutionFond builds the record from the trade and from the entities the
 * validator stored while checking, and the record is inserted before sendNotification publishes
 * it. When valuation is on, the settlement amount is recomputed from lots, lot size, price,
 * nominal and cross rate, and a mismatch with the exchange value raises a high-priority
 * notification.
 */
package ru.tordenor.clearing.service.execution;

import static ru.tordenor.clearing.service.validation.ValidationStored.STradesCompany;
import static ru.tordenor.clearing.service.validation.ValidationStored.STradesCounterCompany;
import static ru.tordenor.clearing.service.validation.ValidationStored.STradesSecurity;
import static ru.tordenor.clearing.service.validation.ValidationStored.STradesTradingClearingRegistry;
import static ru.tordenor.platform.utils.number.BigDecimalUtil.safeBD;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.ClientCode;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeCashFlow;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurity;
import ru.zennonia.classes.statics.data.misc.Listing;
import ru.zennonia.classes.statics.data.misc.Market;
import ru.zennonia.classes.statics.data.misc.SCrossRate;
import ru.zennonia.classes.statics.data.misc.STrades;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.clearing.config.element.ClearingServiceSettings;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.error.ClearingException;
import ru.tordenor.clearing.notification.NotificationSender;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.DealRegisterNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.ExecutionType;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.InstrumentType;
import ru.tordenor.platform.enumeration.ObjectType;
import ru.tordenor.platform.enumeration.Priority;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.Side;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumId;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.enumeration.SimpleMessageResolver;
import ru.tordenor.platform.utils.log.ExceptionUtils;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.time.TimeUtil;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Spring component with scheduling enabled; resetTradingDay runs on its cron schedule and is also
 * called from the constructor.
 */
@Component
@EnableScheduling
public class ExecutionFondComponent {
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Each handle is fetched by a fixed map name in the constructor and used for lookups by field
     * values or predicates.
     */
    private final Imdg<STrades> sTradeImdg;
    private final Imdg<ExecutionFond> executionFondImdg;
    private final Imdg<Listing> listingImdg;
    private final Imdg<ClientCode> clientCodeImdg;
    private final Imdg<FixedIncomeCashFlow> fixedIncomeCashFlowImdg;
    private final Imdg<Market> marketImdg;
    private final Imdg<SCrossRate> crossRateImdg;

    /**
     * Set to -1 by resetTradingDay; processNewTS uses it only as the fallback when no trades
     * remain after filtering.
     */
    Long tradeNum;
    /**
     * Holds the instant that TimeUtil.localDateToInstant gives for the local date of the last
     * reset; it is compared with today's instant to decide whether to reset.
     */
    Instant tradingDay;

    private final IMessageResolver msgResolver = new SimpleMessageResolver();
    private final Function<STrades, IValidator> stradesValidator;
    private final KafkaSender kafkaSender;
    private final NotificationSender notifications;
    /**
     * Read once at construction; when true, quantity and settlement amount are computed here,
     * otherwise the trade's own value is copied.
     */
    private final boolean valuation;

    @Autowired
    public ExecutionFondComponent(ImdgProvider imdgProvider, ClearingServiceSettings settings,
            Producer<String, Object> kafka,
            @Qualifier("sTradesValidatorFond") Function<STrades, IValidator> stradesValidator,
            @Qualifier("kafkaSenderWithoutRequestInfo") KafkaSender kafkaSender, NotificationSender notifications) {
        sTradeImdg = imdgProvider.getImdg("Map_STrades", STrades.class);
        executionFondImdg = imdgProvider.getImdg("Map_ExecutionFond", ExecutionFond.class);
        listingImdg = imdgProvider.getImdg("Map_Listing", Listing.class);
        clientCodeImdg = imdgProvider.getImdg("Map_ClientCode", ClientCode.class);
        marketImdg = imdgProvider.getImdg("Map_Market", Market.class);
        fixedIncomeCashFlowImdg = imdgProvider.getImdg("Map_FixedIncomeCashFlow", FixedIncomeCashFlow.class);
        crossRateImdg = imdgProvider.getImdg("Map_SCrossRate", SCrossRate.class);
        valuation = settings.getTrade().getValuation();
        this.stradesValidator = stradesValidator;
        this.kafkaSender = kafkaSender;
        this.notifications = notifications;
        // Called here so that tradeNum and tradingDay are set before any scheduled or external
        // call.
        resetTradingDay();
    }

    /**
     * The cron fields mean second 0, minute 1, hour 0, day-of-month 1, any month, so this runs at
     * 00:01 on the first day of each month.
     */
    @Scheduled(cron = "0 1 0 1 * ?")
    public void resetTradingDay() {
        log.trace("Recheck today trading day for search STrade. Current state: tradeNum={}, tradeDat={}", tradeNum,
                tradingDay);
        Instant today = TimeUtil.localDateToInstant(LocalDate.now());
        // Resets only when the date changed; a second call on the same day leaves tradeNum as it
        // is.
        if (tradingDay == null || !tradingDay.equals(today)) {
            tradeNum = -1L;
            tradingDay = today;
        }
        log.info("Reset trading day for search STrade: tradeNum={}, tradeDat={}", tradeNum, tradingDay);
    }

    public void processNewTS() {
        log.debug("Start check new S_TRADE after {}", tradingDay);
        // Selects by tradeDate equal to the current local date and the FOND section key, not by
        // tradingDay.
        Collection<STrades> sTrades = sTradeImdg.getCollectionObjectsByFieldValues(
                Map.of("tradeDate", LocalDate.now(), "section", Section.FOND.getKey()));
        log.info("Found {} s_trade for today", sTrades.size());
        // With no trades at all, only the NewDealsNotFound message is logged at info level and
        // nothing else runs.
        if (sTrades.isEmpty()) {
            logError(ClearingError.NewDealsNotFound);
            return;
        }
        sTrades.removeIf(sTrd -> {
            final Side sTrdSide = IEnumKey.getEnumByKey(Side.class, sTrd.getOperation());
            if (sTrdSide == null || !(sTrdSide.equals(Side.BUY) || sTrdSide.equals(Side.SELL))) {
                // skip invalid strade.operation
                log.warn("cannot parse strade.tradeNum={} strade.operation {}", sTrd.getTradeNum(),
                        sTrd.getOperation());
                return true;
            }
            // Only BUY or SELL reach this line, so the side used for the lookup equals the trade's
            // own side.
            final Side excDepSide = (sTrdSide.equals(Side.BUY)) ? Side.BUY : Side.SELL;
            // A trade counts as already processed when a record exists with the same trading date,
            // exchange execution id and side, so the buy and sell legs of one trade number are
            // tracked separately.
            return executionFondImdg.getFirstObjectByFieldValues(Map.of("tradingDate", sTrd.getTradeDate(),
                    "exchangeExecutionId", sTrd.getTradeNum(), "side", excDepSide.getKey())) != null;
        });
        log.info("{} strades left after already-added filtering", sTrades.size());
        for (STrades sTrd : sTrades) {
            log.info("new S_TRADE[{}], valuation {}", sTrd.getId(), valuation);
            // A fresh validator per trade; the same instance must go to createExecutionFond
            // because it carries the security, companies and registry found during validation.
            IValidator validator = stradesValidator.apply(sTrd);
            // Stops at the first failing check, so only one error is logged per rejected trade.
            Optional<EnumMessage> error = validator.tillFirstError();
            if (error.isPresent()) {
                logError(sTrd.getId(), error.get());
            } else {
                // The record is inserted before the request is sent. If sending fails, the record
                // is removed again, so a later run builds it and sends for it anew.
                try {
                    // Insert comes before sending, and sendNotification deletes the record when
                    // sending fails, so the duplicate filter of the next run does not skip this
                    // trade.
                    ExecutionFond newED = createExecutionFond(sTrd, validator);
                    executionFondImdg.insert(newED);
                    sendNotification(newED);
                    log.debug("New executionDeposit.id={} was created.", newED.getId());
                } catch (ClearingException ce) {
                    // ClearingException goes to auditMessage; any other exception, including the
                    // RuntimeException thrown by sendNotification, is logged with its stack trace
                    // and the loop moves on to the next trade.
                    auditMessage(ce);
                } catch (Exception e) {
                    log.error("When create new ExecutionDeposit by STrade[{}] error: {}", sTrd.getId(),
                            ExceptionUtils.getStackTrace(e));
                }
            }
        }
        // Takes the largest trade number among the trades left after filtering, whether or not
        // they passed validation, and falls back to the stored tradeNum when the collection is
        // empty; the result is logged.
        Long newMaxTradeNum = sTrades.stream().mapToLong(STrades::getTradeNum).max().orElseGet(() -> this.tradeNum);
        log.info("Process completed. Next tradeNum is {}", newMaxTradeNum);
    }

    /**
     * Protected, so a subclass can replace how ClearingException is reported.
     */
    protected void auditMessage(ClearingException ce) {
        log.error("AUDIT error code {}: {}", ce.getEnumMsg(), ce.getMessage());
    }

    /**
     * Publishes the execution id and exchange execution id with execution type fond. A null
     * generated request id is treated as a failed send, and the record is removed.
     */
    protected void sendNotification(ExecutionFond forEF) throws ClearingException {
        final String destination = "registry-deal-register-new";
        DealRegisterNewRequest requestPayload = new DealRegisterNewRequest();
        requestPayload.setExecutionId(forEF.getId());
        requestPayload.setExchangeExecutionId(forEF.getExchangeExecutionId());
        requestPayload.setExecutionType(ExecutionType.fond);

        // A null request id is the only sign of a failed send checked here.
        Long generatedRequestId = kafkaSender.sendRequestToQueue(destination, requestPayload);
        if (generatedRequestId == null) {
            executionFondImdg.delete(forEF);
            throw new RuntimeException(
                    String.format("failed to send request to %s", destination));
        }
    }

    /**
     * Expects the validator to have stored the security, both companies and the clearing registry;
     * these are cast without checks.
     */
    protected ExecutionFond createExecutionFond(STrades sTrades, IValidator validator) throws ClearingException {
        Security security = (Security) validator.getStored(STradesSecurity);
        Company company = (Company) validator.getStored(STradesCompany);
        Company counterCompany = (Company) validator.getStored(STradesCounterCompany);
        TradingClearingRegistry rgstr = (TradingClearingRegistry) validator.getStored(STradesTradingClearingRegistry);
        // Client code is looked up by the trade's code; when none is found, clientCodeId stays
        // unset.
        ClientCode clientCode = clientCodeImdg.getFirstObjectByFieldValues(Map.of("code", sTrades.getClientCode()));

        ExecutionFond eFond = new ExecutionFond();
        Instant now = Instant.now();
        eFond.setCreated(now);
        eFond.setTradingDate(sTrades.getTradeDate());
        // Clearing date is the date of creation, while the trading date comes from the trade.
        eFond.setClearingDate(TimeUtil.toLocalDate(now));
        eFond.setExchangeExecutionId(sTrades.getTradeNum());
        // Execution time is tradeDateTime shifted by getTradeTimeMs through
        // TimeUtil.instPlusMicros; the same field is read as epoch milliseconds for
        // exchangeExecutionMicroseconds below.
        eFond.setExchangeExecutionTime(TimeUtil.instPlusMicros(sTrades.getTradeDateTime(), sTrades.getTradeTimeMs()));
        eFond.setTradingClearingRegistryId(rgstr.getId());

        ImdgPredicateBuilder mrktPb = marketImdg.predicateBuilder();
        Market market = marketImdg.getFirstObjectByPredicate(mrktPb.equals("code", sTrades.getClassCode()));
        // The market is stored as the trade's class code string.
        eFond.setMarket(sTrades.getClassCode());

        eFond.setPrice(sTrades.getPrice());
        // Lots and piece quantity are copied from the trade; in valuation mode quantity is
        // replaced by lots times lot size.
        eFond.setLots(sTrades.getQty());
        eFond.setQuantity(sTrades.getQtyPcs());
        // An operation that is neither BUY nor SELL leaves the side unset, although processNewTS
        // already removes such trades.
        Side sTradeSide = IEnumKey.getEnumByKey(Side.class, sTrades.getOperation());
        if (sTradeSide != null) {
            switch (sTradeSide) {
            case BUY -> eFond.setSide(Side.BUY.getKey());
            case SELL -> eFond.setSide(Side.SELL.getKey());
            }
        }
        eFond.setSettlementCurrency(sTrades.getSettleCurrency());
        eFond.setExchangeExecutionMicroseconds(Instant.ofEpochMilli(sTrades.getTradeTimeMs()));

        eFond.setCompanyId(company.getId());

        eFond.setDuration(sTrades.getRepoTerm());
        eFond.setComment(sTrades.getBrokerRef());
        if (clientCode != null) {
            eFond.setClientCodeId(clientCode.getId());
        }
        eFond.setSettlementDate(sTrades.getSettleDate());
        eFond.setSettlementCode(sTrades.getSettleCode());

        eFond.setSecurityFullName(security.getFullName());
        eFond.setSecuritySymbol(security.getSecuritySymbol());
        eFond.setSecurityId(security.getId());
        eFond.setInterestAmount(sTrades.getAccruedint());
        eFond.setExchangeOrderId(sTrades.getOrderNum());

        if (valuation) {
            ImdgPredicateBuilder lstPb = listingImdg.predicateBuilder();
            Listing listing = listingImdg.getFirstObjectByPredicate(lstPb.and(
                    lstPb.equals("securityId", security.getId()), lstPb.equals("market", sTrades.getClassCode())));
            // Lot size comes from the listing that matches both security id and class code, and is
            // 1 when no listing matches; for example, 10 lots with lot size 100 give a quantity of
            // 1000.
            final BigDecimal lotSize = listing == null ? BigDecimal.ONE : safeBD(listing.getLotSize());

            BigDecimal qty = safeBD(eFond.getLots()).multiply(lotSize);
            eFond.setQuantity(qty);
            BigDecimal price = safeBD(sTrades.getPrice());

            BigDecimal settlementAmount = BigDecimal.ZERO;
            if (InstrumentType.BOND.equalsByKey(security.getInstrumentType())) {
                // Bonds are cast to FixedIncomeSecurity, so every bond-type security must be
                // stored as that class.
                FixedIncomeSecurity fixedIncome = (FixedIncomeSecurity) security;
                ImdgPredicateBuilder pb = fixedIncomeCashFlowImdg.predicateBuilder();
                // The cash flow must match the settlement date; with no settlement date the
                // predicate is always false and the security's own nominal is used.
                final ImdgPredicate prdct = pb.and(pb.equals("securityId", fixedIncome.getId()),
                        (sTrades.getSettleDate() != null) ? pb.equals("valueDate", sTrades.getSettleDate())
                                : pb.alwaysFalse());
                FixedIncomeCashFlow cashFlow = fixedIncomeCashFlowImdg.getFirstObjectByPredicate(prdct);
                BigDecimal nominalValue;
                if (cashFlow != null) {
                    nominalValue = safeBD(cashFlow.getNominalValue());
                } else {
                    nominalValue = safeBD(fixedIncome.getNominalValue());
                }
                final String currency = fixedIncome.getNominalCurrency();
                BigDecimal crossRate;
                // An empty or rouble nominal currency needs no conversion; otherwise today's cross
                // rate is used, and a missing rate gives zero.
                if (TextUtil.isEmpty(currency) || CurrencyCode.isRub(currency)) {
                    crossRate = BigDecimal.ONE;
                } else {
                    ImdgPredicateBuilder crsRtpb = crossRateImdg.predicateBuilder();
                    final ImdgPredicate crsRtePrdct = crsRtpb.and(crsRtpb.equals("date", LocalDate.now()),
                            crsRtpb.equals("currency", currency));
                    SCrossRate crsRte = crossRateImdg.getFirstObjectByPredicate(crsRtePrdct);
                    if (crsRte != null) {
                        crossRate = safeBD(crsRte.getUnitRate());
                    } else {
                        crossRate = BigDecimal.ZERO;
                    }
                }
                // Price is a percentage of nominal: quantity 1000, nominal 1000, rate 1, price
                // 98.5 give 1000 * 1000 * 98.5 / 100 = 985000.00. A zero cross rate makes the
                // amount zero.
                settlementAmount = eFond.getQuantity().multiply(nominalValue.multiply(crossRate)).multiply(price)
                        .divide(new BigDecimal(100), RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
            } else if (InstrumentType.EQTY.equalsByKey(security.getInstrumentType())) {
                // Equity amount is quantity times price, e.g. 1000 * 12.345 = 12345.000, rounded
                // half-up to 12345.00; instrument types other than bond and equity keep zero.
                BigDecimal lotsEqty = safeBD(eFond.getQuantity());
                settlementAmount = lotsEqty.multiply(price).setScale(2, RoundingMode.HALF_UP);
            }
            eFond.setSettlementAmount(settlementAmount);
            // compareTo ignores scale, so 985000.00 and 985000 count as equal; a real difference
            // is logged and sent as a HIGH-priority vfrs notification with trade number, exchange
            // value and computed amount.
            if (settlementAmount.compareTo(safeBD(sTrades.getValue())) != 0) {
                log.warn("sTrades.TradeNum={} sTrades.value({}) != eFond({})", sTrades.getTradeNum(),
                        safeBD(sTrades.getValue()), settlementAmount);
                notifications.sendNotification(ObjectType.vfrs,
                        "Для сделки %s объем сделки в ТС %s не совпадает с рассчитанным в КС %s".formatted(
                                sTrades.getTradeNum(), safeBD(sTrades.getValue()).toString(),
                                settlementAmount.toString()),
                        Priority.HIGH);
            }
        } else {
            // Without valuation the exchange value is copied as is, and quantity keeps the trade's
            // piece count.
            eFond.setSettlementAmount(sTrades.getValue());
        }

        /* Контрагент */
        eFond.setCounterPartyId(counterCompany.getId());
        // The counter leg is the trade with the same number and section but a different operation;
        // its account becomes the counterparty registry, and it stays unset when no such leg
        // exists.
        ImdgPredicateBuilder strPb = sTradeImdg.predicateBuilder();
        STrades counterSTrades = sTradeImdg.getFirstObjectByPredicate(strPb.and(strPb.equals("tradeNum", sTrades.getTradeNum()),
                strPb.equals("section", sTrades.getSection()), strPb.not(strPb.equals("operation", sTrades.getOperation()))));
        if (counterSTrades != null) {
            eFond.setCounterPartyTradingClearingRegistry(counterSTrades.getAccount());
        }
        return eFond;
    }

    /**
     * Resolves an enum message with its arguments and logs it at info level.
     */
    private void logError(IEnumId subject, Object... args) {
        log.info("{}", msgResolver.resolve(new EnumMessage(subject, args)));
    }

    /**
     * Logs a validation error of one trade together with its id at warn level.
     */
    private void logError(Long sTradeId, EnumMessage msg) {
        log.warn("sTrade id={} {}", sTradeId, msgResolver.resolve(msg));
    }
}
