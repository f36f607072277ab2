/*
 * Declares a chained builder of Registry objects: each setter returns the builder and takes a grid
 * provider, an execution, a designation or a return-deposit flag, and build() produces the
 * registry.
 */
package ru.tordenor.clearing.session.stage.impl;

import ru.zennonia.classes.statics.data.execution.ExecutionCommon;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.imdg.api.ImdgProvider;

public interface IRegistryBuilder {
    IRegistryBuilder imdg(ImdgProvider imdg);

    IRegistryBuilder exec(ExecutionCommon exec);

    IRegistryBuilder registryDesignation(RegistryDesignation regDesign);

    IRegistryBuilder returnDeposit(boolean isReturnDeposit);

    Registry build();
}
