package net.norlario.colmapp.utils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Writes a boolean as the number the API expects: true as 1, false as 0.
 */
public class NumericBooleanSerializer extends JsonSerializer<Boolean> {

    @Override
    public void serialize(Boolean value, JsonGenerator generator, SerializerProvider serializers) throws IOException {
        generator.writeNumber(value ? 1 : 0);
    }
}
