/*
 * Checks, for each group of pooled registries with codes OS_T, OM_T, TS_T or TM_T, whether every
 * obligation of designation O is covered by a matching asset. It sets registry statuses group by
 * group, and for fully covered groups it moves balances through the A__T, A__B and A__F asset
 * registries via AssetTBFProcessing. Groups are read from the Map_Registry IMDG, checked in order
 * of their smallest registry id, and any group lacking an A__T asset is failed as a whole. In FINL
 * sessions during trading time, a covered group holding an OM_T registry must also be confirmed
 * through the gateway. After all groups, the plan balance revision runs once for the session.
 */
package ru.tordenor.clearing.session.stage.impl;

import static java.lang.String.format;
import static java.util.Objects.nonNull;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Stream.concat;
import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;
import static ru.tordenor.clearing.error.ClearingError.InsecurityObligation;
import static ru.tordenor.clearing.error.RgsError.A__tNotFound;
import static ru.tordenor.clearing.service.integration.GatewayRequestCreator.from;
import static ru.tordenor.clearing.service.registry.RegistryManager.equalsByCode;
import static ru.tordenor.clearing.session.stage.util.RegistryUtil.clearingCode;
import static ru.tordenor.platform.enumeration.RegistryStatus.FAIL;
import static ru.tordenor.platform.enumeration.RegistryStatus.MNG;
import static ru.tordenor.platform.enumeration.RegistryStatus.OK;
import static ru.tordenor.platform.enumeration.RegistryStatus.POOL;
import static ru.tordenor.platform.enumeration.RegistryStatus.UNCV;
import static ru.tordenor.platform.enumeration.RegistryTradingParams.OM_T;
import static ru.tordenor.platform.enumeration.RegistryTradingParams.OS_T;
import static ru.tordenor.platform.enumeration.RegistryTradingParams.TM_T;
import static ru.tordenor.platform.enumeration.RegistryTradingParams.TS_T;
import static ru.tordenor.platform.enumeration.RegistryUnit.F;
import static ru.tordenor.platform.utils.enumeration.IEnumKey.getEnumByKey;
import static ru.tordenor.platform.utils.number.BigDecimalUtil.safeBD;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map.Entry;
import java.util.Optional;

import lombok.Setter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.service.registry.AssetTBFProcessing;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.clearing.service.schedule.TradingTimeService;
import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.clearing.session.stage.task.InspectionPoolPayload;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.collection.Pair;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.enumeration.SimpleMessageResolver;

/**
 * Этап проверки достаточности обеспечения по O*** для расчётного режима
 */
@Service
@Scope(SCOPE_PROTOTYPE)
public class InspectionObligations implements ISessionStage {

    private final Logger log;
    private final Imdg<Registry> registryImdg;
    private final RegistryManager registryManager;
    /**
     * Message resolver used to build the InsecurityObligation and A__tNotFound texts that are
     * written into registry comments and log lines.
     */
    private final IMessageResolver msgResolver = new SimpleMessageResolver();
    /**
     * Set by the caller before submit; FINL, UNIT and MEDM change which obligations are checked,
     * and MEDM also changes which statuses are written.
     */
    @Setter
    private SessionType sessionType;
    @Setter
    private Section section;
    private final AssetTBFProcessing assets;
    private final GatewayRequester gateway;
    private final TradingTimeService tradingTimeService;
    private final PlanBalanceCalc planBalanceCalc;

    /**
     * The gateway is given a fixed name here, and the TradingTimeService is built from the same
     * IMDG provider rather than injected.
     */
    @Autowired
    public InspectionObligations(ImdgProvider imdgProvider,
                                 RegistryManager registryManager,
                                 AssetTBFProcessing assets,
                                 GatewayRequester gateway,
                                 PlanBalanceCalc planBalanceCalc) {
        this.log = LoggerFactory.getLogger(getClass());
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.registryManager = registryManager;
        this.assets = assets;
        this.gateway = gateway;
        this.planBalanceCalc = planBalanceCalc;

        this.gateway.setName("InspectionObligations|OM*T");
        tradingTimeService = new TradingTimeService(imdgProvider);
    }

    @Override
    public StageResult submit(Task<?> task) {
        // The payload is cast before the task type is checked, and only its session id is used.
        var payload = (InspectionPoolPayload) task.getData();
        return switch (task.getTaskType()) {
            case InspectionObligations -> inspectionObligations(payload.getSessionId());
            default -> throw new IllegalStateException("Unknown task type: " + task.getTaskType());
        };
    }

    /**
     * Runs the whole stage and always reports success; the outcome for each group is kept in the
     * statuses and comments of its registries, not in the returned result.
     */
    private StageResult inspectionObligations(Long sessionId) {
        // Selects registries whose code is one of the four trading params and whose status is
        // POOL, for example "(<code condition>) and registryStatus = '<POOL key>'".
        final String sqlCondition = format("(%s) and registryStatus = '%s'",
                RegistryCodeSqlBuilder.getInstance(
                        OS_T, OM_T, TS_T, TM_T
                ).build(),
                POOL.getKey());
        Collection<Registry> registriesToProcess = registryImdg.getCollectionObjectsBySQL(sqlCondition);
        // як бы первую группу первой
        List<Entry<Long, List<Registry>>> registriesByGroupSorted = registriesToProcess.stream()
                .collect(groupingBy(Registry::getGroupId))
                .entrySet()
                .stream()
                .sorted((entry1, entry2) -> {
                    // Groups come from groupingBy, so none is empty and the MIN_VALUE fallback is
                    // not reached; a group with ids 7 and 12 sorts before one with ids 9 and 10.
                    long minId1 = entry1.getValue().stream().mapToLong(TordenorObjectBase::getId).min().orElse(Long.MIN_VALUE);
                    long minId2 = entry2.getValue().stream().mapToLong(TordenorObjectBase::getId).min().orElse(Long.MIN_VALUE);
                    return Long.compare(minId1, minId2);
                })
                .toList();
        log.info("found {} ({} groups) registries by sql: {}", registriesToProcess.size(), registriesByGroupSorted.size(), sqlCondition);

        // The label lets a failed group be abandoned from inside the inner registry loop without
        // running the status and transfer steps below.
        key:
        for (var entry : registriesByGroupSorted) {
            List<Registry> group = entry.getValue();

            // Only registries of designation O are checked for coverage; the other members of the
            // group are updated later through their company.
            List<Registry> obligationsInGroup = group.stream().filter(registry -> getEnumByKey(RegistryDesignation.class, registry.getRegistryDesignation()) == RegistryDesignation.O).toList();
            log.debug("Find {} obligation with ids: {} in group: {}",
                    obligationsInGroup.size(),
                    obligationsInGroup.stream().map(TordenorObjectBase::getId).collect(toList()),
                    entry.getKey());

            // Reset to false after each obligation, so each CheckResult holds the result for its
            // own obligation only.
            boolean isUncovered = false;
            List<CheckResult> checkResults = new ArrayList<>();
            for (var obligation : obligationsInGroup) {
                // In FINL, UNIT and MEDM sessions, obligations with instrument type S are recorded
                // as covered without any asset lookup.
                if ((SessionType.FINL.equals(sessionType) || SessionType.UNIT.equals(sessionType) || SessionType.MEDM.equals(sessionType)) && RegistryInstrumentType.S.equalsByKey(obligation.getRegistryInstrumentType())) {
                    checkResults.add(new CheckResult(obligation, false));
                    continue;
                }

                String sqlAssetRegistryCondition = searchAssetsByObligationSql(obligation);
                log.debug("search asset by registry.id={} sql {}", obligation.getId(), sqlAssetRegistryCondition);
                // The first matching asset is used; if several match, only that one's balance is
                // compared.
                Registry asset = registryImdg.getFirstObjectBySQL(sqlAssetRegistryCondition);

                if (nonNull(asset)) {

                    // The obligation is uncovered when its balance exceeds the asset's: 150
                    // against 100 gives compareTo 1, so it is uncovered, while 100 against 100 is
                    // covered.
                    if (obligation.getBalance().compareTo(asset.getBalance()) > 0) {
                        log.warn("groupId: {}: {}", obligation.getGroupId(), msgResolver.resolve(new EnumMessage(InsecurityObligation, obligation.getCompanyId())));
                        isUncovered = true;
                    }

                } else {
                    log.warn("Not found asset by registry.id={}", obligation.getId());
                    isUncovered = true;
                }

                checkResults.add(new CheckResult(obligation, isUncovered));
                isUncovered = false;
            }

            // Looked up across the whole group, not only the obligations, so the gateway step
            // below can run for an OM_T of any designation.
            Optional<Registry> omt =
                    group.stream()
                            .filter(rgs -> equalsByCode(OM_T, rgs))
                            .findFirst();

            for (var rgs : group) { // если не нашел А**T то переводит все о*** и т*** группы в статус ошибки
                // Fails every group member plus any registries of the group with another
                // settlement date, always with FAIL even in MEDM sessions, and each one gets the
                // A__tNotFound comment.
                Runnable failGroup = () ->
                        concat(group.stream(),
                                getRefundDateRgsIfPresent(group).stream())
                                .forEach(registry -> {
                                    registry.setComment(msgResolver.resolve(A__tNotFound));
                                    updateRegistryStatus(registry, FAIL);
                                });

                // A registry with an unknown instrument type fails the whole group because the
                // A__T type cannot be derived without it.
                RegistryInstrumentType mOrS = getEnumByKey(RegistryInstrumentType.class, rgs.getRegistryInstrumentType());
                if (mOrS == null) {
                    log.error("RegistryInstrumentType is null for groupId {} {}.id={}", entry.getKey(), rgs.getRegistryCode(), rgs.getId());
                    failGroup.run();
                    continue key;
                } else {
                    // Registries of section MKR with instrument type S are exempt from the A__T
                    // check; every other member must have one.
                    if (!(Section.MKR.equalsByKey(rgs.getSection()) &&
                            (mOrS.equals(RegistryInstrumentType.S)))) {
                        Optional<Registry> a__t = assets.searchByTcrCompanyAccount(rgs, RegistryTradingParams.A__T.type(mOrS));
                        if (a__t.isEmpty()) {
                            log.debug("groupId {}, {}.id={} - A**T not found. settings FAIL to group", entry.getKey(), rgs.getRegistryCode(), rgs.getId());
                            failGroup.run();
                            continue key;
                        }
                    }
                }
            }

            // OM*T
            if (SessionType.FINL.equals(sessionType)
                    && omt.isPresent()
                    && checkResults.stream().noneMatch(CheckResult::isUncovered)
                    && tradingTimeService.isTradingTime()) {
                // OM*T
                Optional<Boolean> gatewayReceived = gateway.gatewayRequestAndWait(() -> from(omt.get()));
                // An empty result means no response arrived; it is logged and then treated the
                // same as a negative answer.
                if (gatewayReceived.isEmpty()) {
                    log.error("Gateway not received response for groupId: {}. ", entry.getKey());
                }

                // A refusal or no response marks only the CheckResult of the OM_T registry as
                // uncovered; if OM_T is not of designation O it has no CheckResult, so nothing
                // changes.
                if (!gatewayReceived.orElse(false)) {
                    // Установить isUncovered в true для proiobligation группы
                    checkResults
                            .stream()
                            .filter(chk -> chk.registry().getId().equals(omt.get().getId()))
                            .findFirst()
                            .ifPresent(chk -> chk.isUncovered = true);
                }
            }

            // Statuses are written before any transfer, so a group that reaches the transfer loop
            // is already OK.
            defineStatusAndUpdateRegistry(checkResults, group);

            // Transfers run only when every check result, including the gateway outcome, is
            // covered.
            if (checkResults.stream().noneMatch(CheckResult::isUncovered)) {
                Instant now = Instant.now();
                for (Registry registry : group) {
                    RegistryInstrumentType mOrS = getEnumByKey(RegistryInstrumentType.class, registry.getRegistryInstrumentType());
                    // Registries with an unknown instrument type are skipped here; only the A__T
                    // check above fails a group for this.
                    if (mOrS == null) continue;
                    Optional<Registry> a__t = assets.searchByTcrCompanyAccount(registry, RegistryTradingParams.A__T.type(mOrS));
                    // A__B and A__F are looked up from the found A__T, and a zeroed copy of A__T
                    // is created and inserted when one is missing, so both are present whenever
                    // A__T is.
                    Optional<Registry> a__b = a__t.map(a__tFound -> assets
                            .searchByTcrCompanyAccount(a__tFound, RegistryTradingParams.A__B.type(mOrS))
                            .orElseGet(() -> copyB(a__tFound)));
                    Optional<Registry> a__f = a__t.map(a__tFound -> assets
                            .searchByTcrCompanyAccount(a__tFound, RegistryTradingParams.A__F.type(mOrS))
                            .orElseGet(() -> copyF(a__tFound)));

                    log.debug("registry {}.id={}: {}", registry.getRegistryCode(), registry.getId(),
                            a__t.map(r ->
                                    format("A**T.id=%d/A**B.id=%d/A**F.id=%d", a__t.get().getId(), a__b.get().getId(), a__f.get().getId())
                            ).orElse("A**T/A**B/A**F not found"));
                    if (a__t.isPresent()) {
                        // Obligations of designation O move their balance as a negative amount,
                        // while every other designation moves it as is; a balance of 50 on an O
                        // registry gives -50.
                        BigDecimal amount = safeBD(registry.getBalance());
                        if (getEnumByKey(RegistryDesignation.class, registry.getRegistryDesignation()) == RegistryDesignation.O)
                            amount = amount.negate();
                        else if (getEnumByKey(RegistryDesignation.class, registry.getRegistryDesignation()) == RegistryDesignation.T) {
                            // nothing
                        }

                        // The session id is stamped on A__B before processing so the movement is
                        // tied to this session.
                        a__b.get().setSessionId(sessionId);
                        assets.process(a__b.get(), a__t.get(), a__f.get(), amount);
                        // TODO является ли создание и проведение А*В *и*А? или просто А*В? или просто создание А*В и *И*А не было?
                    }
                }
            }
        }

        // Runs once after all groups, including those that were failed or left uncovered.
        planBalanceCalc.stageRevision2(sessionId);

        return new StageResult<>(null, true);
    }

    /**
     * Mutable on purpose, so the gateway step can mark an already recorded obligation as
     * uncovered.
     */
    private static final class CheckResult {
        private final Registry registry;
        private boolean isUncovered;

        private CheckResult(Registry registry, boolean isUncovered) {
            this.registry = registry;
            this.isUncovered = isUncovered;
        }

        public Registry registry() {
            return registry;
        }

        public boolean isUncovered() {
            return isUncovered;
        }
    }

    /**
     * Builds the SQL for the asset matching an obligation: designation A, unit F, the obligation's
     * instrument type, and the same clearing registry id, security symbol and company id, e.g.
     * "... and companyId = 42".
     */
    private String searchAssetsByObligationSql(Registry obligation) {
        RegistryTradingParams counterRegistryTradingParams = null;

        if (getEnumByKey(RegistryInstrumentType.class, obligation.getRegistryInstrumentType()) == RegistryInstrumentType.S) {
            counterRegistryTradingParams = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.S, null, F);
        } else if (getEnumByKey(RegistryInstrumentType.class, obligation.getRegistryInstrumentType()) == RegistryInstrumentType.M) {
            counterRegistryTradingParams = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.M, null, F);
        }

        return format(
                "%s and tradingClearingRegistryId = '%s' and securitySymbol = '%s' and companyId = %d",
                RegistryCodeSqlBuilder.getInstance(counterRegistryTradingParams).build(),
                obligation.getTradingClearingRegistryId(),
                obligation.getSecuritySymbol(),
                obligation.getCompanyId()
        );
    }

    /**
     * Clones the source, zeroes its state through RegistryManager, switches the unit to F and
     * recomputes the code from the changed fields before inserting it into the IMDG.
     */
    private Registry copyF(Registry rgs) {
        Registry rgsF = (Registry) rgs.clone();
        RegistryManager.zeroState(rgsF);
        rgsF.setRegistryUnit(F.getKey());
        rgsF.setRegistryCode(clearingCode(rgsF));
        registryImdg.insert(rgsF);
        log.debug("created {}.id={} by {}.id={}", rgsF.getRegistryCode(), rgsF.getId(), rgs.getRegistryCode(), rgs.getId());

        return rgsF;
    }

    /**
     * Same as copyF but with unit B; the code is recomputed after the unit is set so that it
     * matches the new unit.
     */
    private Registry copyB(Registry rgs) {
        Registry rgsB = (Registry) rgs.clone();
        RegistryManager.zeroState(rgsB);

        rgsB.setRegistryUnit(RegistryUnit.B.getKey());
        rgsB.setRegistryCode(clearingCode(rgsB));
        registryImdg.insert(rgsB);
        log.debug("created {}.id={} by {}.id={}", rgsB.getRegistryCode(), rgsB.getId(), rgs.getRegistryCode(), rgs.getId());

        return rgsB;
    }

    /**
     * Applies the group outcome to all members at once: if any obligation is uncovered, no member
     * is set to OK.
     */
    private void defineStatusAndUpdateRegistry(List<CheckResult> checkResults, List<Registry> registries) {
        boolean isOneUncovered = checkResults.stream().anyMatch(checkResult -> checkResult.isUncovered);
        log.debug("groupId {}, uncovered: {}", registries.stream().findFirst().map(Registry::getGroupId).orElse(null), isOneUncovered);

        // all or nothing
        String commentErr = msgResolver.resolve(InsecurityObligation, checkResults.stream()
                .filter(CheckResult::isUncovered)
                .map(chk -> chk.registry.getCompanyId())
                .findFirst().orElse(null));

        if (isOneUncovered) {
            for (var checkResult : checkResults) {
                // The counterpart is the first group member with the same company but a different
                // designation than the checked obligation.
                Optional<Registry> tRegistryWithSameCompany = registries.stream()
                        .filter(registry -> registry.getCompanyId().equals(checkResult.registry.getCompanyId())
                                && !registry.getRegistryDesignation().equals(checkResult.registry.getRegistryDesignation()))
                        .findFirst();
                checkResult.registry.setComment(commentErr);

                // An uncovered obligation gets UNCV, or MNG in MEDM sessions; covered obligations
                // and all counterparts get FAIL, or MNG in MEDM sessions. Members that are neither
                // checked nor counterparts keep their status.
                if (checkResult.isUncovered) {
                    updateRegistryStatus(checkResult.registry, uncvStatus());
                    tRegistryWithSameCompany.ifPresent(registry -> updateRegistryStatus(registry, failStatus()));
                } else {
                    updateRegistryStatus(checkResult.registry, failStatus());
                    tRegistryWithSameCompany.ifPresent(registry -> updateRegistryStatus(registry, failStatus()));
                }
            }
            // Registries of the same group with another settlement date are failed with FAIL,
            // regardless of session type.
            Collection<Registry> refundRgs = getRefundDateRgsIfPresent(registries);
            refundRgs.forEach(rgs -> updateRegistryStatus(rgs, FAIL));
        } else {
            // With every obligation covered, each member of the group is set to OK.
            registries.forEach(registry -> updateRegistryStatus(registry, OK));
        }
    }

    /**
     * Получить реестры группы с другой датой расчётов, если в группе задана дата возврата
     */
    private Collection<Registry> getRefundDateRgsIfPresent(List<Registry> registries) {
        // Applies only when some member has a refund date and the session is not MEDM; the group
        // id and settlement date come from the first member that has both.
        if (registries.stream().anyMatch(rgs -> rgs.getRefundDate() != null) && !SessionType.MEDM.equals(sessionType)) {
            Optional<Pair<Long, LocalDate>> groupIdAndSettleDate =
                    registries.stream()
                            .map(rgs -> new Pair<>(rgs.getGroupId(), rgs.getSettlementDate()))
                            .filter(pair -> pair.getFirst() != null)
                            .filter(pair -> pair.getSecond() != null)
                            .findFirst()
                    ;
            if (groupIdAndSettleDate.isEmpty()) return Collections.emptyList();

            var pb = registryImdg.predicateBuilder();
            // Returns every registry with that group id and a different settlement date, e.g.
            // group 5 settling on the first date returns its members settling on the second.
            return registryImdg.getCollectionObjectsByPredicate(
                    pb.and(pb.equals("groupId", groupIdAndSettleDate.get().getFirst()),
                            pb.not(pb.equals("settlementDate", groupIdAndSettleDate.get().getSecond())))
            );
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Each status change also stamps the update time and writes the registry back to the IMDG at
     * once.
     */
    private void updateRegistryStatus(Registry registry, RegistryStatus registryStatus) {
        log.debug("Update registry.id: {} to {}", registry.getId(), registryStatus.getKey());
        registry.setRegistryStatus(registryStatus.getKey());
        registry.setUpdated(Instant.now());
        registryImdg.update(registry);
    }

    /**
     * MEDM sessions use MNG in place of both UNCV here and FAIL in failStatus.
     */
    private RegistryStatus uncvStatus() {
        return SessionType.MEDM.equals(sessionType) ? MNG : UNCV;
    }

    private RegistryStatus failStatus() {
        return SessionType.MEDM.equals(sessionType) ? MNG : FAIL;
    }
}
