/*
 * Holds a server reply with a code, message, JSON payload and timestamp.
 */
package com.talvirio.sdk.iap.proxy.entity

import com.google.gson.JsonObject

class ServerOrderResponseEntity {
    var code = 0
    var message = ""
    var data = JsonObject()
    var timestamp = ""
}
