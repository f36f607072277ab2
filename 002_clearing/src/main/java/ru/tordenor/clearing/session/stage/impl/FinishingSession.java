/*
 * Finishes a clearing session inside finishingSession. It first moves the session's O, T, C and L
 * registers from OK to CLRD. It then derives a coverage status for execution records from the
 * status of today's O registers that share their group id. Next it sends one session report
 * request, plus one report request per A registry, through Kafka. Finally it triggers SDF05
 * sending, and SDF14 sending for the FOND and MULT sections. All stores are IMDG maps resolved by
 * name in the constructor, and the section set before submit decides the SDF14 step.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.execution.ExecutionCommon;
import ru.zennonia.classes.statics.data.execution.ExecutionCurrency;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.sdf.SDf05;
import ru.tordenor.clearing.error.ClearingErrorInternal;
import ru.tordenor.clearing.platform.messaging.domain.cud.reports.ReportRequestWithRegistryId;
import ru.tordenor.clearing.platform.messaging.domain.cud.reports.ReportRequestWithSessionId;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.Sdf05Sender;
import ru.tordenor.clearing.service.Sdf14Sender;
import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.clearing.session.stage.task.FinishingSessionPayload;
import ru.tordenor.platform.classes.base.interfaces.ExecutionType;
import ru.tordenor.platform.enumeration.CoverageStatus;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.collection.Pair;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

/**
 * Этап: завершение сессии. Обновляет статусы регистров и покрытие исполнений, отправляет запросы на отчёты
 * и формирует SDF05/SDF14.
 */
@Service
@Scope("prototype")
public class FinishingSession implements ISessionStage {
    private final Logger log = LoggerFactory.getLogger(getClass());
    private final ImdgProvider                   imdgProvider;
    /**
     * Each map handle is resolved once by map name in the constructor and reused for every query
     * and update; the registry map serves both the status updates and all three registry
     * selections.
     */
    private final Imdg<Registry>                 registryImdg;
    private final Imdg<ExecutionFond>            executionFondImdg;
    private final Imdg<ExecutionDeposit>         executionDepositImdg;
    private final Imdg<ExecutionCurrency>        executionCurrencyImdg;
    private final Imdg<Session>                  sessionImdg;
    private final Imdg<SDf05>                    sDf05Imdg;
    private final KafkaSender                    kafkaSender;
    private final IMessageResolver               msgResolver;
    private final Sdf05Sender                    sdf05Sender;
    private final Sdf14Sender sdf14Sender;
    /**
     * Written only by setSessionType; finishingSession reads the type from the stored Session into
     * a local variable of the same name instead.
     */
    private       SessionType                    sessionType;
    /**
     * Section chosen by the caller through setSection and kept for later submits on the same
     * instance; a null value means SDF14 is not sent.
     */
    private       Section                        section;

    /**
     * Spring constructor injection; with prototype scope each new instance runs this again and
     * calls getImdg for every map.
     */
    @Autowired
    public FinishingSession(ImdgProvider imdgProvider,
                            KafkaSender kafkaSender,
                            IMessageResolver msgResolver,
                            Sdf05Sender sdf05Sender,
                            Sdf14Sender sdf14Sender) {
        this.imdgProvider = imdgProvider;
        this.sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.executionFondImdg = imdgProvider.getImdg("Map_ExecutionFond", ExecutionFond.class);
        this.executionDepositImdg = imdgProvider.getImdg("Map_ExecutionDeposit", ExecutionDeposit.class);
        this.executionCurrencyImdg = imdgProvider.getImdg("Map_ExecutionCurrency", ExecutionCurrency.class);
        this.sDf05Imdg = imdgProvider.getImdg("Map_SDf05", SDf05.class);
        this.kafkaSender = kafkaSender;
        this.msgResolver = msgResolver;
        this.sdf05Sender = sdf05Sender;
        this.sdf14Sender = sdf14Sender;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    @Override
    public StageResult<?> submit(Task<?> task) {
        // The cast assumes every task routed here carries a FinishingSessionPayload; any other
        // payload type raises ClassCastException before the task type is even checked.
        FinishingSessionPayload payload = (FinishingSessionPayload) task.getData();
        switch (task.getTaskType()) {
            case FinishingSession:
                return finishingSession(payload.getSessionId(), payload.getPr());
            // Only FinishingSession tasks are handled; any other task type fails with
            // IllegalStateException rather than returning a StageResult error.
            default:
                throw new IllegalStateException("Unknown task type: " + task.getTaskType());
        }
    }

    /**
     * Returns the first failing report-request StageResult, or otherwise a success result with no
     * data. Register and execution updates made before a failure are not undone. pr is passed
     * through only to the SDF05 sender.
     */
    protected StageResult<?> finishingSession(Long sessionId, String pr) {
        // One timestamp is taken for all register updates, so they share the same updated value;
        // executions below take a fresh Instant.now() each.
        Instant now = Instant.now();
        Collection<Registry> claimsAndLiabilities = selectClaimsAndLiabilities(sessionId);
        // Registers are updated one at a time; a failure part-way leaves the earlier ones already
        // in CLRD.
        claimsAndLiabilities.forEach(rgs -> {
            rgs.setRegistryStatus(RegistryStatus.CLRD.getKey());
            rgs.setUpdated(now);
            registryImdg.update(rgs);
        });
        log.debug("For sessionId={} was updated {} registers for status={}", sessionId, claimsAndLiabilities.size(), RegistryStatus.CLRD.getKey());
        /// получаем сессию, к которой привязан текущий запрос
        Session session = sessionImdg.getSingleObjectByID(sessionId);
        // A missing session skips only the execution coverage step; report requests and SDF
        // sending still run below.
        if (session == null) {
            log.error("Session id={} not found. Can not update Execution's.", sessionId);
        } else {
            // oRegs feeds both the group-to-status map and the settlement-date set. In the map,
            // when several O registers share a group id, the first one encountered wins. Registers
            // whose status key is unknown to RegistryStatus are dropped by the null filter.
            Collection<Registry> oRegs = findORegistryBySessionId(sessionId);
            /// для всех регистров строим отображение ID группы (сделки) => статус регистра
            Map<Long, RegistryStatus> obligationStatusByGroupId = oRegs.stream()
                    .map(rgs -> new Pair<>(rgs.getGroupId(), (RegistryStatus) IEnumKey.getEnumByKey(RegistryStatus.class, rgs.getRegistryStatus())))
                    .filter(pair -> pair.getSecond() != null)
                    .collect(Collectors.toMap(Pair::getFirst, Pair::getSecond, (o1, o2)->o1));
            /// создаём функцию которая извлекает новый CoverageStatus по ID сделки
            Function<Long, CoverageStatus> statusByExchangeId = id -> {
                // Returns null for groups with no O register in the filtered set, so executions of
                // those groups are left untouched.
                RegistryStatus obligationStatus = obligationStatusByGroupId.get(id);
                if (obligationStatus == null) {
                    return null;
                }
                CoverageStatus status;
                // Example: a group whose O register is CLRD gives ALWD; FAIL, UNCV, NACK or NACC
                // give DEND; any other status, such as OK, gives null and the execution is
                // skipped.
                switch (obligationStatus) {
                    case CLRD:
                        status = CoverageStatus.ALWD;
                        break;
                    case FAIL:
                    case UNCV:
                    case NACK:
                    case NACC:
                        status = CoverageStatus.DEND;
                        break;
                    default:
                        status = null;
                        break;
                }
                return status;
            };
            /// множество сделок, у которых дата расчётов позже даты торгов
            Set<Long> exchangeExecutionIdsPreviousDay = oRegs.stream()
                                                             .filter(rgs -> Objects.nonNull(rgs.getSettlementDate()))
                                                             .filter(rgs -> Objects.nonNull(rgs.getTradingDate()))
                                                             .filter(rgs -> rgs.getSettlementDate().compareTo(rgs.getTradingDate()) > 0)
                                                             .map(Registry::getGroupId)
                                                             .collect(Collectors.toSet());
            // The set of group ids whose settlement date is after the trading date is only counted
            // in this log; it does not affect which executions are updated.
            log.trace("obligations number with second leg in the past: {}", exchangeExecutionIdsPreviousDay.size());
            // Both counters are shared by the deposit loop and the fond/currency loop below and
            // are not reset between them.
            int allowed = 0;
            int notAllowed = 0;
            /// в зависимости от типа сессии собираем Execution_N и определяем значения их покрытия
            SessionType sessionType = (SessionType) IEnumKey.getEnumByKey(SessionType.class, session.getSessionType());
            // FINL, MEDM and UNIT sessions update deposit executions; UNIT also appears in the
            // next check, so a UNIT session updates deposits first and then currency and fond
            // executions.
            if (IEnumKey.contains(sessionType, SessionType.FINL, SessionType.MEDM, SessionType.UNIT )) {
                Collection<ExecutionDeposit> executions = findExecutionDepositBySessionId(sessionId);
                log.trace("loaded {} ExecutionDeposits for sessionId {}", executions.size(), sessionId);
                for (ExecutionDeposit execution : executions) {
                    // Executions are linked to registers through exchangeExecutionId, which is
                    // looked up as an O register group id.
                    CoverageStatus toStatus = statusByExchangeId.apply(execution.getExchangeExecutionId());
                    if (toStatus == null) {
                        log.trace("CoverageStatus not defined for execution.id={}", execution.getId());
                        continue;
                    }
                    if (toStatus == CoverageStatus.DEND) {
                        notAllowed++;
                    }
                    if (toStatus == CoverageStatus.ALWD) {
                        allowed++;
                    }
                    // Coverage is stored as the enum key, not as the enum value itself.
                    execution.setCoverageStatus(toStatus.getKey());
                    execution.setUpdated(Instant.now());
                    executionDepositImdg.update(execution);
                }
                log.trace("By sessionId={} processed {} ExecutionDeposit: {} allowed, {} denied, skipped {}",
                          sessionId, executions.size(), allowed, notAllowed, (executions.size() - allowed - notAllowed));
            }
            // CURR, TRDT, IPOB, IPO0, IPOT and UNIT sessions update currency and/or fond
            // executions.
            if (IEnumKey.contains(sessionType, SessionType.CURR, SessionType.TRDT, SessionType.IPOB, SessionType.IPO0, SessionType.IPOT, SessionType.UNIT)) {
                // The session type chooses the store: CURR reads currency executions, UNIT reads
                // both, and every other listed type reads fond executions.
                Collection<? extends ExecutionCommon> executions = findExecutionFondBySessionId(sessionId, sessionType);
                log.trace("loaded {} Executions for sessionId {}", executions.size(), sessionId);
                for (ExecutionCommon execution : executions) {
                    CoverageStatus toStatus = statusByExchangeId.apply(execution.getExchangeExecutionId());
                    if (toStatus == null) {
                        log.trace("CoverageStatus not defined for execution.id={}", execution.getId());
                        continue;
                    }
                    if (toStatus == CoverageStatus.DEND) {
                        notAllowed++;
                    }
                    if (toStatus == CoverageStatus.ALWD) {
                        allowed++;
                    }
                    execution.setCoverageStatus(toStatus.getKey());
                    execution.setUpdated(Instant.now());
                    // The runtime type selects the target map, because a UNIT list mixes currency
                    // and fond executions; the casts rely on type() agreeing with the concrete
                    // class.
                    if (execution.type().equals(ExecutionType.ExecutionCurrency)) {
                        executionCurrencyImdg.update((ExecutionCurrency) execution);
                    } else {
                        executionFondImdg.update((ExecutionFond) execution);
                    }
                }
                log.trace("By sessionId={} processed {} ExecutionFond: allowed {}, denied {}, skipped {}",
                          sessionId, executions.size(), allowed, notAllowed, (executions.size() - (allowed + notAllowed)));
            } else {
                log.warn("Unsupported session[{}].SessionType={} for update Executions", sessionId, session.getSessionType());
            }
        }
        // Loaded before the session report is requested and used only afterwards for the
        // per-registry report requests.
        Collection<Registry> forRegistries = selectRegistry(sessionId);
        log.debug("Found {} registries for sessionId={}", forRegistries.size(), sessionId);
        // The session-level request goes first; if it fails, no registry reports and no SDF files
        // are sent.
        StageResult sResult = toReportSession(sessionId);
        if (sResult.getError() != null) {
            log.error("When sending sessionId={} has error: {}", sessionId, msgResolver.resolve(sResult.getError()));
            return sResult;
        }
        for (Registry registryA : forRegistries) {
            // Each selected registry's registryUnit must also match designation A by key; others
            // are logged and skipped rather than failing the stage.
            if (!RegistryDesignation.A.equalsByKey(registryA.getRegistryUnit())) {
                log.warn("For registry {}.RegistryDesignation is not A.", registryA.getId());
                continue;
            }
            // The first failed registry request ends the stage; requests already queued for
            // earlier registries stay sent.
            sResult = toReportMoney(sessionId, registryA);
            if (sResult.getError() != null) {
                log.warn("When sending sessionId={}, registry.id={} has error: {}", sessionId, registryA.getId(), msgResolver.resolve(sResult.getError()));
                return sResult;
            }
        }

        // Reached only when all report requests were queued; runs for every section.
        sdf05Sender.sendSdf05(pr);

        // Calling equals on the constants means a null section simply skips SDF14.
        if (Section.FOND.equals(section) || Section.MULT.equals(section)) {
            sdf14Sender.sendSdf14(sessionId);
        }

       // Success carries no data; callers get only the flag.
       StageResult<Collection<Registry>> res = new StageResult<>(null, true);
        return res;

    }

    /**
     * A null message key from sendRequestToQueue is the only failure condition checked here; the
     * result then carries SessionGeneralError.
     */
    protected StageResult toReportSession(Long sessionId) {
        ReportRequestWithSessionId reportSessionRequest = new ReportRequestWithSessionId();
        reportSessionRequest.setSessionId(sessionId);
        Long msgKey = kafkaSender.sendRequestToQueue("create-report-for-session-id", reportSessionRequest);
        if (msgKey == null) {
            log.error("failed to put Report Session request to kafka queue");
            return new StageResult<Collection<Registry>>(new EnumMessage(ClearingErrorInternal.SessionGeneralError), false);
        }
        return new StageResult<Collection<Registry>>(null, true);
    }

    /**
     * Same pattern as toReportSession, but on the registry topic; the request identifies both the
     * session and the registry.
     */
    protected StageResult toReportMoney(Long sessionId, Registry registry) {
        ReportRequestWithRegistryId reportMoneyRequest = new ReportRequestWithRegistryId();
        reportMoneyRequest.setSessionId(sessionId);
        reportMoneyRequest.setRegistryId(registry.getId());
        Long msgKey = kafkaSender.sendRequestToQueue("create-report-for-registry", reportMoneyRequest);
        if (msgKey == null) {
            log.error("failed to put Report Registry request to kafka queue");
            return new StageResult<Collection<Registry>>(new EnumMessage(ClearingErrorInternal.SessionGeneralError), false);
        }
        return new StageResult<Collection<Registry>>(null, true);
    }

    /**
     * Selects registry by filter using {@link RegistryCodeSqlBuilder}
     * @param sessionId registry sessionId
     * @return collection of suitable registries
     */
    protected Collection<Registry> selectRegistry(Long sessionId) {
        // A single RegistryTradingParams is built with only designation A set and its other three
        // values null.
        RegistryCodeSqlBuilder registryCodeSqlBuilder = RegistryCodeSqlBuilder.getInstance(new RegistryTradingParams[]{
                new RegistryTradingParams(RegistryDesignation.A, null,null, null)
        });
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        ImdgPredicate condition = registryCodeSqlBuilder.buildPredicate(pb);
        // The designation predicate from the builder is narrowed to the given session.
        condition = pb.and(condition, pb.equals("sessionId", sessionId));
        Collection<Registry> result = registryImdg.getCollectionObjectsByPredicate(condition);
        log.trace("Selected {} registry's by sql: {}", result.size(), condition);
        return result;
    }

    /**
     * Выбирает требования и обязательства сессии (O, T, C, L) в статусе OK
     */
    protected Collection<Registry> selectClaimsAndLiabilities(Long sessionId) {
        // Only registers still in OK are picked, so a repeated run does not select registers
        // already moved to CLRD by an earlier run.
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        /// RegistryDesignation in ('O', 'T', 'C', 'L') and RegistryStatus=OK and SessionId='xxx'
        ImdgPredicate prdct = pb.and(pb.equals("sessionId", sessionId),
                                     pb.equals("registryStatus", RegistryStatus.OK.getKey()),
                                     pb.or( pb.equals("registryDesignation", RegistryDesignation.O.getKey())
                                          , pb.equals("registryDesignation", RegistryDesignation.T.getKey())
                                          , pb.equals("registryDesignation", RegistryDesignation.C.getKey())
                                          , pb.equals("registryDesignation", RegistryDesignation.L.getKey())));
        log.debug("searching claims and liabilities by predicate: {}...", prdct);
        Collection<Registry> result = registryImdg.getCollectionObjectsByPredicate(prdct);
        log.debug("found {} claims and liabilities", result.size());
        return result;
    }

    /**
     * Извлекает регистры O по ID сессии с датой расчетов, равной текущей и совпадающей с датой валютирования
     */
    protected Collection<Registry> findORegistryBySessionId(Long sessionId) {
        // The store query narrows only by session and designation O; the date checks below run in
        // memory.
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        ImdgPredicate prdct = pb.and(pb.equals("sessionId", sessionId),
                                     pb.equals("registryDesignation", RegistryDesignation.O.getKey()));
        Collection<Registry> result = registryImdg.getCollectionObjectsByPredicate(prdct);
        int size = result.size();
        // Example: a register settling today with an equal value date passes; one with a null
        // settlement date fails, since Objects.equals(null, today) is false. LocalDate.now() uses
        // the system default time zone.
        result = result.stream()
                       .filter(registry -> Objects.equals(registry.getSettlementDate(), LocalDate.now()))
                       .filter(registry -> Objects.equals(registry.getValueDate(), registry.getSettlementDate()))
                       .collect(Collectors.toList());
        log.debug("found {} liabilities by query {} and {} liabilities after filtering ValueDate==SettlementDate", size, prdct, result.size());
        return result;
    }

    /**
     * Извлекает исполнения по ID сессии или по дате расчетов, равной текущей
     */
    protected Collection<? extends ExecutionCommon> findExecutionFondBySessionId(Long sessionId, SessionType sessionType) {
        // sessionType must be non-null here because equals is called on it. UNIT merges currency
        // executions first and then fond executions, each loaded through the overload taking a
        // map.
        if (sessionType.equals(SessionType.UNIT)) {
            List<ExecutionCommon> res = new ArrayList<>();
            res.addAll(findExecutionFondBySessionId(sessionId, executionCurrencyImdg));
            res.addAll(findExecutionFondBySessionId(sessionId, executionFondImdg));
            return res;
        }
        Imdg<? extends ExecutionCommon> excImdg;
        if (sessionType.equals(SessionType.CURR)) {
            excImdg = executionCurrencyImdg;
        } else {
            excImdg = executionFondImdg;
        }
        return findExecutionFondBySessionId(sessionId, excImdg);
    }

    /**
     * The store query is broad: executions of this session, or any execution settling today. The
     * in-memory filters then drop records with no sessionId and keep the others only if their own
     * session exists and has the same type key. Example: for a CURR session, a currency execution
     * of another CURR session settling today is kept, while one from a TRDT session is dropped.
     * Stream.toList returns an unmodifiable list.
     */
    protected Collection<? extends ExecutionCommon> findExecutionFondBySessionId(Long sessionId, Imdg<? extends ExecutionCommon> excImdg) {
        ImdgPredicateBuilder pb = excImdg.predicateBuilder();
        ImdgPredicate prdct = pb.or(pb.equals("sessionId", sessionId)
                                     , pb.equals("settlementDate", LocalDate.now()));
        Collection<? extends ExecutionCommon> result = excImdg.getCollectionObjectsByPredicate(prdct)
                                             .stream()
                                             .filter(eFond -> Objects.nonNull(eFond.getSessionId()))
                                             .filter(eFond -> {
                                                 // доп проверка: сессия должна быть задана как sessionId, либо её тип - как sessionType
                                                 if (sessionId.equals(eFond.getSessionId())) {
                                                     return true;
                                                 }
                                                 // One session lookup is made per execution that
                                                 // belongs to another session.
                                                 Session session = sessionImdg.getSingleObjectByID(eFond.getSessionId());
                                                 return session != null && sessionType.equalsByKey(session.getSessionType());
                                             })
                                             .toList();
        log.trace("found {} Executions by sessionId={}", result.size(), sessionId);
        return result;
    }

    /**
     * Unlike the fond lookup, no session-type check follows: every deposit matching the session
     * id, or with today's first-leg settlement date, is returned regardless of its session.
     */
    protected Collection<ExecutionDeposit> findExecutionDepositBySessionId(Long sessionId) {
        ImdgPredicateBuilder pb = executionDepositImdg.predicateBuilder();
        ImdgPredicate prdct = pb.or(pb.equals("sessionId", sessionId),
                                    pb.equals("firstLegSettlementDate", LocalDate.now()));
        Collection<ExecutionDeposit> result = executionDepositImdg.getCollectionObjectsByPredicate(prdct);
        log.trace("found {} ExecutionDeposit by {}", result.size(), prdct);
        return result;
    }
}
