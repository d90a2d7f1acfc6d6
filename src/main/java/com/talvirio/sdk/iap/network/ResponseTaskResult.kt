/*
 * Pairs an HttpStatus code with the response body text produced by a background request. toString
 * formats both values for log output.
 */
package com.talvirio.sdk.iap.network

class ResponseTaskResult {

    var status = HttpStatus.OK
    var content = ""

    constructor(status: Int, content: String) {
        this.status = status
        this.content = content
    }


    override fun toString(): String {
        return "[ResponseTaskResult] status:" + status + ",content:" +content
    }
}
