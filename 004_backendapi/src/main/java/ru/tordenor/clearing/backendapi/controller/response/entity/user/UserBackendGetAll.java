/*
 * Builds the response body that lists users. fromEntity copies each User's id, identifier,
 * creation time and update time into a UserBackendGetFields item and appends it to the payload's
 * item list, which Jackson serialises under the payload property. The payload and its list start
 * non-null, so a freshly constructed response can be filled straight away.
 */
package ru.tordenor.clearing.backendapi.controller.response.entity.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.zennonia.classes.statics.data.user.User;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;

@ApiModel(description = "Ответ при получении объектов User.")
public class UserBackendGetAll extends BasicTordenorResponse {

    @JsonProperty
    @ApiModelProperty(value = "Полезная нагрузка")
    private UserBackendPayload payload = new UserBackendPayload();

    public UserBackendGetAll() {}

    private static class UserBackendPayload {
        private List<UserBackendGetFields> items = new ArrayList<>();

        public List<UserBackendGetFields> getItems() {
            return items;
        }

        public void setItems(List<UserBackendGetFields> items) {
            this.items = items;
        }
    }

    public UserBackendPayload getPayload() {
        return payload;
    }

    public void setPayload(UserBackendPayload payload) {
        this.payload = payload;
    }

    /**
     * Appends rather than replaces, so calling it twice with the same collection lists each user
     * twice. An empty collection leaves the list unchanged.
     */
    public void fromEntity(Collection<User> users) {
        UserBackendPayload payload = getPayload();
        for (User user : users) {
            UserBackendGetFields singleItem = new UserBackendGetFields();
            singleItem.setId(user.getId());
            singleItem.setIdentifier(user.getIdentifier());
            singleItem.setCreated(user.getCreated());
            singleItem.setUpdated(user.getUpdated());
            payload.getItems().add(singleItem);
        }
    }
}
