/*
 * Marker annotation for fields, types and parameters that is kept only in source.
 */
package com.talvirio.sdk.iap.proxy

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.FIELD, AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
annotation class PAY_CHANNEL
