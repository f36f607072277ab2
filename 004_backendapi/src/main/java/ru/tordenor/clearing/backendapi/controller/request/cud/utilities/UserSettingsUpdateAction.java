/*
 * Request body that saves a user's settings document together with a version string and the user
 * id. Jackson passes the "json" property to unpackRawJson, which stores it as text. toRequest then
 * copies userId, version and that text into a UserSettingsUpdateRequest tagged as an UPDATE.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.utilities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.UserSettingsUpdateRequest;

public class UserSettingsUpdateAction implements IAction<UserSettingsUpdateRequest> {
	
	@ApiModelProperty(hidden = true)
	@JsonProperty
	public  Long                 			userId;
	@JsonProperty
	public String 							version;
	
	public String 							json;
	
	// Keeps the incoming settings object as raw JSON text
	@JsonProperty("json")
	public void unpackRawJson (JsonNode json) {
	    // Any JSON value is accepted as a tree and serialized back to text, so {"theme":"dark"} is
	    // stored as the string {"theme":"dark"}.
	    this.json = json.toString();
	}
	
	@Override
	@ApiModelProperty(hidden = true)
	public ActionType getActionType () {
		return ActionType.UPDATE;
	}

	@Override
    public UserSettingsUpdateRequest toRequest () {
        // The settings travel as a plain string, so the receiving side gets the text without any
        // check of its structure here.
        UserSettingsUpdateRequest req = new UserSettingsUpdateRequest();

        req.setVersion(getVersion());
        
        req.setJson(json);
        
        req.setUserId(getUserId());

        return req;
    }
	
	
	public Long getUserId () {
		return userId;
	}

	public void setUserId (Long userId) {
		this.userId = userId;
	}

	public String getVersion () {
		return version;
	}

	public void setVersion (String version) {
		this.version = version;
	}
	
}
