/*
 * Declares an empty class that has no fields, constructors or behavior.
 */
package com.talvirio.sdk.iap.network

class BaseRequestEntity {

}
