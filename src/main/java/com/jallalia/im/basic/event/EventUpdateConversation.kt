/*
 * Stateless singleton with no fields, so every reference is the same instance.
 */
package com.jallalia.im.basic.event

object EventUpdateConversation
