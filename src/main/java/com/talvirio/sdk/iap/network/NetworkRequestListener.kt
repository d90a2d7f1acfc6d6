/*
 * Receives request lifecycle events. Only success and failure must be implemented; the other three
 * default to doing nothing.
 */
package com.talvirio.sdk.iap.network

interface NetworkRequestListener {

    fun onRequestPreExecute() {}

    fun onRequestProgressUpdate(progress : Int) {}

    fun onRequestSuccess(responseContent : String)

    fun onRequestFailed(code : Int, message : String)

    fun onRequestCanceled() {}
}
