/*
 * Runs the deposit-return inspection stage. It loads pooled OS*T/OM*T/TS*T/TM*T registries and
 * groups them by groupId. Each group gets one status from the OM*T balance, checked in turn
 * against a DM*X, a DM*T(INFO), a DM*T(CLRN), and finally the initiator category plus an optional
 * gateway approval. When a group passes through a DM*T check or the final rule, the OM*T amount
 * moves from the sender's AM*F asset to the receiver's, and the resulting A__B registries are
 * stamped with the session id. After all groups are done, PlanBalanceCalc.stageRevision2 subtracts
 * those A__B balances from the A__T plan balances.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.service.AssetTrio;
import ru.tordenor.clearing.service.integration.GatewayRequestCreator;
import ru.tordenor.clearing.service.registry.AssetTBFProcessing;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.clearing.service.schedule.TradingTimeService;
import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.clearing.session.stage.task.InspectionPoolPayload;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.enumeration.RegistryCapacity;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.number.BigDecimalUtil;

/**
 * Checks pooled OM*T/TM*T obligation groups against DM*X/DM*T coverage and AM*F assets
 * and sets the resulting status to each group.
 */

@Service
@Scope("prototype")
public class InspectionObligationsDepositReturn implements ISessionStage {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private final Imdg<Registry> registryImdg;

    private final Imdg<ClearingMemberCategory> categoryImdg;

    /**
     * The only mutable state, set through setSessionType. FINL and UNIT lead to FAIL/UNCV
     * outcomes, and any other value, including null, leads to MNG. Only FINL enables the gateway
     * call, and only XDEP stops the flow at a failed DM*T check.
     */
    private SessionType sessionType;

    private final RegistryManager rgsMng;

    private final AssetTBFProcessing assets;

    private final TradingTimeService tradingTimeService;

    /**
     * Named in the constructor and used only by gatewayIfNeeded.
     */
    private final GatewayRequester gateway;

    private final PlanBalanceCalc planBalanceCalc;

    @Autowired
    public InspectionObligationsDepositReturn(ImdgProvider imdgProvider, RegistryManager rgsMng, AssetTBFProcessing assets, TradingTimeService tradingTimeService,
                                              GatewayRequester gateway, PlanBalanceCalc planBalanceCalc) {
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.categoryImdg = imdgProvider.getImdg("Map_ClearingMemberCategory", ClearingMemberCategory.class);
        this.rgsMng = rgsMng;
        this.assets = assets;
        this.tradingTimeService = tradingTimeService;
        this.gateway = gateway;
        this.planBalanceCalc = planBalanceCalc;
        this.gateway.setName("InspectionObligationsDepositReturn|OM*T");
    }

    @Override
    public StageResult<?> submit(Task<?> task) {
        // The data is cast before the task type is checked. Any task sent here must carry an
        // InspectionPoolPayload, or a ClassCastException is thrown even for an unknown type.
        InspectionPoolPayload payload = (InspectionPoolPayload) task.getData();
        switch (task.getTaskType()) {
            case InspectionObligations:
                return inspectionObligations(payload.getSessionId());
            default: {
                throw new IllegalStateException("Unknown task type: " + task.getTaskType());
            }
        }
    }

    /**
     * Decides whether the OM*T may proceed under the final rule. Only in a FINL session during
     * trading time does it send a gateway request built from the OM*T and block for the answer,
     * and no answer counts as refusal. Otherwise it returns true without a request, so UNIT
     * sessions and FINL outside trading time pass this check.
     */
    private boolean gatewayIfNeeded(Registry omt) {
        if (SessionType.FINL.equals(sessionType) && tradingTimeService.isTradingTime()) {
            Optional<Boolean> gatewayReceived = gateway.gatewayRequestAndWait(() -> GatewayRequestCreator.from(omt));
            if (gatewayReceived.isEmpty()) {
                log.error("gateway not received response for om*t.id: {}. ", omt.getId());
            } else {
                log.debug("gateway response for om*t.id {}: approved {}", omt.getId(), gatewayReceived.get());
            }
            return gatewayReceived.orElse(false);
        } else {
            log.trace("gateway not needed for om*t.id: {}", omt.getId());
            return true;
        }
    }


    /**
     * Handles every pooled group once per call and writes each status immediately through
     * updateStatus. It always reports success, so failures show up only as registry statuses.
     */
    private StageResult<?> inspectionObligations(Long sessionId) {
        String sqlCondition = String.format("(%s) and registryStatus = '%s'",
                RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.OS_T, RegistryTradingParams.OM_T,
                        RegistryTradingParams.TS_T, RegistryTradingParams.TM_T).build(),
                RegistryStatus.POOL.getKey()
        );
        // groupingBy needs a non-null groupId on every selected registry. Sorting the entries by
        // key fixes the processing order, and with it the order of asset updates, across runs.
        List<Map.Entry<Long, List<Registry>>> registriesByGroupSorted =
                registryImdg.getCollectionObjectsBySQL(sqlCondition)
                        .stream()
                        .collect(Collectors.groupingBy(Registry::getGroupId))
                        .entrySet().stream()
                        .sorted(Map.Entry.comparingByKey())
                        .toList();

        log.info("registry groups found {}", registriesByGroupSorted.size());
        for (Map.Entry<Long, List<Registry>> entry : registriesByGroupSorted) {
            List<Registry> group = entry.getValue();
            Optional<Registry> omtInGroupO = group.stream()
                    .filter(registry -> equalByRgs(RegistryTradingParams.OM_T, registry))
                    .findFirst();
            Optional<Registry> tmtInGroupO = group.stream()
                    .filter(registry -> equalByRgs(RegistryTradingParams.TM_T, registry))
                    .findFirst();
            // Without both an OM*T and a TM*T the group can't be checked. Every registry in it
            // gets the plain failure status (FAIL in FINL/UNIT, MNG otherwise), so the
            // OM*T-specific UNCV is not used here.
            if (omtInGroupO.isEmpty() || tmtInGroupO.isEmpty()) {
                log.error("groupId {} failed to find OM*T/TM*T registry", entry.getKey());
                group.forEach(rgs -> updateStatus(rgs, registryStatusFailed()));
                continue;
            }
            Registry omtRgs = omtInGroupO.get();
            Registry tmtRgs = tmtInGroupO.get();

            log.debug("groupId={}, OM*T.id={}", entry.getKey(), omtRgs.getId());

            // This amount is what every later coverage check compares against and what is moved
            // between the AM*F assets.
            BigDecimal omtBalance = BigDecimalUtil.safeBD(omtRgs.getBalance());

            // isBefore is strict, so equal value and settlement dates take the else branch just
            // like a missing date.
            if (omtRgs.getValueDate() != null
                    && omtRgs.getSettlementDate() != null
                    && omtRgs.getValueDate().isBefore(omtRgs.getSettlementDate())) {
                // .. DM*X check

                Optional<Registry> dmx = rgsMng.searchDmxByCounterParty(omtRgs);
                // A found DM*X decides the group on its own. Only when no DM*X exists does the
                // flow go on to the AM*F and DM*T checks.
                if (dmx.isPresent()) {
                    BigDecimal dmxBalance = BigDecimalUtil.safeBD(dmx.get().getBalance());

                    log.debug("OM*T.id={} -> DM*X.id={}, dmxBalance={}, omtBalance={}",
                            omtRgs.getId(), dmx.get().getId(), dmxBalance, omtBalance);

                    // compareTo ignores scale, so 100.00 covers 100. Example: OM*T 100 with DM*X
                    // 120 makes the whole group OK. With DM*X 80, the OM*T becomes UNCV
                    // (FINL/UNIT) or MNG, the rest become FAIL or MNG, and the DM*X itself is set
                    // to UNCV. No assets are moved on this path.
                    if (dmxBalance.compareTo(omtBalance) >= 0) {
                        // DM*X >= OM*T
                        group.forEach(rgs -> updateStatus(rgs, RegistryStatus.OK));
                        continue;
                    } else {
                        group.forEach(rgs -> updateStatus(rgs, registryStatusFailed(rgs)));
                        updateStatus(dmx.get(), RegistryStatus.UNCV);
                        continue;
                    }
                }
            } else {
                // value date is missing or not before settlement date: group is left unchanged
                continue;
            }

            // .. search AM*F assets by OM*T and TM*T

            Optional<Registry> amfAssetO = searchAssetByOMT(omtRgs);
            // The receiver's AM*F is found with the TM*T's clearing registry id and company, the
            // sender's with the OM*T's.
            Optional<Registry> amfAssetReceiverO = searchAssetByOMT(tmtRgs);
            if (amfAssetO.isEmpty()) {
                log.error("OM*T register.id={} groupId={} failed to find AM*F asset", omtRgs.getId(), entry.getKey());
                group.forEach(rgs -> updateStatus(rgs, registryStatusFailed()));
                continue;
            }
            if (amfAssetReceiverO.isEmpty()) {
                log.error("TM*T register.id={} groupId={} failed to find AM*F asset", tmtRgs.getId(), entry.getKey());
                group.forEach(rgs -> updateStatus(rgs, registryStatusFailed()));
                continue;
            }
            Registry amfAsset = amfAssetO.get();

            log.debug("groupId={}, AM*F.id={}", entry.getKey(), amfAsset.getId());

            // Only the sender's AM*F balance is compared with the OM*T amount; the receiver's
            // asset is only credited.
            BigDecimal amfBalance = BigDecimalUtil.safeBD(amfAsset.getBalance());
            // Applies a signed amount to an AM*F through AssetTrio processing. When a trio comes
            // back, its A__B is stamped with this session id and saved, which is how
            // stageRevision2 finds it after the loop.
            BiConsumer<Registry, BigDecimal> processAssetsAndSetSessionId = (amf, amount) -> {
                Optional<AssetTrio> asts = assets.processByAm_f(amf, amount);
                if (asts.isPresent()) {
                    asts.get().a__b().setSessionId(sessionId);
                    registryImdg.update(asts.get().a__b());
                }
            };

            // .. DM*T

            Optional<Registry> dmtInfo = rgsMng.searchDmtInfo(omtRgs);
            if (dmtInfo.isPresent()) {
                BigDecimal dmtBalance = BigDecimalUtil.safeBD(dmtInfo.get().getBalance());

                log.debug("OM*T.id={} -> DM*T(INFO).id={}, dmtBalance={}, omtBalance={}, amfBalance={}",
                        omtRgs.getId(), dmtInfo.get().getId(), dmtBalance, omtBalance, amfBalance);

                // Both the DM*T coverage and the sender's AM*F must reach the OM*T amount.
                // Example: OM*T 100, DM*T 150, AM*F 120 passes, so the sender's AM*F gets -100 and
                // the receiver's +100. With AM*F 90 the check fails: in XDEP the group is failed,
                // otherwise the CLRN check is tried next.
                if (dmtBalance.compareTo(omtBalance) >= 0 && amfBalance.compareTo(omtBalance) >= 0) {
                    group.forEach(rgs -> updateStatus(rgs, RegistryStatus.OK));

                    // Statuses are written before the asset update and stay OK even when
                    // processByAm_f returns no trio.
                    processAssetsAndSetSessionId.accept(amfAsset, omtBalance.negate());
                    processAssetsAndSetSessionId.accept(amfAssetReceiverO.get(), omtBalance);

                    continue;
                } else if (SessionType.XDEP.equals(sessionType)) {
                    group.forEach(rgs -> updateStatus(rgs, registryStatusFailed(rgs)));
                    continue;
                }
            }

            // Reached when no DM*T(INFO) exists, or when it failed outside XDEP. The same coverage
            // rules apply.
            Optional<Registry> dmtClnr = rgsMng.searchDmtClrn(omtRgs);
            if (dmtClnr.isPresent()) {
                BigDecimal dmtBalance = BigDecimalUtil.safeBD(dmtClnr.get().getBalance());

                log.debug("OM*T.id={} -> DM*T(CLNR).id={}, dmtBalance={}, omtBalance={}, amfBalance={}",
                        omtRgs.getId(), dmtClnr.get().getId(), dmtBalance, omtBalance, amfBalance);

                if (dmtBalance.compareTo(omtBalance) >= 0 && amfBalance.compareTo(omtBalance) >= 0) {
                    group.forEach(rgs -> updateStatus(rgs, RegistryStatus.OK));

                    processAssetsAndSetSessionId.accept(amfAsset, omtBalance.negate());
                    processAssetsAndSetSessionId.accept(amfAssetReceiverO.get(), omtBalance);

                    continue;
                } else if (SessionType.XDEP.equals(sessionType)) {
                    group.forEach(rgs -> updateStatus(rgs, registryStatusFailed(rgs)));
                    continue;
                }
            }

            // Final rule when no DM*X/DM*T covered the group. It requires a FINL or UNIT session,
            // a sender AM*F at least the OM*T amount, a category-V counterparty, and gateway
            // approval. The conditions short-circuit in this order, so the gateway is called only
            // when all earlier ones hold.
            if ((SessionType.FINL.equals(sessionType) || SessionType.UNIT.equals(sessionType))
                    && amfBalance.compareTo(omtBalance) >= 0 && initiatorV(omtRgs) && gatewayIfNeeded(omtRgs)) {
                log.debug("OM*T.id={} -> no DM*X/DM*T(INFO/CLRN) registry found. FINL, initiator.category='V' " +
                        "and am*f > om*t: setting OK status to group", omtRgs.getId());
                group.forEach(rgs -> updateStatus(rgs, RegistryStatus.OK));

                processAssetsAndSetSessionId.accept(amfAsset, omtBalance.negate());
                processAssetsAndSetSessionId.accept(amfAssetReceiverO.get(), omtBalance);

            } else {
                log.info("OM*T.id={} -> no DM*X/DM*T(INFO/CLRN) registry found. " +
                        "setting {} status to group", omtRgs.getId(), registryStatusFailed());
                // Uses the per-registry failure status: in FINL/UNIT the OM*T gets UNCV and the
                // others FAIL; in other sessions all get MNG.
                group.forEach(rgs -> updateStatus(rgs, registryStatusFailed(rgs)));
            }
        }
        // Runs after the loop because it reads the A__B registries stamped with sessionId during
        // asset processing.
        planBalanceCalc.stageRevision2(sessionId);
        return new StageResult<>(null, true);
    }

    /**
     * Returns true when a ClearingMemberCategory row with category V exists for the OM*T's
     * counterparty company. A null counterparty returns false without a query.
     */
    private boolean initiatorV(Registry omtRgs) {
        if (omtRgs.getCounterPartyId() == null) {
            return false;
        }
        ClearingMemberCategory ctgr = categoryImdg.getFirstObjectBySQL("companyId = %d and clearingMemberCategory = '%s'"
                .formatted(omtRgs.getCounterPartyId(), ClearingCategory.V.getKey())
        );
        return ctgr != null;
    }

    /**
     * Each call writes the registry back to the IMDG at once with a fresh updated time, so a group
     * is saved one registry at a time rather than as a unit.
     */
    private void updateStatus(Registry registry, RegistryStatus registryStatus) {
        log.trace("Update registry.id: {} to {}", registry.getId(), registryStatus.getKey());
        registry.setRegistryStatus(registryStatus.getKey());
        registry.setUpdated(Instant.now());
        registryImdg.update(registry);
    }

    /**
     * Returns the first AM*F registry that shares the obligation's tradingClearingRegistryId and
     * companyId, or empty when none matches.
     */
    private Optional<Registry> searchAssetByOMT(Registry obligation) {
        String sqlCondition = String.format("%s and tradingClearingRegistryId = '%s' and companyId = '%s'",
                RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.AM_F).build(),
                obligation.getTradingClearingRegistryId(),
                obligation.getCompanyId());
        Registry amf = registryImdg.getFirstObjectBySQL(sqlCondition);
        return Optional.ofNullable(amf);
    }

    /**
     * Converts the registry's four stored keys into enums and asks the trading-parameter code
     * whether they match it.
     */
    private static boolean equalByRgs(RegistryTradingParams rgsParams, Registry rgs) {
        return rgsParams.equalByRegistry(
                IEnumKey.getEnumByKey(RegistryDesignation.class, rgs.getRegistryDesignation()),
                IEnumKey.getEnumByKey(RegistryInstrumentType.class, rgs.getRegistryInstrumentType()),
                IEnumKey.getEnumByKey(RegistryCapacity.class, rgs.getRegistryCapacity()),
                IEnumKey.getEnumByKey(RegistryUnit.class, rgs.getRegistryUnit())
        );
    }

    /**
     * Manage/Fail status depend on session type
     */
    private RegistryStatus registryStatusFailed() {
        // Used where a lookup failed (missing OM*T/TM*T or AM*F), so every registry in the group
        // gets the same value.
        if (!SessionType.FINL.equals(sessionType) && !SessionType.UNIT.equals(sessionType)) {
            return RegistryStatus.MNG;
        } else {
            return RegistryStatus.FAIL;
        }
    }

    /**
     * Manage/Fail status depend on session type; OM*T registries get UNCV in FINL/UNIT sessions
     */
    private RegistryStatus registryStatusFailed(Registry registry) {
        if (!SessionType.FINL.equals(sessionType) && !SessionType.UNIT.equals(sessionType)) {
            return RegistryStatus.MNG;
        } else {
            if (equalByRgs(RegistryTradingParams.OM_T, registry)) {
                return RegistryStatus.UNCV;
            } else {
                return RegistryStatus.FAIL;
            }
        }
    }

    /**
     * Sets the session type read by every status and gateway decision. Nothing in this class
     * resets it between runs.
     */
    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

}
