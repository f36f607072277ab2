/*
 * Settings group for session stages, bound as the sessionStage group of the clearing-service
 * settings.
 */
package ru.tordenor.clearing.config.element;

public class SessionStageSettings {

	/**
	 * Defaults to 10 when no property overrides it.
	 */
	private Integer inspectionGatewayTimeout = 10;


	public Integer getInspectionGatewayTimeout() {
		return inspectionGatewayTimeout;
	}
	public void setInspectionGatewayTimeout(Integer inspectionGatewayTimeout) {
		this.inspectionGatewayTimeout = inspectionGatewayTimeout;
	}

}
