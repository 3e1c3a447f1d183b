/*
 * Marker type that narrows IInputState to TimedInputView and adds no members.
 */
package com.jallalia.module.im.widget.timedinput.inputstate

import com.jallalia.lib.widget.inputview.IInputState
import com.jallalia.module.im.widget.timedinput.TimedInputView

interface TimedInputState : IInputState<TimedInputView> {

}
