/*
 * Events that fire the session state machine's event-triggered transitions.
 */
package ru.tordenor.clearing.config.session;

public enum SessionEvent {

	Revise,
	SdfReceived
}
