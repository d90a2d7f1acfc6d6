/*
 * Reports a server order lookup: the server response entity on success, or an error code and
 * message.
 */
package com.talvirio.sdk.iap.proxy.listener

import com.talvirio.sdk.iap.proxy.entity.ServerOrderResponseEntity

interface OnOrderQueryListener {

    /**
     * 查询成功并且成功
     */
    fun onQuerySuccess(serverOrderDetail: ServerOrderResponseEntity)

    /**
     * 查询失败
     */
    fun onQueryFailed(code: Int, message: String)
}
