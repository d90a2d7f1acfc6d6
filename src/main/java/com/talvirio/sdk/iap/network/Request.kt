/*
 * Serializes a parameter object with Gson and sends it as a GET request through BaseTask. It
 * relays every listener event to the caller's callback and logs each one on the way.
 */
package com.talvirio.sdk.iap.network

import android.util.Log
import com.google.gson.Gson

class Request {

    companion object {

        var TAG = "Request"

        /**
         * The caller's callback is invoked on the main thread, through AsyncTask's UI-thread
         * callbacks.
         */
        fun <T> doRequest(url : String, paramsEntity : T, callback : NetworkRequestListener) {

            val paramContent = Gson().toJson(paramsEntity)

            // The "GET" prefix makes HttpRequest choose GET, so the Gson JSON is turned into query
            // parameters on the URL.
            val task = BaseTask(HttpRequest.REQUEST_METHOD_GET+url)
            task.registerCallback(object : NetworkRequestListener{
                override fun onRequestPreExecute() {
                    // The super call reaches the interface's empty default, so only the log and
                    // the relay have an effect.
                    super.onRequestPreExecute()
                    Log.e(TAG, "onRequestPreExecute")
                    callback.onRequestPreExecute()
                }

                override fun onRequestProgressUpdate(progress: Int) {
                    Log.e(TAG, "onRequestProgressUpdate progress:" + progress)

                    callback.onRequestProgressUpdate(progress)
                }

                override fun onRequestSuccess(responseContent: String) {
                    Log.e(TAG, "onRequestSuccess response:" + responseContent)

                    callback.onRequestSuccess(responseContent)
                }

                override fun onRequestFailed(code: Int, message: String) {
                    Log.e(TAG, "onRequestFailed code:" + code + ",message:" + message)

                    callback.onRequestFailed(code, message)
                }

                override fun onRequestCanceled() {
                    Log.e(TAG, "onRequestCanceled")

                    callback.onRequestCanceled()
                }
            })
            // Calls execute with AsyncTask's default serial executor, so requests from several
            // calls run one after another.
            task.execute(paramContent)
        }

    }
}
