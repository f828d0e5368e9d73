// Stand-in for the Ping++ SDK (com.pingplusplus.android), whose classes the tree lacks; written for this app.
// Kotlin because its argument, PingppResponse, is one of the SDK's Kotlin classes in the tree.
package com.pingplusplus.android

/** Called on the main thread with the reply of PingppUtil.httpPost. */
interface PingppHttpCallback {
    fun onResponse(response: PingppResponse?)
}
