/*
 * Adds filter, map, flatMap and similar helpers to Optional as extensions. Each helper is built on
 * the value property, which unwraps Some and yields null for None.
 */
@file:JvmName("OptionalKt")

package net.norlario.colmapp.clean.data.models.utils

val <T: Any> Optional<T>.value: T?
    get() = when(this) {
        is Some -> value
        None -> null
    }

fun <T: Any> T?.asOptional(): Optional<T> = if (this != null) Some(this) else None

fun <T: Any> Optional<T>.asIterable(): Iterable<T> = listOfNotNull(value)

inline fun <T: Any> Optional<T>.filter(predicate: (T) -> Boolean): Optional<T> = when {
    value == null -> None
    // The !! cannot fail because the first branch already ruled out null.
    predicate(value!!) -> this
    else -> None
}

inline fun <T: Any, U: Any> Optional<T>.flatMap(mapper: (T) -> Optional<U>): Optional<U> = when {
    value == null -> None
    else -> mapper(value!!)
}

inline fun <T: Any> Optional<T>.ifPresent(consumer: (T) -> Unit) {
    value?.let(consumer)
}

inline fun <T: Any, U: Any> Optional<T>.map(mapper: (T) -> U): Optional<U> = when {
    value == null -> None
    else -> Some(mapper(value!!))
}

/**
 * The other lambda runs only when the Optional is empty.
 */
fun <T: Any> Optional<T>.orElse(other: () -> T): T = value ?: other()
