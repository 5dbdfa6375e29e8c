/*
 * Jackson-bound model for order_created and fix_values, the latter a list of entity_id and price
 * pairs; every field is nullable but starts non-null.
 */
package net.norlario.colmapp.clean.data.models.orders

import com.fasterxml.jackson.annotation.JsonProperty

open class PriceChangedOrderError {
    @JsonProperty("order_created")
    var orderCreated: Boolean? = false

    @JsonProperty("fix_values")
    var fixValues: List<Product>? = emptyList()


    class Product{
        @JsonProperty("entity_id")
        var entityId: Int? = 0

        var price: String? = ""

    }

}
