/*
 * Drives TeenagerNavViewModel against the stub server. set issues a mode change and waits until
 * the request state leaves Start, then returns that state. Status 1 turns the mode on and 2 turns
 * it off. ConfigManager's teenagerMod is checked after every request and changes only on the
 * successful ones.
 */
package com.jallalia.module.im.ui.teenager.fragment.viewmodel

import com.jallalia.module.im.ui.teenager.fragment.viewmodel.TeenagerNavViewModel.RequestState
import com.jallalia.module.login.utils.ConfigManager
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Teenager mode turned on with a password (/user/youth_set) goes off only with that password; a wrong one is refused. */
@RunWith(RobolectricTestRunner::class)
class TeenagerNavViewModelTest {

    private val server = TestApp.server()

    /**
     * Returns the first state other than Start. Calls run one after another because they share the
     * vm's single mRequestState.
     */
    private fun set(vm: TeenagerNavViewModel, pwd: String, status: Int): RequestState {
        vm.setTeenagerMode(pwd, status)
        TestApp.await { vm.mRequestState.value !is RequestState.Start }
        return vm.mRequestState.value!!
    }

    @Test
    fun wrongPasswordKeepsItOn() {
        TestApp.signIn(server, "13800002701", "Teen")
        TestApp.connectLs()
        val vm = TeenagerNavViewModel()
        assertEquals(RequestState.Success, set(vm, "1234", 1))
        assertTrue(ConfigManager.getInstance().teenagerMod)
        // The wrong password with status 2 fails and leaves the mode on. The right one then
        // succeeds and turns it off.
        assertTrue(set(vm, "4321", 2) is RequestState.Failed)
        assertTrue(ConfigManager.getInstance().teenagerMod)
        assertEquals(RequestState.Success, set(vm, "1234", 2))
        assertFalse(ConfigManager.getInstance().teenagerMod)
    }
}
