package com.jallalia.module.im.ui.chat

//语音播放
data class ChatVoicePlay(val type: Boolean)
