/*
 * The kinds of deep-link action; Action.type holds the constant's name.
 */
package net.norlario.colmapp.clean.usecases.actiondispatcher

enum class ActionType(type: String) {
    PRODUCT("product_detail"), CATEGORY("category"), STORE("store")
}
