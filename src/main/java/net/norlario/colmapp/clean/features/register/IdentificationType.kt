/*
 * Maps each identification kind to the lowercase string held in type.
 */
package net.norlario.colmapp.clean.features.register

enum class IdentificationType(val type: String) {
    CEDULA("cedula"), PASSPORT("pasaporte")
}
