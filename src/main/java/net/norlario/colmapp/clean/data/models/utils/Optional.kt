/*
 * Sealed base of Some and None; covariant out T lets None serve every type.
 */
package net.norlario.colmapp.clean.data.models.utils

sealed class Optional<out T> {
    abstract val isPresent: Boolean
}
