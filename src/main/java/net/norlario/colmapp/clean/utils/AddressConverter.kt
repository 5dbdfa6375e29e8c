/*
 * Maps a list of address responses onto new Address entities, one per input and in the same order,
 * and returns them in a mutable list. Each call creates its own Address objects and list, and an
 * empty input gives an empty list.
 */
package net.norlario.colmapp.clean.utils

import net.norlario.colmapp.clean.data.models.address.AddressResponse
import net.norlario.colmapp.model.entities.Address

object AddressConverter{
    fun convertToAddress(customAddres: List<AddressResponse>): MutableList<Address> {
        val addresses = mutableListOf<Address>()

        for (address in customAddres) {
            val customerAddress = Address().apply {
                city = address.city
                address_label = address.address_label
                numero_casa = address.numero_casa
                latitude = address.latitude
                longitude = address.longitude
                street = address.street
                street0 = address.street0
                // The response's Referencia is copied into help_delivery. Every other field keeps
                // its own name.
                help_delivery = address.Referencia
                entity_id = address.entity_id
                edificio = address.edificio
                isDefaultAddress = address.isDefaultAddress
            }
            addresses.add(customerAddress)
        }

        return addresses
    }
}
