/*
 * Mutable bean of security options: an authorization-disabled flag and a SameSite value kept as a
 * plain string.
 */
package ru.tordenor.clearing.backendapi.security.element;

public class SecuritySettings {
	/**
	 * Starts as false; the boxed type still lets a setter store null.
	 */
	private Boolean authorizationDisabled = false;
	private String sameSite;

	public Boolean getAuthorizationDisabled() {
		return authorizationDisabled;
	}

	public void setAuthorizationDisabled(Boolean authorizationDisabled) {
		this.authorizationDisabled = authorizationDisabled;
	}

	public String getSameSite() {
		return sameSite;
	}

	public void setSameSite(String sameSite) {
		this.sameSite = sameSite;
	}

}
