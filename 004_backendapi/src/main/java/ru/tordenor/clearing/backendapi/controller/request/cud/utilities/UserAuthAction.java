/*
 * Request body that sets a user's role list and turns it into a UserUpdateRequest tagged as an
 * UPDATE. The validate method checks for repeated roles first and then for roles with no matching
 * UserRole key. It returns only the first error it finds, or an empty collection when both checks
 * pass.
 */
package ru.tordenor.clearing.backendapi.controller.request.cud.utilities;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.backendapi.errors.BackEndError;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.UserUpdateRequest;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;

public class UserAuthAction implements IAction<UserUpdateRequest>  {
	
	@JsonProperty
	private String username;
	/**
	 * Starts as an empty list, so a body without "roles" passes validation and sends no roles.
	 */
	@JsonProperty
	private List<String> roles = new ArrayList<>();
	
	@Override
	public Collection<EnumMessage> validate () {
		// Duplicates show up as a shortfall in the distinct count: for ["A","A","B"], 2 distinct
		// differs from size 3, which fails the check.
		long count = roles.stream().distinct().count();
        
		if (count != roles.size()) {
            return List.of(new EnumMessage(BackEndError.KeycloakRepeatedRoles));
        }
        
        // A role is unknown when IEnumKey.getEnumByKey finds no UserRole for the string and
        // returns null; the whole list is passed as the message argument.
        boolean unknownRolePresent = roles.stream().anyMatch(role -> IEnumKey.getEnumByKey(UserRole.class, role) == null);
        if (unknownRolePresent) {
            return List.of(new EnumMessage(BackEndError.ValidationError, new Object[]{roles}));
        }
        
		return Collections.emptyList();
	}

	@Override
	public UserUpdateRequest toRequest () {
		UserUpdateRequest userUpdateRequest = new UserUpdateRequest();
		userUpdateRequest.setUsername(username);
		// Hands the same list object to the request; username is not checked by validate.
		userUpdateRequest.setRoles(roles);
		
		return userUpdateRequest;
	}

	@Override
	public ActionType getActionType () {
		return ActionType.UPDATE;
	}
	
	public String getUsername () {
		return this.username;
	}
	
	public void setUsername (String username) {
		this.username = username;
	}
	
	public List<String> getRoles () {
		return this.roles;
	}
	
	public void setRoles (List<String> roles) {
		this.roles = roles;
	}
	
}
