package net.norlario.colmapp.clean.features.addeditaddress

/**
 * Keys are private to this file, so any value must be read back with these same strings.
 */
private const val KEY_IS_FROM_LOGIN  = "fromLogin"
private const val KEY_ADDRESS = "address"
private const val KEY_IS_EDITING = "isEditing"
