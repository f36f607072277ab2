package ru.tordenor.platform.imdg.validation.rule;

import java.util.Optional;

import ru.tordenor.platform.classes.base.interfaces.WithId;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.imdg.validation.Stored;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * The object with the id of the validated object must be in the map registered under
 * {@code mapName}; the error carries the id. When {@code store} is set, the object found is stored
 * under {@link Stored#PresentById} for later rules.
 */
public class PresentById implements IValidationRule<ImdgValidationContext<? extends WithId>> {

    private final String mapName;
    private final IErrorEnumId error;
    private final boolean store;

    public PresentById(String mapName, IErrorEnumId error, boolean store) {
        this.mapName = mapName;
        this.error = error;
        this.store = store;
    }

    public PresentById(String mapName, IErrorEnumId error) {
        this(mapName, error, false);
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<? extends WithId> context) {
        Long id = context.getValidatedObject().getId();
        Object fromMap = context.obtainMap(mapName, Object.class).getSingleObjectByID(id);
        if (fromMap == null) {
            return of(error, id);
        }
        if (store) {
            context.storeObject(Stored.PresentById, fromMap);
        }
        return empty();
    }
}
