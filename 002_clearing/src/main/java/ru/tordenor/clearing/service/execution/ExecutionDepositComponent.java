/*
 * Turns today's MKR-section exchange trades, read from the in-memory data grid, into execution
 * deposit records and announces each new one on a Kafka queue. processNewTS drives the flow: it
 * drops trades whose operation is neither buy nor sell, or that already have a deposit for the
 * same date, trade number and side, then validates each remaining trade. The validator run for a
 * trade keeps the security, companies and registry it resolved, and createExecutionDeposit reads
 * them back from it, so a trade must pass validation before a deposit is built. Each deposit is
 * stored first and then sent, while resetTradingDay maintains the tradeNum and tradingDay state.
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
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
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
import ru.tordenor.platform.enumeration.MoneyFlowSide;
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

@Component
@EnableScheduling
public class ExecutionDepositComponent {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private final Imdg<STrades> sTradeImdg;
    private final Imdg<ExecutionDeposit> executionDepositImdg;

    private final Imdg<Listing> listingImdg;
    /**
     * Set to -1 by resetTradingDay; processNewTS uses it as the fallback for the logged next trade
     * number when no trades remain.
     */
    Long tradeNum;

    /**
     * Start of the current day as an Instant, set by resetTradingDay; moving it to a new day also
     * resets tradeNum.
     */
    Instant tradingDay;

    private final IMessageResolver msgResolver;
    private final Function<STrades, IValidator> stradesValidator;
    private final KafkaSender kafkaSender;

    /**
     * Formats the date part of the contract string as six digits: two-digit day, month and year.
     */
    private final static DateTimeFormatter contractFormatter = DateTimeFormatter.ofPattern("ddMMyy");

    @Autowired
    public ExecutionDepositComponent(ImdgProvider imdgProvider, Producer<String, Object> kafka
            , @Qualifier("sTradesValidatorDeposit") Function<STrades, IValidator> stradesValidator
            , @Qualifier("kafkaSenderWithoutRequestInfo") KafkaSender kafkaSender, IMessageResolver msgResolver) {
        // The three grid maps are looked up by name once, and the same handles serve every later
        // run.
        sTradeImdg = imdgProvider.getImdg("Map_STrades", STrades.class);
        executionDepositImdg = imdgProvider.getImdg("Map_ExecutionDeposit", ExecutionDeposit.class);
        listingImdg = imdgProvider.getImdg("Map_Listing", Listing.class);
        this.stradesValidator = stradesValidator;
        this.kafkaSender = kafkaSender;
        this.msgResolver = msgResolver;
        // Initialises tradeNum and tradingDay so they are set before the first scheduled run or
        // any call to processNewTS.
        resetTradingDay();
    }

    /**
     * Spring cron fields are second, minute, hour, day of month, month and day of week, so this
     * fires at 00:01:00 on the first day of every month.
     */
    @Scheduled(cron = "0 1 0 1 * ?")
    public void resetTradingDay() {
        log.trace("Recheck today trading day for search STrade. Current state: tradeNum={}, tradeDat={}", tradeNum, tradingDay);
        Instant today = TimeUtil.localDateToInstant(LocalDate.now());
        // Only a change of day resets the counter, so calling this twice on the same day leaves
        // tradeNum as it is.
        if (tradingDay == null || !tradingDay.equals(today)) {
            tradeNum = -1L;
            tradingDay = today;
        }
        log.info("Reset trading day for search STrade: tradeNum={}, tradeDat={}", tradeNum, tradingDay);
    }

    public void processNewTS() {
        log.debug("Start check new S_TRADE after {}", tradingDay);
        // Only trades whose tradeDate is today's date in the JVM default zone and whose section
        // key is MKR are read; trades of earlier days are not picked up by this run.
        Collection<STrades> sTrades = sTradeImdg.getCollectionObjectsByFieldValues(Map.of("tradeDate", LocalDate.now()
                                                                                        , "section", Section.MKR.getKey()));
        log.info("Found {} s_trade for today", sTrades.size());
        if (sTrades.isEmpty()) {
            // An empty day is reported at info level through the message resolver and ends the run
            // before any filtering.
            logError(ClearingError.NewDealsNotFound);
            return;
        }
        // removeIf edits the fetched collection in place, so the loop below and the max trade
        // number see only trades that survived both checks.
        sTrades.removeIf(sTrd -> {
            Side sTrdSide = IEnumKey.getEnumByKey(Side.class, sTrd.getOperation());
            // Operations whose key maps to neither BUY nor SELL are dropped with a warning and get
            // no deposit.
            if (sTrdSide == null || !(sTrdSide.equals(Side.BUY) || sTrdSide.equals(Side.SELL))) {
                log.warn("cannot parse strade.tradeNum={} strade.operation {}", sTrd.getTradeNum(), sTrd.getOperation());
                return true;
            }

            // The duplicate key includes the side, so the buy and the sell record of one trade
            // number each get their own deposit; a trade is skipped only when a deposit with the
            // same date, number and side already exists.
            MoneyFlowSide excDepSide = sTrdSide.equals(Side.BUY) ? MoneyFlowSide.BUY : MoneyFlowSide.SELL;
            return executionDepositImdg.getFirstObjectByFieldValues(Map.of("tradingDate", sTrd.getTradeDate()
                                                                                , "exchangeExecutionId", sTrd.getTradeNum()
                                                                                , "side", excDepSide.getKey()
                                                                    )
                                                                    ) != null;
        });
        log.info("{} strades left after already-added filtering", sTrades.size());
        for (STrades sTrd : sTrades) {
            log.trace("S_TRADE[{}] new", sTrd.getId());
            // The validator is kept because createExecutionDeposit reads the entities resolved
            // during validation back from it.
            IValidator validator = stradesValidator.apply(sTrd);
            Optional<EnumMessage> error = validator.tillFirstError();
            if (error.isPresent()) {
                // A failed check skips only this trade; the rest of the batch is still processed.
                logError(sTrd.getId(), error.get());
                continue;
            }
            try {
                // The deposit is stored before sending; if the send fails it is removed again, so
                // a later run adds and announces it anew.
                ExecutionDeposit newED = createExecutionDeposit(sTrd, validator);
                executionDepositImdg.insert(newED);
                sendNotification(newED);
                log.debug("New executionDeposit.id={} was created.", newED.getId());
            } catch (ClearingException ce) {
                // ClearingException goes to the overridable audit hook; any other exception,
                // including the failed-send RuntimeException, is logged with its stack trace and
                // the loop moves on.
                auditMessage(ce);
            } catch (Exception e) {
                log.error("When create new ExecutionDeposit by STrade[{}] error: {}", sTrd.getId(), ExceptionUtils.getStackTrace(e));
            }
        }
        // Highest trade number among the remaining trades, or the current tradeNum when none
        // remain.
        Long newMaxTradeNum = sTrades.stream().mapToLong(STrades::getTradeNum).max().orElseGet(() -> tradeNum);
        log.info("Process completed. Next tradeNum is {}", newMaxTradeNum);
    }

    /**
     * Protected hook that subclasses may override; by default it logs the enum code and message at
     * error level.
     */
    protected void auditMessage(ClearingException ce) {
        log.error("AUDIT error code {}: {}", ce.getEnumMsg(), ce.getMessage());
    }

    protected void sendNotification(ExecutionDeposit forED) throws ClearingException {
        String destination = "registry-deal-register-new";
        // The request carries the deposit's internal id and the exchange trade number, marked as a
        // deposit execution.
        DealRegisterNewRequest requestPayload = new DealRegisterNewRequest();
        requestPayload.setExecutionId(forED.getId());
        requestPayload.setExchangeExecutionId(forED.getExchangeExecutionId());
        requestPayload.setExecutionType(ExecutionType.deposit);
        // A null request id counts as a failed send: the deposit is removed, and the
        // RuntimeException bypasses auditMessage and is logged by the generic handler.
        Long generatedRequestId = kafkaSender.sendRequestToQueue("registry-deal-register-new", requestPayload);
        if (generatedRequestId == null) {
            executionDepositImdg.delete(forED);
            throw new RuntimeException("failed to send request to registry-deal-register-new");
        }
    }

    /**
     * Builds an unsaved deposit from a trade and expects the validator to have passed, since the
     * security, both companies and the registry are dereferenced without null checks.
     */
    protected ExecutionDeposit createExecutionDeposit(STrades sTrades, IValidator validator) throws ClearingException {
        Security security = validator.getStored(ValidationStored.STradesSecurity);
        Company company = validator.getStored(ValidationStored.STradesCompany);
        Company counterCompany = validator.getStored(ValidationStored.STradesCounterCompany);
        TradingClearingRegistry rgstr = validator.getStored(ValidationStored.STradesTradingClearingRegistry);
        // The first listing for the security supplies the lot size; when none is found, quantity
        // stays unset.
        Listing listing = listingImdg.getFirstObjectByFieldValues(Map.of("securityId", security.getId()));
        ExecutionDeposit eDeposit = new ExecutionDeposit();

        Instant now = Instant.now();
        eDeposit.setCreated(now);

        eDeposit.setTradingDate(sTrades.getTradeDate());
        // The clearing date is the day the deposit is created, while tradingDate comes from the
        // trade.
        eDeposit.setClearingDate(TimeUtil.toLocalDate(now));
        eDeposit.setExchangeExecutionId(sTrades.getTradeNum());
        // Combines the trade timestamp with the trade's tradeTimeMs field through
        // TimeUtil.instPlusMicros.
        eDeposit.setExchangeExecutionTime(TimeUtil.instPlusMicros(sTrades.getTradeDateTime(), sTrades.getTradeTimeMs()));
        eDeposit.setTradingClearingRegistryId(rgstr.getId());
        eDeposit.setMarket(sTrades.getClassCode());

        eDeposit.setPrice(sTrades.getPrice());
        eDeposit.setLots(sTrades.getQty());

        // Quantity is lots times lot size, so 5 lots with a lot size of 10 give 50; any missing
        // factor leaves quantity null.
        if (listing != null && listing.getLotSize() != null && eDeposit.getLots() != null) {
            BigDecimal lots = eDeposit.getLots();
            BigDecimal listingLotSize = listing.getLotSize();
            if (listingLotSize != null && lots != null)
                eDeposit.setQuantity(lots.multiply(listingLotSize));
        }

        // Both legs take the same trade value, and further down both legs also take the same
        // settle code.
        eDeposit.setFirstLegAmount(sTrades.getValue());
        eDeposit.setSecondLegAmount(sTrades.getValue());

        String companyContract = null;
        // BUY uses the own firm id and SELL the counterparty firm id in the contract string; any
        // other side leaves side unset and the firm part null, though processNewTS has already
        // dropped such trades.
        Side sTradeSide = IEnumKey.getEnumByKey(Side.class, sTrades.getOperation());
        if (sTradeSide != null) {
            switch (sTradeSide) {
                case BUY:
                    companyContract = sTrades.getFirmId();
                    eDeposit.setSide(MoneyFlowSide.BUY.getKey());
                    break;
                case SELL:
                    companyContract = sTrades.getCpFirmId();
                    eDeposit.setSide(MoneyFlowSide.SELL.getKey());
                    break;
            }
        }
        eDeposit.setSettlementCurrency(sTrades.getSettleCurrency());

        eDeposit.setCompanyId(company.getId());
        eDeposit.setDuration(sTrades.getRepoTerm());
        eDeposit.setFirstLegSettlementDate(sTrades.getSettleDate());
        LocalDate sTrdSettleDate = sTrades.getSettleDate();
        // A repo term takes precedence: a settle date plus a term of 7 gives a second leg 7 days
        // later; without a term the days come from the security code.
        if (sTrdSettleDate != null && sTrades.getRepoTerm() != null) {
            eDeposit.setSecondLegSettlementDate(sTrdSettleDate.plusDays(sTrades.getRepoTerm()));
        } else if (sTrdSettleDate != null && sTrades.getSecCode() != null && sTrades.getSecCode().length() > 7) {
            // no repo term: take the number of days from the digits after the 7th char of secCode
            Optional<Long> daysNumber = stripDaysFromSecCode(sTrades.getSecCode());
            daysNumber.ifPresentOrElse(days -> eDeposit.setSecondLegSettlementDate(sTrdSettleDate.plusDays(days))
                                        , () -> log.info("couldn't extract #days for secondLegSettlementDate from secCode {}", sTrades.getSecCode()));
        }

        eDeposit.setFirstLegSettlementCode(sTrades.getSettleCode());
        eDeposit.setSecondLegSettlementCode(sTrades.getSettleCode());

        eDeposit.setSecurityFullName(security.getFullName());
        eDeposit.setSecuritySymbol(security.getSecuritySymbol());
        eDeposit.setSecurityId(security.getId());

        // The contract reads secCode/creation date/firm/trade number, so secCode ABCDEFG14D, firm
        // F1 and trade 42 give ABCDEFG14D/ddMMyy/F1/42, with the date taken from today rather than
        // from the trade.
        String contract = String.format("%s/%s/%s/%s", sTrades.getSecCode(), LocalDate.now().format(contractFormatter), companyContract, sTrades.getTradeNum());
        eDeposit.setContract(contract);

        eDeposit.setCounterPartyId(counterCompany.getId());
        eDeposit.setSecurityCode(sTrades.getSecCode());


        // Looks up the other side of the same trade by equal trade number and section but a
        // different operation code. When found, its account becomes the counterparty registry code
        // and its validated registry supplies the counterparty registry id.
        ImdgPredicateBuilder strPb = sTradeImdg.predicateBuilder();
        STrades counterSTrades = sTradeImdg.getFirstObjectByPredicate(strPb.and(strPb.equals("tradeNum", sTrades.getTradeNum())
                                                                                                                                                , strPb.equals("section", sTrades.getSection())
                                                                                                                                                , strPb.not(strPb.equals("operation", sTrades.getOperation()))
                                                                                )
        );
        if (counterSTrades != null) {
            eDeposit.setCounterPartyTradingClearingRegistry(counterSTrades.getAccount());
            searchTcrByStrades(counterSTrades).ifPresent(tcr -> eDeposit.setCounterPartyTradingClearingRegistryId(tcr.getId()));
        }

        return eDeposit;
    }

    /**
     * Concatenates every digit after the seventh character, so ABCDEFG14D yields 14 and ABCDEFG1W2
     * yields 12; no digits, or a number too large for a long, give empty.
     */
    private Optional<Long> stripDaysFromSecCode(String secCode) {
        if (secCode == null || secCode.length() <= 7)
            return Optional.empty();
        String digitsFromSecCode = secCode.substring(7).replaceAll("[^\\d]", "");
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
     * Logs a resolved enum message with its arguments at info level.
     */
    private void logError(IEnumId subject, Object... args) {
        log.info("{}", msgResolver.resolve(new EnumMessage(subject, args)));
    }

    /**
     * Logs a failed validation for one trade at warn level, tagged with the trade id.
     */
    private void logError(Long sTradeId, EnumMessage msg) {
        log.warn("sTrade id={} {}", sTradeId, msgResolver.resolve(msg));
    }


    /**
     * Runs the deposit validator again on the counter trade only to reach the registry it
     * resolves; a failed validation is logged and yields empty, so the counterparty registry id
     * stays unset.
     */
    private Optional<TradingClearingRegistry> searchTcrByStrades(STrades sTrades) {
        IValidator counterValidator = stradesValidator.apply(sTrades);
        Optional<EnumMessage> err = counterValidator.tillFirstError();
        if (err.isPresent()) {
            log.error("couldn't extract setCounterPartyTradingClearingRegistryId from strades.id={}", sTrades.getId());
            return Optional.empty();
        }
        return Optional.ofNullable(counterValidator.getStored(ValidationStored.STradesTradingClearingRegistry));
    }
}
