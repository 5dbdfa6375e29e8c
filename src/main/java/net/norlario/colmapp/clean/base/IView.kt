/*
 * Marker interface with no members, used to bound presenter type parameters.
 */
package net.norlario.colmapp.clean.base

interface IView
