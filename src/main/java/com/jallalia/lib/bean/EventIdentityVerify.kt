/*
 * Wraps a nullable BeanIdentityVerifyResponse, so a receiver must handle a null payload.
 */
package com.jallalia.lib.bean

data class EventIdentityVerify(val data: BeanIdentityVerifyResponse?)
