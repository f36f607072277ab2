/*
 * Reads a MetaDataTypes value from the text of its numeric id, returning null for empty or
 * non-numeric input.
 */
package ru.tordenor.clearing.backendapi.meta;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import ru.tordenor.platform.utils.enumeration.IEnumId;

public class MetaDataTypeDeserializer extends JsonDeserializer<MetaDataTypes> {

	@Override
	public MetaDataTypes deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		if (p.getText() == null || p.getText().length() == 0)
			return null;

		// accepts "0" and numbers without leading zeros
		if (!"0".equals(p.getText()) && !p.getText().matches("[1-9]+[0-9]*"))
			return null;

		// Only digit strings reach this line, but one too long for a long still throws
		// NumberFormatException. For example, "12" looks up id 12, while "07" or "-1" already
		// returned null above.
		Long metaDataType = new Long(p.getText());
		return IEnumId.getEnumById(MetaDataTypes.class, metaDataType);
	}

}
