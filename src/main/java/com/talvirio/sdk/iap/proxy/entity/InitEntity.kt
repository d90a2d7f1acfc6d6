/*
 * Holds the public key supplied at setup; it stays null until assigned.
 */
package com.talvirio.sdk.iap.proxy.entity

/**
 * 三方接入SDK 配置的初始化实体类
 */
class InitEntity {
  var publicKey: String? = null
}
