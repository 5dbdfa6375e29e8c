/*
 * Declares no members, so an instance carries no data.
 */
package net.norlario.colmapp.model.dto

class StoreAvailableNotificationResponse
