/*
 * Default base URL and the timeout, in seconds, used for both connect and read.
 */
package net.norlario.colmapp.clean.data.source.remote

internal const val BASE_URL = "https://api.service.example/api/index.php/v2/"
internal const val TIME_OUT_SECONDS = 128
