/*
 * Holds the integer status codes used across the network layer and maps them to short messages.
 * OK, UNKNOWN_ERROR and any unlisted code all map to "unknown error".
 */
package com.talvirio.sdk.iap.network

object HttpStatus {

    var OK = 0
    var NETWORK_ERROR = 1
    var TIME_OUT = 2
    var PARAMS_ERROR = 3
    var UNKNOWN_ERROR = 4

    fun toMessage(status : Int) : String {
        if(status == NETWORK_ERROR){
            return "network error"
        }else if(status == TIME_OUT){
            return "timed out"
        }else if (status == PARAMS_ERROR){
            return "params error"
        }
        return "unknown error"
    }

}
