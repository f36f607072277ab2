/*
 * Writes a MetaDataTypes value as its numeric id, the form that MetaDataTypeDeserializer reads
 * back.
 */
package ru.tordenor.clearing.backendapi.meta;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class MetaDataTypeSerializer extends JsonSerializer<MetaDataTypes> {

	@Override
	public void serialize(MetaDataTypes metaDataTypes, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
		jsonGenerator.writeNumber(metaDataTypes.getId());
	}
}
