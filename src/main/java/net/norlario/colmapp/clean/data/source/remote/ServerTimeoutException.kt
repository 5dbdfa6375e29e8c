/*
 * IOException subtype without a message; IOException handlers also catch it.
 */
package net.norlario.colmapp.clean.data.source.remote

import java.io.IOException

class ServerTimeoutException : IOException()
