/*
 * Applies an unlock to registry balances as a session stage: submit unpacks an UnlockResources
 * task payload and hands it to unlockResources, which picks one of two predicate queries by mode,
 * then adjusts each selected record inside one data-grid transaction. The selection runs on the
 * plain Map_Registry view obtained in the constructor, while updates go through the transaction's
 * own view of the same map, so the writes commit or roll back together. Each record's balance
 * moves by the payload value, up for unit F and down for unit B, and the result carries the
 * selected records with their changed balances.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.clearing.session.stage.task.UnlockResourcesPayload;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.ImdgTransaction;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

@Service
@Scope("prototype")
@Deprecated
public class UnlockResources implements ISessionStage {

    private final Logger log = LoggerFactory.getLogger(getClass());

    protected final ImdgProvider imdgProvider;
    /**
     * Non-transactional view used only for the selects; updates use a view taken from the
     * transaction instead.
     */
    private final Imdg<Registry> registryImdg;

    @Autowired
    public UnlockResources(ImdgProvider imdgProvider) {
        this.imdgProvider = imdgProvider;
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
    }

    @Override
    public StageResult<?> submit(Task<?> task) {
        // Only the UnlockResources task type is handled; every other type throws
        // IllegalStateException instead of returning a result.
        switch (task.getTaskType()) {
            case UnlockResources:
                // The cast assumes this task type carries an UnlockResourcesPayload; any other
                // data here throws ClassCastException.
                UnlockResourcesPayload payload = (UnlockResourcesPayload) task.getData();
                return unlockResources(
                        payload.getSdfMode(),
                        payload.getAccount(),
                        payload.getSecurityId(),
                        payload.getFullNames(),
                        payload.getValue()
                );
            default:
                throw new IllegalStateException("Unknown task type: " + task.getTaskType());
        }
    }

    /**
     * Select Register.registryDesignation=A And Register.registryInstrumentType='M' And Register.registryUnit IN ('F','B')
     * for the given account and full names.
     */
    protected Collection<Registry> selectRegistryForSDF04(String account, Collection<String> fullNames) {
        // Both condition groups are joined with account equality and a match on any of the given
        // full names; fullNames must not be null because it is turned into an array for the in
        // clause.
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        ImdgPredicate query = pb.and(
                pb.and(
                        pb.equals("registryDesignation", RegistryDesignation.A.getKey()),
                        pb.equals("registryInstrumentType", RegistryInstrumentType.M.getKey()),
                        pb.or(
                                pb.equals("registryUnit", RegistryUnit.F.getKey()),
                                pb.equals("registryUnit", RegistryUnit.B.getKey()))
                ),
                pb.equals("account", account),
                pb.in("fullName", fullNames.toArray(new String[fullNames.size()]))
        );
        Collection<Registry> result = registryImdg.getCollectionObjectsByPredicate(query);
        log.trace("Selected {} registry's by sql: {}", result.size(), query);
        return result;
    }

    /**
     * Select Register.registryDesignation=A And Register.registryInstrumentType='S' And Register.registryUnit IN ('F','B')
     * for the given account and securityId.
     */
    protected Collection<Registry> selectRegistryForSDF12(String account, Long securityId) {
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        // Same filter shape as the SDF04 select, but with instrument type S and the record's
        // securityId in place of a set of full names.
        ImdgPredicate query = pb.and(
                pb.and(
                        pb.equals("registryDesignation", RegistryDesignation.A.getKey()),
                        pb.equals("registryInstrumentType", RegistryInstrumentType.S.getKey()),
                        pb.or(
                                pb.equals("registryUnit", RegistryUnit.F.getKey()),
                                pb.equals("registryUnit", RegistryUnit.B.getKey()))
                ),
                pb.equals("account", account),
                pb.in("securityId", securityId)
        );
        Collection<Registry> result = registryImdg.getCollectionObjectsByPredicate(query);
        log.trace("Selected {} registry's by sql: {}", result.size(), query);
        return result;
    }

    /**
     * Mode strings are compared exactly and case-sensitively: sDf04 selects by full names, sDf12
     * by security id, and anything else, including null, throws IllegalArgumentException before
     * any transaction is opened.
     */
    protected StageResult<?> unlockResources(String sdfMode, String account, Long securityId, Collection<String> fullNames, BigDecimal value) {
        Collection<Registry> forRegistries;
        if ("sDf04".equals(sdfMode)) {
            forRegistries = selectRegistryForSDF04(account, fullNames);
        } else if ("sDf12".equals(sdfMode)) {
            forRegistries = selectRegistryForSDF12(account, securityId);
        } else {
            throw new IllegalArgumentException("Mode not support: " + sdfMode);
        }
        // The transaction is opened only after the records are selected, so the reads are not part
        // of it.
        ImdgTransaction tx = imdgProvider.newTransaction();
        // Stays false if any unlockRegistry or update call throws, which makes the finally block
        // roll back instead of commit while the exception still propagates to the caller.
        boolean txOk = false;
        try {
            log.debug("Processing transaction {}, input {} registers.", tx, forRegistries.size());
            Imdg<Registry> registryTxImdg = tx.getImdg("Map_Registry", Registry.class);
            int nUpdates = 0;
            for (Registry registry : forRegistries) {
                // The record object from the selection is changed in place, so the collection
                // returned at the end shows the new balances.
                boolean modified = unlockRegistry(registry, value);
                if (modified) {
                    // Only records that unlockRegistry actually changed get a fresh timestamp, a
                    // write and a count.
                    registry.setUpdated(Instant.now());
                    registryTxImdg.update(registry);
                    nUpdates++;
                    log.trace("Registry {} (registryCode={}) changed; value +- {}", registry.getId(), registry.getRegistryCode(), value);
                }
            }
            log.info("Updated {} registry's (under transaction {}", nUpdates, tx);
            txOk = true;
        } finally {
            if (txOk) {
                log.debug("Commit transaction {}.", tx);
                tx.commitTransaction();
            } else {
                log.info("Rollback transaction {}", tx);
                tx.rollbackTransaction();
            }
        }
        // Success is reported once the transaction has committed; the payload is the whole
        // selection, including records that were left unchanged.
        StageResult<Collection<Registry>> res = new StageResult<>(null, true);
        res.setStageResult(forRegistries);
        return res;
    }

    /**
     * Unit F adds value and unit B subtracts it, treating a null balance as zero; for example F
     * with a null balance and value 5 becomes 5, and B with balance 10 and value 3 becomes 7. Any
     * other unit is left as is and returns false, so the caller neither writes nor counts it.
     */
    boolean unlockRegistry(Registry registry, BigDecimal value) {
        if (RegistryUnit.F.equalsByKey(registry.getRegistryUnit())) {
            if (registry.getBalance() == null) registry.setBalance(BigDecimal.ZERO);
            registry.setBalance(registry.getBalance().add(value));
            return true;
        } else if (RegistryUnit.B.equalsByKey(registry.getRegistryUnit())) {
            if (registry.getBalance() == null) registry.setBalance(BigDecimal.ZERO);
            registry.setBalance(registry.getBalance().subtract(value));
            return true;
        } else {
            // TODO implement other RegistryUnit-based operations!
            log.warn("For registry {} registryUnit={} unlock operation not implemented.", registry.getId(), registry.getRegistryUnit());
            return false;
        }
    }

}
