/*
 * Runs one HTTP request on an AsyncTask. doInBackground hands requestUrl and the first execute
 * argument to HttpRequest, turns any exception into an HttpStatus code, and returns a
 * ResponseTaskResult. The main-thread overrides then pass the outcome to the registered
 * NetworkRequestListener. registerCallback must be called before execute, because callback is
 * lateinit and onPreExecute reads it first.
 */
package com.talvirio.sdk.iap.network

import android.os.AsyncTask
import android.util.Log
import com.talvirio.sdk.iap.utils.NoxLog
import java.net.SocketTimeoutException
import java.util.UUID

open class HttpAsyncTask : AsyncTask<String, Void, ResponseTaskResult> {

    companion object {
        var TAG = "HttpAsyncTask"
        /**
         * taskId lives in the companion, so it is generated once per process and every task logs
         * under the same id.
         */
        var taskId = "Task " + UUID.randomUUID()
    }
    var requestUrl : String
    lateinit var callback: NetworkRequestListener

    constructor(url: String){
        requestUrl = url
    }

    override fun onProgressUpdate(vararg values: Void?) {
        super.onProgressUpdate(*values)
        Log.e(TAG, "onProgressUpdate progress:" + values)
        callback.onRequestProgressUpdate(0)
    }

    override fun onPostExecute(result: ResponseTaskResult?) {
        super.onPostExecute(result)
        // Only a non-null result with status OK counts as success, even if its content is empty;
        // any other status goes to onRequestFailed with its message.
        if(result != null && result.status == HttpStatus.OK){
            callback.onRequestSuccess(result.content)
        }
        else if(result != null){
            callback.onRequestFailed(result.status, HttpStatus.toMessage(result.status))
        }else {
            // A null result is reported as UNKNOWN_ERROR.
            callback.onRequestFailed(HttpStatus.UNKNOWN_ERROR, HttpStatus.toMessage(HttpStatus.UNKNOWN_ERROR))
        }
    }

    override fun onCancelled(result: ResponseTaskResult?) {
        super.onCancelled(result)
    }

    override fun onCancelled() {
        // AsyncTask's default onCancelled(result) calls this method, so a cancelled task reaches
        // onRequestCanceled once, through either override.
        super.onCancelled()
        callback.onRequestCanceled()
    }

    override fun onPreExecute() {
        super.onPreExecute()
        callback.onRequestPreExecute()
    }

    override fun doInBackground(vararg params: String?): ResponseTaskResult {
        // Only the first argument is used. A null argument is passed on as the text "null" by
        // toString.
        val param = params[0]

        NoxLog.e(taskId, "http start request url:" + requestUrl + ",params:" + param)

        val start = System.currentTimeMillis()
        var responseCode = HttpStatus.OK
        var response =""

        try {
            response = HttpRequest().httpRequest(requestUrl, param.toString())
        }
        catch (e : SocketTimeoutException){
            Log.e(TAG, "timeout exception:" + e.toString())
            responseCode = HttpStatus.TIME_OUT
        }catch (e : Exception){
            Log.e(TAG, "exception e:" + e.toString())
            responseCode = HttpStatus.NETWORK_ERROR
        }

        val end = System.currentTimeMillis()
        NoxLog.e(taskId, "http response time:" + (end - start))

        if( response.isNotEmpty() )
            NoxLog.e(taskId, "http response content:" + response)

        // On any failure, response is still empty, so the result carries only the error code.
        return ResponseTaskResult(responseCode, response)
    }
    
    fun registerCallback(callback: NetworkRequestListener) {
        this.callback = callback
    }


}
