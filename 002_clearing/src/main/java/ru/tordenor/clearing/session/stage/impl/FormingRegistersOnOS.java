/*
 * For one clearing session, builds a new registry for each stored registry that passes a fixed
 * filter and stores each one in the "Map_Registry" grid map. submit takes the session id from the
 * task payload and calls the forming method. That method runs the selection query and derives a
 * copy of each selected registry with a fresh id and a changed designation (O becomes L, T becomes
 * C). It inserts each copy and returns all of them as the stage result. Prototype scope gives each
 * injection point its own instance.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.clearing.session.stage.task.FormingRegistersOnOSPayload;
import ru.tordenor.clearing.session.stage.util.RegistryUtil;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Service
@Scope("prototype")
public class FormingRegistersOnOS implements ISessionStage {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Source of new registry ids; each created registry takes the next value.
     */
    private final ImdgId idSequence;
    private final Imdg<Registry> registryImdg;

    @Autowired
    public FormingRegistersOnOS(ImdgProvider imdgProvider) {
        // Selection and insertion both go through this one grid map.
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.idSequence = imdgProvider.getImdgIdGenerator();
    }

    @Override
    public StageResult<?> submit(Task<?> task) {

        // The payload is cast before the task type is checked, so a task with another payload
        // class fails with ClassCastException before the unknown-type branch is reached.
        FormingRegistersOnOSPayload payload = (FormingRegistersOnOSPayload) task.getData();

        switch (task.getTaskType()) {
            case FormingRegistersOnOS:
                return createRegistryOnObligationsAndSettlementRequirements(payload.getSessionId());

            default:
                throw new IllegalStateException("Unknown task type: " + task.getTaskType());
        }
    }

    /**
     * The clauses are joined with AND: designation O or T, instrument type S or M, unit T, status
     * OK, and the given session. For session 42 the string ends with " and sessionId=42". The
     * designation clause is what lets createRegistryFor accept every registry returned here.
     */
    protected Collection<Registry> selectRegistry(Long sessionId) {
        String registrySQL =
                "(" + "registryDesignation" + "=" + RegistryDesignation.O.getKey() +
                " or " + "registryDesignation" + "=" + RegistryDesignation.T.getKey() +")";

        registrySQL += " and (" + "registryInstrumentType" + "=" + RegistryInstrumentType.S.getKey() +
                " or " + "registryInstrumentType" + "=" + RegistryInstrumentType.M.getKey() +")";

        registrySQL += " and (" + "registryUnit" + "=" + RegistryUnit.T.getKey() + ")";

        registrySQL += " and (" + "registryStatus" + "=" + RegistryStatus.OK.getKey()+")";

        registrySQL += " and "+"sessionId" +"=" +sessionId;

        Collection<Registry> result = registryImdg.getCollectionObjectsBySQL(registrySQL);

        log.trace("Selected {} registry's by sql: {}", result.size(), registrySQL);

        return result;
    }

    protected StageResult<?> createRegistryOnObligationsAndSettlementRequirements(Long sessionId) {

        Collection<Registry> forRegistries = selectRegistry(sessionId);

        ArrayList<Registry> newRegistries = new ArrayList<>();

        // Each new registry is inserted as soon as it is built. If createRegistryFor throws
        // partway through, the registries inserted earlier stay in the map and the exception
        // leaves this method with no result.
        for (Registry registry : forRegistries) {

            Registry newRegistry = createRegistryFor(registry);

            newRegistries.add(newRegistry);

            registryImdg.insert(newRegistry);

            log.trace("For registry {} (registryCode={}) make new registry {} (registryCode={})",
                    registry.getId(), registry.getRegistryCode(), newRegistry.getId(), newRegistry.getRegistryCode());
        }

        // The result holds only the newly created registries, in the order the selection was
        // iterated; an empty selection yields an empty list.
        StageResult<Collection<Registry>> res = new StageResult<>(null, true);
        res.setStageResult(newRegistries);

        return res;
    }

    /**
     * Reads the source registry and returns a new registry that is not yet stored.
     */
    Registry createRegistryFor(Registry forRegistry) {

        final Registry newRegistry = forRegistry.clone();

        RegistryManager.zeroState(newRegistry);

        // The id, update mark and balance are set after zeroState. Whatever zeroState resets, the
        // new registry ends with a fresh id, no update mark and the source balance.
        newRegistry.setId(idSequence.nextId());

        newRegistry.setUpdated(null);
        newRegistry.setBalance(forRegistry.getBalance());

        String newRegDestination;

        // Only designations O and T are mapped. selectRegistry returns only those, so the
        // exception below is reached only when this method is called with other registries.
        if (RegistryDesignation.O.equalsByKey(forRegistry.getRegistryDesignation())) {
            newRegDestination = RegistryDesignation.L.getKey();
        } else if (RegistryDesignation.T.equalsByKey(forRegistry.getRegistryDesignation())) {
            newRegDestination = RegistryDesignation.C.getKey();
        } else {
            throw new IllegalArgumentException("RegistryDesignation" + "=" + forRegistry.getRegistryDesignation());
        }

        newRegistry.setRegistryDesignation(newRegDestination);
        // The code is computed last, from the registry that already carries its new id and
        // designation.
        newRegistry.setRegistryCode(RegistryUtil.clearingCode(newRegistry));

        return newRegistry;
    }

}
