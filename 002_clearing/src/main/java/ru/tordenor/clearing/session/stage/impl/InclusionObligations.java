/*
 * Moves today's qualifying registry obligations into the pool for a clearing session, then stamps
 * the matching execution records with that session id. submit hands an InclusionToPool task to
 * inclusionToPool, which builds a registry predicate, fetches and groups obligations by groupId,
 * updates each one, and calls updateExecutions once per group. The optional sessionType and
 * registry conditions are per-instance state that shape the predicate, so they must be set before
 * submit. The session type also picks which execution map is updated, with the group's section as
 * the fallback.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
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
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.clearing.session.stage.task.InclusionToPoolPayload;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.text.TextUtil;

/**
 * Prototype scope gives each Spring lookup its own instance, so the accumulated conditions and
 * session type belong to whoever obtained it.
 */
@Service
@Scope("prototype")
public class InclusionObligations implements ISessionStage {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private ImdgProvider imdgProvider;

    private ImdgId idGenerator;

    private Imdg<Registry> registryImdg;
    private Imdg<Session> sessionImdg;
    private final Imdg<ExecutionDeposit> executionDepositImdg;
    private final Imdg<ExecutionFond> executionFondImdg;
    private final Imdg<ExecutionCurrency> executionCurrImdg;

    private KafkaSender kafkaSender;

    /**
     * When non-empty, these conditions replace the default sessionId and PROC-status checks rather
     * than adding to them.
     */
    private final List<Supplier<ImdgPredicate>> registryConditions = new ArrayList<>();

    /**
     * Null means the type is read from the Session record on each use and no session-type filter
     * is added to the registry query.
     */
    private SessionType sessionType;

    /**
     * Used only by sessionTypePredicate; inclusionToPool builds its own predicate builder per
     * call.
     */
    private final ImdgPredicateBuilder rgsPb;


    @Autowired
    public InclusionObligations(ImdgProvider imdgProvider) {

        this.imdgProvider = imdgProvider;

        this.idGenerator = imdgProvider.getImdgIdGenerator();

        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);

        this.sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);

        this.executionDepositImdg = imdgProvider.getImdg("Map_ExecutionDeposit", ExecutionDeposit.class);
        this.executionFondImdg = imdgProvider.getImdg("Map_ExecutionFond", ExecutionFond.class);
        this.executionCurrImdg = imdgProvider.getImdg("Map_ExecutionCurrency", ExecutionCurrency.class);

        this.rgsPb = registryImdg.predicateBuilder();

    }

    /**
     * Conditions only accumulate for the life of the instance; each is made anew at every
     * inclusion, so one that reads today's date reads the day of the run. Returns this for chaining.
     */
    public InclusionObligations addRegistryCondition(Supplier<ImdgPredicate> imdgPredicate){
        registryConditions.add(imdgPredicate);
        return this;
    }


    @Override
    public StageResult submit(Task<?> task) {
        // The cast runs before the task type is checked, so a payload of another class throws
        // ClassCastException rather than the IllegalStateException below.
        InclusionToPoolPayload payload = (InclusionToPoolPayload) task.getData();

        switch (task.getTaskType()) {
            case InclusionToPool:
                return inclusionToPool(payload.getSessionId(), payload.getCounterPartyId());
            default:
                throw new IllegalStateException("Unknown task type: " + task.getTaskType());
        }
    }

    private StageResult inclusionToPool(Long sessionId, Long counterPartyId) {
        // Fixed filter: designation O or T, instrument type S or M, and unit T, using each enum's
        // key.
        String sqlCondition =
                String.format("registryDesignation in ('%s', '%s') and registryInstrumentType in ('%s', '%s') and registryUnit = '%s'",
                        RegistryDesignation.O.getKey(),
                        RegistryDesignation.T.getKey(),
                        RegistryInstrumentType.S.getKey(),
                        RegistryInstrumentType.M.getKey(),
                        RegistryUnit.T.getKey());

        ImdgPredicateBuilder prdctBuilder = registryImdg.predicateBuilder();

        ImdgPredicate defaultCondition = prdctBuilder.sql(sqlCondition);

        if(sessionType != null){
            defaultCondition = prdctBuilder.and(defaultCondition, sessionTypePredicate());
        }

        ImdgPredicate registryPredicate;

        // Every supplier is called here, so each inclusion gets freshly built predicates.
        if(registryConditions.size() > 0){
            registryPredicate = prdctBuilder.and(defaultCondition,  prdctBuilder.and(registryConditions.stream().map(Supplier::get).toArray(ImdgPredicate[]::new)));
        } else {
            // For a UNIT session the registry must already carry this sessionId; for any other
            // type, or a null type, any sessionId passes. In both cases the status must be PROC.
            registryPredicate = prdctBuilder.and(new ImdgPredicate[]{
                    defaultCondition,
                    SessionType.UNIT.equals(sessionType) ? prdctBuilder.equals("sessionId", sessionId) : prdctBuilder.alwaysTrue(),
                    prdctBuilder.equals("registryStatus", RegistryStatus.PROC.getKey())});
        }

        log.info("Inclusion to pool with predicate: {}", registryPredicate.toString());

        Collection<Registry> obligations = registryImdg.getCollectionObjectsByPredicate(registryPredicate);

        // The settlement-date check runs in memory against the system's local date. Each fetched
        // registry needs a non-null settlement date and groupId, since isEqual and groupingBy
        // reject nulls.
        Map<Long, List<Registry>> registryByGroupId = obligations.stream()
                .filter(registry -> registry.getSettlementDate().isEqual(LocalDate.now()))
                .collect(Collectors.groupingBy(Registry::getGroupId));

        for (Map.Entry<Long, List<Registry>> groupEntry : registryByGroupId.entrySet()) {
            log.debug("Processing set of registry with groupId: {}", groupEntry.getKey());

            // Keeps the first section that TextUtil.isEmpty does not reject. updateExecutions
            // falls back to it when the session type does not pick an execution map.
            String rgsSection = null;

            for (Registry registry : groupEntry.getValue()) {
                registry.setRegistryStatus(RegistryStatus.POOL.getKey());
                registry.setClearingDate(LocalDate.now());
                registry.setSessionId(sessionId);
                // When the sessionType field is null, this reads the Session map once per
                // registry. An empty result leaves the registry's session type unchanged.
                obtainSessionType(sessionId).ifPresent(st -> registry.setSessionType(st.getKey()));
                registryImdg.update(registry);

                if(TextUtil.isEmpty(rgsSection)) rgsSection = registry.getSection();
            }

            // Runs once per group, after all of that group's registries are written.
            updateExecutions(sessionId, groupEntry.getKey(), rgsSection);
        }

        // Always reports success with a null result, even when no obligation matched.
        return new StageResult<>(null, true);
    }

    /**
     * The registry groupId is matched against the executions' exchangeExecutionId. T only serves
     * the unchecked casts of the three maps.
     */
    private <T extends ExecutionCommon> void updateExecutions(Long sessionId, Long rgsGroupId, String rgsSection){
        Instant now = Instant.now();
        SessionType type = obtainSessionType(sessionId).orElse(null);
        // A null sessionId stops here even when the sessionType field supplies a type.
        if(type == null || sessionId == null){
            log.debug("will not update executions#sessionId - couldn't determine session type");
            return;
        }

        Imdg<T> execImdg = null;

        // The session type decides the map first. For example, MEDM goes to deposit and CURR to
        // currency. Unlisted types fall back to the section: MKR goes to deposit, FOND to fond,
        // CURR to currency. Any other section, or a key with no matching Section, leaves the map
        // null.
        switch (type){
            case MEDM:case FINL:case XDEP:
                execImdg = (Imdg<T>) executionDepositImdg;
                break;
            case IPO0:case IPOB:case TRDT:case IPOT:
                execImdg = (Imdg<T>) executionFondImdg;
                break;
            case CURR:
                execImdg = (Imdg<T>) executionCurrImdg;
                break;
            default:
                Section section;
                if( (section = (Section)IEnumKey.getEnumByKey(Section.class, rgsSection)) != null){
                    if(section.equals(Section.MKR)){
                        execImdg = (Imdg<T>) executionDepositImdg;
                    } else if(section.equals(Section.FOND)){
                        execImdg = (Imdg<T>) executionFondImdg;
                    } else if(section.equals(Section.CURR)){
                        execImdg = (Imdg<T>) executionCurrImdg;
                    } else {
                        // section don't have execution
                    }
                }
                break;
        }

        // Reached when neither the session type nor the section selected a map; no executions are
        // touched.
        if(execImdg == null){
            log.warn("couldn't define Execution Type for session {}. Will not update executions#sessionId", type);
            return;
        }

        ImdgPredicateBuilder pb = execImdg.predicateBuilder();
        ImdgPredicate prdct = pb.equals("exchangeExecutionId", rgsGroupId);

        Collection<T> execs = execImdg.getCollectionObjectsByPredicate(prdct);

        // execImdg is assigned more than once, so the lambda needs this effectively final copy.
        Imdg<T> finalExecImdg = execImdg;
        execs.forEach(e -> {
            // Every execution in one call gets the same timestamp, taken at method entry.
            e.setUpdated(now);
            e.setSessionId(sessionId);

            finalExecImdg.update(e);
        });
    }

    /**
     * An explicitly set sessionType always wins over the stored Session record.
     */
    private Optional<SessionType> obtainSessionType(Long sessionId){
        if(this.sessionType != null) return Optional.of(this.sessionType);

        if(sessionId == null) return Optional.empty();

        Session session = sessionImdg.getSingleObjectByID(sessionId);
        // ofNullable below turns a null returned by getEnumByKey into an empty result.
        SessionType sessionType = (SessionType)IEnumKey.getEnumByKey(SessionType.class, session.getSessionType());

        return Optional.ofNullable(sessionType);
    }

    public void setSessionType(SessionType sessionType){
        this.sessionType = sessionType;
    }

    /**
     * FINL and MEDM both widen to registries of FINL, MEDM or XDEP, while any other type, XDEP
     * included, matches only itself.
     */
    private ImdgPredicate sessionTypePredicate(){
        if(sessionType != null)
            if(SessionType.FINL.equals(sessionType) || SessionType.MEDM.equals(sessionType))
                return rgsPb.or(new ImdgPredicate[]{rgsPb.equals("sessionType", SessionType.FINL.getKey()), rgsPb.equals("sessionType", SessionType.MEDM.getKey()), rgsPb.equals("sessionType", SessionType.XDEP.getKey())});
            else return rgsPb.equals("sessionType", sessionType.getKey());
        // Only reached with a null sessionType, which inclusionToPool never passes, since it calls
        // this only when the type is set.
        return rgsPb.alwaysTrue();
    }
}
