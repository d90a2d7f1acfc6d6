/*
 * Integer result codes passed to listener callbacks, where zero means success and every other code
 * names a kind of failure.
 */
package com.talvirio.sdk.iap

object IAPError {
    const val OK = 0
    const val SDK_NOT_INIT = 1
    const val ERROR = 2
    const val CONSUME_ALREADY_OWNED = 3
    const val SERVICE_UNAVAILABLE = 4
    const val PARAMS_ERROR = 5
    const val USER_CANCELED = 6
    const val PROCESS_ERROR = 7
}
