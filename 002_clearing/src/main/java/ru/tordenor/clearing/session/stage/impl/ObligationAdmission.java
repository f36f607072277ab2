/*
 * Runs the obligation admission stage. It loads all registries of one session, groups them by
 * groupId, and validates each registry with a validator the injected factory builds for it. The
 * first error in a group stops validation of that group, is logged through the message resolver,
 * and marks every registry of the group NACK. Groups without errors are left untouched, and the
 * stage always returns success.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.clearing.session.stage.TaskType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
@Scope("prototype")
public class ObligationAdmission implements ISessionStage {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private final Imdg<Registry> registryImdg;
    private final ImdgProvider imdgProvider;
    private final Function<Registry, IValidator> validatorFactory;
    private final IMessageResolver messageResolver;

    @Autowired
    public ObligationAdmission(ImdgProvider imdgProvider,
                               @Qualifier("obligationAndRequirementsAdmissionValidator") Function<Registry, IValidator> validatorFactory,
                               IMessageResolver messageResolver) {
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.imdgProvider = imdgProvider;
        this.validatorFactory = validatorFactory;
        this.messageResolver = messageResolver;
    }

    @Override
    public StageResult<?> submit(Task<?> task) {
        if (task.getTaskType() == TaskType.ObligationsAdmission) {
            // Task data must be the session id as a Long.
            return obligationAdmission((Long) task.getData());
        } else {
            throw new IllegalStateException("Unknown task type: " + task.getTaskType());
        }
    }

    private StageResult<?> obligationAdmission(Long sessionId) {
        // Selects by sessionId alone, whatever the status or registry type.
        Collection<Registry> registries = registryImdg.getCollectionObjectsBySQL("sessionId = " + sessionId);
        Map<Long, List<Registry>> byGroups = registries.stream()
                .collect(Collectors.groupingBy(Registry::getGroupId));
        log.info("found {} ({} groups) registries with sessionId {}", registries.size(), byGroups.size(), sessionId);

        // groupingBy gives no ordering, so groups are visited in no particular order. Each group
        // is decided on its own, so the result does not depend on that order.
        for (Map.Entry<Long, List<Registry>> grpEntry : byGroups.entrySet()) {
            EnumMessage groupError = null;
            List<Registry> rgsGroup = grpEntry.getValue();
            for (Registry rgs : rgsGroup) {
                IValidator validator = validatorFactory.apply(rgs);
                // Takes only the validator's first error. One failing registry is enough to reject
                // the group, so the registries after it are not validated.
                Optional<EnumMessage> error = validator.tillFirstError();
                if (error.isPresent()) {
                    groupError = error.get();
                    break;
                }
            }
            if (groupError != null) {
                log.warn("error {} for registries groupId = {}",
                        messageResolver.resolve(groupError), grpEntry.getKey());
                // The whole group is rejected together, including registries that passed
                // validation.
                for (Registry rgs : rgsGroup) {
                    rgs.setRegistryStatus(RegistryStatus.NACK.getKey());
                    registryImdg.update(rgs);
                }
            }
        }
        return new StageResult<>(null, true);
    }

}
