package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * "valid" stays null when absent, which callers treat as not valid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ValidateIdentityDocumentResponse {
    var valid: Boolean? = null
}
