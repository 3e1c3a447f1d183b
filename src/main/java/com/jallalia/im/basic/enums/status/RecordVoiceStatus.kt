package com.jallalia.im.basic.enums.status

/**
 * State of the voice record panel: idle, recording, speech being turned into text, text being edited.
 */
enum class RecordVoiceStatus {
    normal,
    recording,
    translation,
    editting
}
