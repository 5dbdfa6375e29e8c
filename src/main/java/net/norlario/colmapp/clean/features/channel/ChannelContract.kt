/*
 * Declares empty Presenter, View and Router interfaces grouped under one channel contract.
 */
package net.norlario.colmapp.clean.features.channel

interface ChannelContract {

    interface Presenter


    interface View


    interface Router

}
