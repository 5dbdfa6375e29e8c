/*
 * Empty response type; ignoreUnknown lets Jackson read any JSON object into it.
 */
package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResetPasswordResponse {
}
