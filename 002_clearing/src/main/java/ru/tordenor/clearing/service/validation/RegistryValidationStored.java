/*
 * Key under which ClearingAvailable stores the matched service relation in the context.
 */
package ru.tordenor.clearing.service.validation;

public enum RegistryValidationStored {
	
	Relation;

}
