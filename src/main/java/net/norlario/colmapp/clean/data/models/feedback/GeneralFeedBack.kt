/*
 * Holds strike and remaining-order counts plus a showable flag defaulting to false.
 */
package net.norlario.colmapp.clean.data.models.feedback

class GeneralFeedBack(
        var showable: Boolean = false,
        var strikes: Int,
        var remainingOrders: Int)
