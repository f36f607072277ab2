/*
 * Keys for extended-state variables; each constant's name() is the map key used.
 */
package ru.tordenor.clearing.config.session;

public enum StageDataEnum {

	sessionId,
	session,
	ExecutionList,
	PaymentInstructions
}
