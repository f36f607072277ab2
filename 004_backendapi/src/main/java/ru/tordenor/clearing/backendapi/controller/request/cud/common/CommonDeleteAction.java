/*
 * Carries the id of a record to delete. Jackson binds the public id field from the request body,
 * validate() rejects a missing id, and toRequest() copies the id into a CommonDeleteRequest that
 * reports itself as a DELETE action. toRequest() does no checking of its own, so a null id passes
 * through unless validate() was called first.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.common;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.backendapi.errors.BackEndError;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.platform.classes.base.interfaces.WithId;
import ru.tordenor.platform.utils.enumeration.EnumMessage;

public class CommonDeleteAction implements IAction<CommonDeleteRequest>, WithId {

    @JsonProperty
    public Long id;

    /**
     * Returns one ValidationError message naming the "id" field when id is null, and an empty list
     * otherwise. Any non-null value is accepted, including zero or a negative number.
     */
    @Override
    public Collection<EnumMessage> validate() {
        if (id == null)
            return List.of(new EnumMessage(BackEndError.ValidationError, "id"));
        return Collections.emptyList();
    }

    @Override
    public CommonDeleteRequest toRequest() {
        CommonDeleteRequest req = new CommonDeleteRequest();
        req.setId(id);
        return req;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.DELETE;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
