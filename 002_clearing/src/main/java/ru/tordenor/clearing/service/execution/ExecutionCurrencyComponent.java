/*
 * Turns today's currency-section S_TRADE records from the IMDG into ExecutionCurrency entries and
 * announces each new one on a Kafka queue. processNewTS loads the trades and drops any whose
 * operation is not BUY or SELL, plus any already stored for the same trading date, trade number
 * and side. It then validates each remaining trade. The validator both checks the trade and keeps
 * the security, companies and trading-clearing registry that createExecutionCurrency reads back,
 * so validation must succeed first. Each execution is inserted before sendNotification runs, and
 * that method deletes it again if the send yields no request id.
 */
package ru.tordenor.clearing.service.execution;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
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
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.execution.ExecutionCurrency;
import ru.zennonia.classes.statics.data.misc.Listing;
import ru.zennonia.classes.statics.data.misc.STrades;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.error.ClearingException;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.DealRegisterNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.ExecutionType;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.validation.ValidationStored;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.Side;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumId;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.log.ExceptionUtils;
import ru.tordenor.platform.utils.time.TimeUtil;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * class for create execution entities
 */

@Component
@EnableScheduling
public class ExecutionCurrencyComponent {
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * IMDG maps opened by name once in the constructor; STrades is the input, ExecutionCurrency
     * the output, and Listing supplies lot sizes.
     */
    private final Imdg<STrades> sTradeImdg;
    private final Imdg<ExecutionCurrency> executionCurrencyImdg;
    private final Imdg<Listing> listingImdg;
    private final IMessageResolver msgResolver;

    /**
     * Builds a fresh validator for each strade; besides checking it, the validator keeps the
     * entities it looked up, which are read back later through getStored.
     */
    private final Function<STrades, IValidator> stradesValidator;
    private final KafkaSender kafkaSender;

    private static final DateTimeFormatter contractFormatter = DateTimeFormatter.ofPattern("ddMMyy");

    @Autowired
    public ExecutionCurrencyComponent(
            ImdgProvider imdgProvider,
            Producer<String, Object> kafka,
            @Qualifier("sTradesValidatorCurrency") Function<STrades, IValidator> stradesValidator,
            @Qualifier("kafkaSenderWithoutRequestInfo") KafkaSender kafkaSender,
            IMessageResolver msgResolver) {

        //storages
        this.sTradeImdg = imdgProvider.getImdg("Map_STrades", STrades.class);
        this.executionCurrencyImdg = imdgProvider.getImdg("Map_ExecutionCurrency", ExecutionCurrency.class);
        this.listingImdg = imdgProvider.getImdg("Map_Listing", Listing.class);

        //other
        this.stradesValidator = stradesValidator;
        this.kafkaSender = kafkaSender;
        this.msgResolver = msgResolver;


    }

    /**
     * Meant to be run repeatedly: the duplicate filter below makes each run add only strades that
     * have no stored execution yet.
     */
    public void processNewTS() {

        // The date comes from the system default time zone, so strades are matched against that
        // zone's calendar day.
        final LocalDate today = LocalDate.now();

        log.debug("Start check new S_TRADE at {}", today);

        Collection<STrades> sTrades = sTradeImdg.getCollectionObjectsByFieldValues(Map.of(
                "tradeDate", today,
                "section", Section.CURR.getKey()
        ));

        log.info("Found {} s_trade for today", sTrades.size());

        /*return if s_trades is empty*/
        if (sTrades.isEmpty()) {
            // An empty day counts as a reportable condition, but it is logged at info level
            // through the enum-message overload of logError.
            this.logError(ClearingError.NewDealsNotFound);
            return;
        }

        // removeIf changes the collection returned by the IMDG query, so that collection must
        // allow removal.
        sTrades.removeIf(sTrd -> {
            Side sTrdSide = IEnumKey.getEnumByKey(Side.class, sTrd.getOperation());
            if (sTrdSide == null
                    || !(sTrdSide.equals(Side.BUY) || sTrdSide.equals(Side.SELL))
            ) {
                log.warn("cannot parse strade.tradeNum={} strade.operation {}", sTrd.getTradeNum(), sTrd.getOperation());
                return true;
            }
            // A strade counts as already processed when an execution exists with the same trading
            // date, trade number and side key; for example, trade 500 BUY and trade 500 SELL are
            // stored as two separate executions.
            return executionCurrencyImdg.getFirstObjectByFieldValues(Map.of(
                    "tradingDate", sTrd.getTradeDate(),
                    "exchangeExecutionId", sTrd.getTradeNum(),
                    "side", sTrdSide.getKey()
            )) != null;
        });

        log.info("{} strades left after already-added filtering", sTrades.size());
        for (STrades sTrd : sTrades) {

            // Process new S_TRADE
            // if strades is ok -- create new execution and save in storage
            log.trace("S_TRADE[{}] new", sTrd.getId());

            // The same validator instance is passed on to createExecutionCurrency, because the
            // looked-up entities live inside it.
            IValidator validator = stradesValidator.apply(sTrd);

            // Only the first failing check is reported; the strade is skipped and is tried again
            // on the next run.
            Optional<EnumMessage> error = validator.tillFirstError();

            if (error.isPresent()) {
                this.logError(sTrd.getId(), error.get());
                continue;
            }
            try {
                // The insert happens before the notification is sent. If sending fails, the
                // stored execution is removed again, so the next run adds it anew.
                ExecutionCurrency newEC = createExecutionCurrency(sTrd, validator);
                executionCurrencyImdg.insert(newEC);
                this.sendNotification(newEC);

                log.debug("New executionCurrency.id={} was created.", newEC.getId());
            } catch (ClearingException ce) {
                this.auditMessage(ce);
            } catch (Exception e) {
                log.error("When create new ExecutionCurrency by STrade[{}] error: {}", sTrd.getId(), ExceptionUtils.getStackTrace(e));
            }
        }

        // Taken over every strade left after filtering, including ones that failed validation or
        // sending; trade numbers 101, 105 and 103 give 105, and an empty list gives 0. The value
        // is only logged.
        Long newMaxTradeNum =
                sTrades.stream().mapToLong(STrades::getTradeNum).max().orElse(0);

        log.info("Process completed. Next tradeNum is {}", newMaxTradeNum);
    }

    /**
     * Logs the enum code and message of a ClearingException, which createExecutionCurrency or
     * sendNotification may throw for one strade without stopping the loop.
     */
    protected void auditMessage(ClearingException ce) {
        log.error("AUDIT error code {}: {}", ce.getEnumMsg(), ce.getMessage());
    }

    /**
     * Sends only the execution id, the exchange trade number and the currency type; receivers must
     * look up the rest of the execution themselves.
     */
    protected void sendNotification(ExecutionCurrency forED) throws ClearingException {
        String destination = "registry-deal-register-new";
        DealRegisterNewRequest requestPayload = new DealRegisterNewRequest();

        requestPayload.setExecutionId(forED.getId());
        requestPayload.setExchangeExecutionId(forED.getExchangeExecutionId());
        requestPayload.setExecutionType(ExecutionType.currency);

        // A null request id counts as a failed send: the execution is removed, and the
        // RuntimeException reaches the generic catch in processNewTS, which logs it and moves on
        // to the next strade.
        Long generatedRequestId = this.kafkaSender.sendRequestToQueue(destination, requestPayload);
        if (generatedRequestId == null) {
            executionCurrencyImdg.delete(forED);
            throw new RuntimeException("failed to send request to " + destination);
        }
    }

    /**
     * Relies on the validator having stored a Security, both Companies and a
     * TradingClearingRegistry under these keys; the casts and the getId calls assume they are
     * present and of those types.
     */
    protected ExecutionCurrency createExecutionCurrency(STrades sTrades, IValidator validator) throws ClearingException {

        Security security = (Security) validator.getStored(ValidationStored.STradesSecurity);

        Company company = (Company) validator.getStored(ValidationStored.STradesCompany);
        Company counterCompany = (Company) validator.getStored(ValidationStored.STradesCounterCompany);

        TradingClearingRegistry tcr =  (TradingClearingRegistry) validator.getStored(ValidationStored.STradesTradingClearingRegistry);

        // The first listing for the security supplies the lot size; when none is found, quantity
        // stays unset while lots are still filled.
        Listing listing = listingImdg.getFirstObjectByFieldValues(Map.of(
                "securityId", security.getId()
        ));

        ExecutionCurrency eCurrency = new ExecutionCurrency();

        // One instant is used for both the creation time and the clearing date, so the two agree;
        // the clearing date is the processing day, not the trade date.
        final Instant now = Instant.now();
        eCurrency.setCreated(now);

        eCurrency.setTradingDate(sTrades.getTradeDate());
        eCurrency.setClearingDate(TimeUtil.toLocalDate(now));

        eCurrency.setExchangeExecutionId(sTrades.getTradeNum());

        eCurrency.setExchangeExecutionTime(TimeUtil.instPlusMicros(sTrades.getTradeDateTime(), sTrades.getTradeTimeMs()));

        // The raw tradeTimeMs value is wrapped as an Instant that many milliseconds after the
        // epoch, not added to the trade date.
        eCurrency.setExchangeExecutionMicroseconds(Instant.ofEpochMilli(sTrades.getTradeTimeMs()));

        eCurrency.setPartyTradingClearingRegistryId(tcr.getId());
        eCurrency.setPartyTradingClearingRegistry(tcr.getCode());

        eCurrency.setMarket(sTrades.getClassCode());

        eCurrency.setPrice(sTrades.getPrice());

        eCurrency.setLots(sTrades.getQty());

        eCurrency.setSettlementAmount(sTrades.getValue());

        // Quantity is lots times lot size; 3 lots with a lot size of 1000 give 3000.
        if (listing != null && listing.getLotSize() != null && eCurrency.getLots() != null) {
            BigDecimal lots = eCurrency.getLots();
            BigDecimal listingLotSize = listing.getLotSize();
            if (listingLotSize != null && lots != null)
                eCurrency.setQuantity(lots.multiply(listingLotSize));
        }

        // The operation is parsed again here; processNewTS has already dropped strades whose
        // operation is not BUY or SELL, so the side is set on that path.
        Side sTradeSide = IEnumKey.getEnumByKey(Side.class, sTrades.getOperation());
        if (sTradeSide != null)
            eCurrency.setSide(sTradeSide.getKey());
        eCurrency.setCurrencyCode(sTrades.getSettleCurrency());
        eCurrency.setCompanyId(company.getId());
        eCurrency.setSettlementCode(sTrades.getSettleCode());
        eCurrency.setSettlementDate(sTrades.getSettleDate());

        eCurrency.setSecurityName(security.getFullName());
        eCurrency.setSecuritySymbol(security.getSecuritySymbol());
        eCurrency.setSecurityId(security.getId());

        // The counterparty id comes from the validator, while the counterparty's account and
        // registry come from the counter strade looked up below.
        eCurrency.setCounterPartyId(counterCompany.getId());
        /*find the counter S_TRADE to get the counterparty account*/
        ImdgPredicateBuilder strPb = sTradeImdg.predicateBuilder();
        // The counter strade shares the trade number and section but has a different operation;
        // for trade 500 recorded as BUY, this finds the SELL record of trade 500.
        STrades counterSTrades = sTradeImdg.getFirstObjectByPredicate(strPb.and(
                strPb.equals("tradeNum", sTrades.getTradeNum()),
                strPb.equals("section", sTrades.getSection()),
                strPb.not(strPb.equals("operation", sTrades.getOperation()))
        ));
        if (counterSTrades != null) {
            eCurrency.setCounterPartyTradingClearingRegistry(counterSTrades.getAccount());

            // Runs the full validator on the counter strade; if that fails, the account is still
            // set but the counterparty registry id stays empty.
            searchTcrByStrades(counterSTrades).ifPresent(tcr1 -> eCurrency.setCounterPartyTradingClearingRegistryId(tcr1.getId()));
        } else {
            this.log.trace("Counter STRade for {tradeNum={}, section={}, operation={}} not found.",
                    sTrades.getTradeNum(),
                    sTrades.getSection(),
                    sTrades.getOperation()
            );
        }

        return eCurrency;
    }

    /**
     * Parses the digits found after the seventh character of the security code as a number of days.
     *
     * @param secCode security code
     * @return number of days, or empty if none can be parsed
     */
    private Optional<Long> stripDaysFromSecCode(String secCode) {

        if (secCode == null || secCode.length() <= 7)
            return Optional.empty();

        String digitsFromSecCode = secCode.substring(7)
                .replaceAll("[^\\d]", "");

        if (digitsFromSecCode.length() == 0)
            return Optional.empty();

        try {
            Long days = Long.valueOf(digitsFromSecCode);
            return Optional.of(days);
        } catch (Throwable e) {
            return Optional.empty();
        }

    }

    /**
     * Resolves an enum id and its arguments into text; used when a whole run finds no strades.
     */
    private void logError(IEnumId subject, Object... args) {
        this.log.info("{}", this.msgResolver.resolve(new EnumMessage(subject, args)));
    }

    /**
     * Warn-level variant that prefixes the strade id to a validation message.
     */
    private void logError(Long sTradeId, EnumMessage msg) {
        this.log.warn("sTrade id={} {}", sTradeId, this.msgResolver.resolve(msg));
    }

    /**
     * Reuses the strade validator to resolve the trading-clearing registry of another strade,
     * returning empty when validation fails.
     */
    private Optional<TradingClearingRegistry> searchTcrByStrades(STrades sTrades) {
        IValidator counterValidator = this.stradesValidator.apply(sTrades);

        Optional<EnumMessage> err = counterValidator.tillFirstError();

        if (err.isPresent()) {
            this.log.error("couldn't extract setCounterPartyTradingClearingRegistryId from strades.id={}", sTrades.getId());

            return Optional.empty();
        }

        // ofNullable covers a validator that passes but has stored no registry under this key.
        return Optional.ofNullable((TradingClearingRegistry) counterValidator.getStored(ValidationStored.STradesTradingClearingRegistry));
    }
}
