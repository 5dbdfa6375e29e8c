package net.norlario.colmapp.model.dto;

/**
 * No caller fills this request, so it is written as an empty object.
 */
public class ValidateCardRequest {
}
