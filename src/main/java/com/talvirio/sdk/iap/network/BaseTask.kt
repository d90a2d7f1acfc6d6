/*
 * Extends HttpAsyncTask so that each AsyncTask lifecycle callback is also written to the error
 * log. Each override calls super first, so the registered listener is notified before the log line
 * appears.
 */
package com.talvirio.sdk.iap.network

import android.util.Log

class BaseTask(url : String) : HttpAsyncTask(url) {

    companion object {
        var TAG = "BaseTask"
    }
    override fun onProgressUpdate(vararg values: Void?) {
        super.onProgressUpdate(*values)
        Log.e(TAG, "onProgressUpdate:" + values)
    }

    override fun onPostExecute(result: ResponseTaskResult?) {
        super.onPostExecute(result)
        Log.e(TAG, "onPostExecute:" + result)
    }

    override fun onCancelled(result: ResponseTaskResult?) {
        super.onCancelled(result)
        Log.e(TAG, "onCancelled:" + result)
    }

    override fun onCancelled() {
        super.onCancelled()
        Log.e(TAG, "onCancelled")
    }

    override fun onPreExecute() {
        super.onPreExecute()
        Log.e(TAG, "onPreExecute")
    }
}
