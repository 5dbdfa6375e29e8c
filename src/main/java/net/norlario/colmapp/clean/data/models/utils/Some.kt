/*
 * Non-empty Optional holding a non-null value, compared by value as a data class.
 */
package net.norlario.colmapp.clean.data.models.utils

data class Some<T: Any>(val value: T) : Optional<T>() {
    override val isPresent = true
}
