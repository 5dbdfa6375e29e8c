/*
 * Declares an empty class with no supertype, constructor parameters or members.
 */
package net.norlario.colmapp.clean.features.channel

class ChannelHomeActivity
