package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * No field of this response is read, so every key is discarded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateAddressResponse {
}
