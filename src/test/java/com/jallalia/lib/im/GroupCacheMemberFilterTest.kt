package com.jallalia.lib.im

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Membership by a group's cached member ids, comma-joined as the group cache keeps them ("3,7"). */
class GroupCacheMemberFilterTest {

    /** A member id passes; an id that is only part of a longer member id does not. */
    @Test
    fun onlyWholeMemberIdsPass() {
        for (isMember in listOf(GroupCacheMemberFilter("10023,7"), MemberIdsContain("10023,7"))) {
            assertTrue(isMember("7"))
            assertFalse(isMember("1002"))
        }
    }
}
