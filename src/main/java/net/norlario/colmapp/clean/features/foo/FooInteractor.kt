/*
 * A plain class with one no-argument method whose body is empty.
 */
package net.norlario.colmapp.clean.features.foo

class FooInteractor {

    fun doSomethingFooInteractor() {
    }
}
