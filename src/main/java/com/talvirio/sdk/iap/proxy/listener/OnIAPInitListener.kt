/*
 * Initialisation callback that reports either failure with a code and message, or plain success.
 */
package com.talvirio.sdk.iap.proxy.listener

interface OnIAPInitListener {
    fun onInitFailed(code: Int, message: String)

    fun onInitSuccess()

}
