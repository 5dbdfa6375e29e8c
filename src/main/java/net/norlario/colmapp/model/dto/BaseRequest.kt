/*
 * Wraps a request payload in a "data" field and lets callers add extra top-level JSON properties.
 * Because of NON_NULL, a null data is left out of the output.
 */
package net.norlario.colmapp.model.dto

import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonAnySetter
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude

@JsonInclude(JsonInclude.Include.NON_NULL)
class BaseRequest<T> (var data: T) {
    @JsonIgnore
    private val additionalProperties = HashMap<String, Any>()

    @JsonAnyGetter
    fun getAdditionalProperties(): Map<String, Any> {
        return additionalProperties
    }

    /**
     * On read, Jackson calls this for each property it does not recognise. On write, the
     * any-getter emits each stored entry beside data rather than nested in it.
     */
    @JsonAnySetter
    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }

    override fun toString(): String {
        return "BaseRequest{" +
                "data=" + data +
                ", additionalProperties=" + additionalProperties +
                '}'
    }
}
