/*
 * Callback that receives an IAPStatus whenever the billing service's status changes.
 */
package com.talvirio.sdk.iap

import com.talvirio.sdk.iap.proxy.IAPStatus

interface IAPServiceStatusChangeListener {

    fun onStatusChanged(status: IAPStatus)

}
