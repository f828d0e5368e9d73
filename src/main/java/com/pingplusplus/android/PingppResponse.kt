package com.pingplusplus.android

/**
 * Carries the callback so the result can be handed back once the background request ends.
 */
class PingppResponse(
    statusCode: Int,
    responseBody: String,
    headers: Map<String, List<String>>?,
    @JvmField var callback: PingppHttpCallback?
) {

    @JvmField
    var statusCode = statusCode
    @JvmField
    var responseBody = responseBody
}
