/*
 * Builds the list response for Account records: fromEntity turns each Account into an
 * AccountBackendGetFields item by passing values from getters to setters and appends it to the
 * payload's items, which start empty. Jackson then writes code, message and payload.
 */
package ru.tordenor.clearing.backendapi.controller.response.entity.account;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.zennonia.classes.statics.data.account.Account;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;

@ApiModel(description = "Ответ при получении объектов Account.")
public class AccountBackendGetAll extends BasicTordenorResponse {

    @ApiModelProperty("Полезная нагрузка")
    @JsonProperty
    private AccountBackendPayload payload = new AccountBackendPayload();


    private static class AccountBackendPayload {
        /**
         * Created with the payload, so fromEntity can append without a null check; setItems with
         * null would make the next fromEntity throw.
         */
        private List<AccountBackendGetFields> items = new ArrayList<>();

        public List<AccountBackendGetFields> getItems() {
            return items;
        }

        public void setItems(List<AccountBackendGetFields> items) {
            this.items = items;
        }
    }

    public AccountBackendPayload getPayload() {
        return payload;
    }

    public void setPayload(AccountBackendPayload payload) {
        this.payload = payload;
    }

    /**
     * Appends after any existing items; a null collection or a null element throws
     * NullPointerException.
     */
    public void fromEntity(Collection<Account> accounts) {
        var payload = getPayload();
        for (Account account : accounts) {
            AccountBackendGetFields singleItem = new AccountBackendGetFields();
            // Nine fields are transferred one to one; a field added to Account reaches the
            // response only once a matching line is added here.
            singleItem.setId(account.getId());
            singleItem.setAccount(account.getAccount());
            singleItem.setAccountType(account.getAccountType());
            singleItem.setRelationId(account.getRelationId());
            singleItem.setStatus(account.getStatus());
            singleItem.setProcessingSign(account.getProcessingSign());
            singleItem.setCompanyId(account.getCompanyId());
            singleItem.setCreated(account.getCreated());
            singleItem.setUpdated(account.getUpdated());
            payload.getItems().add(singleItem);
        }
    }
}
