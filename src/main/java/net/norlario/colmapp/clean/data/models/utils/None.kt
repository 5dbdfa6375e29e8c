/*
 * The single empty Optional; as Optional<Nothing> it fits any Optional<T>.
 */
package net.norlario.colmapp.clean.data.models.utils

object None : Optional<Nothing>() {
    override val isPresent = false
}
