/*
 * Trade settings group; valuation defaults to false unless a property overrides it.
 */
package ru.tordenor.clearing.config.element;

public class TradeSettings {

	private Boolean valuation = false;


	public Boolean getValuation() {
		return valuation;
	}
	public void setValuation(Boolean valuation) {
		this.valuation = valuation;
	}
}
