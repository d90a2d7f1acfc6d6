/*
 * Carries the public key and the three product-ID lists that the billing layer reads back through
 * TelnoNoIAP.getIAPOptions. A Builder collects the values with chained setters, and build copies
 * them into a new IAPOptions through the constructor. Any list or key left unset stays null.
 */
package com.talvirio.sdk.iap

open class IAPOptions constructor(builder: Builder) {

    /**
     * Null publicKey makes TelnoNoIAPImpl.init fail with PARAMS_ERROR instead of starting billing.
     */
    var publicKey: String? = null
    /**
     * A null list here is treated as an empty list when TelnoNoIAPImpl.queryProductDetails builds
     * its queries.
     */
    var consumeProductIds: List<String>? = null
    var nonConsumeProductIds: List<String>? = null
    var subscribeProductIds: List<String>? = null

    /**
     * Copies the Builder's fields once, so later setter calls on the same Builder do not change
     * this object's properties.
     */
    init {
        this.publicKey = builder.publicKey
        this.consumeProductIds = builder.consumeProductIds
        this.nonConsumeProductIds = builder.nonConsumeProductIds
        this.subscribeProductIds = builder.subscribeProductIds
    }


    class Builder {

        fun setConsumeProductIds(consumeProductIds: List<String>): Builder {
            this.consumeProductIds = consumeProductIds
            return this
        }

        fun setNonConsumeProductIds(nonConsumeProductIds: List<String>): Builder {
            this.nonConsumeProductIds = nonConsumeProductIds
            return this
        }

        fun setSubscribeProductIds(subscribeProductIds: List<String>): Builder {
            this.subscribeProductIds = subscribeProductIds
            return this
        }

        fun setPublicKey(publicKey: String?): Builder {
            this.publicKey = publicKey
            return this
        }

        @JvmField var consumeProductIds: List<String>? = null
        @JvmField var nonConsumeProductIds: List<String>? = null
        @JvmField var subscribeProductIds: List<String>? = null
        @JvmField var publicKey: String? = null

        fun build(): IAPOptions {
            return IAPOptions(this)
        }
    }

}
