/*
 * Callback taking a result and a message that does nothing with either.
 */
package com.jallalia.module.im.presenter

internal val ChatPresenterConversationInfoIgnored: (Any?, String) -> Unit =
    { result, msg ->

    }
