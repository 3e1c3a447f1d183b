/*
 * Tests the help centre against the stub server's help entries, computing the expected rows from
 * those entries. Entries with classId 0 are question types. Entries with another classId and hot 1
 * are hot questions, best ranked first, and both groups sit under their header strings. Clicking
 * the first type opens ProblemActivity, which must list that type's questions.
 */
package com.jallalia.module.user.ui.help

import androidx.recyclerview.widget.RecyclerView
import com.jallalia.module.user.R
import com.jallalia.testing.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The help centre lists the hot questions, best ranked first, under their header, then the question types;
 * a type opens its questions (/index/help/hotList, class, list).
 */
@RunWith(RobolectricTestRunner::class)
class HelpCenterActivityTest {

    private val server = TestApp.server()

    @Test
    fun hotQuestionsThenTypesAndATypeOpensItsQuestions() {
        TestApp.signIn(server, "13800000029", "Help")
        TestApp.connectLs()
        val help = server.state.help
        // The expected hot questions come from the stub data: rank descending, titles only.
        val hot = help.filter { it.classId != 0L && it.hot == 1 }.sortedByDescending { it.rank }.map { it.title }
        val types = help.filter { it.classId == 0L }
        val centre = Robolectric.buildActivity(HelpCenterActivity::class.java).setup().get()
        // Both headers are rows of hotProblem too, so the expected size is 2 + hot + types.
        val expected = listOf(centre.getString(R.string.user_hot_issues)) + hot +
            centre.getString(R.string.user_question_type) + types.map { it.title }
        TestApp.await { centre.hotProblem.size == expected.size }
        assertEquals(expected, centre.hotProblem.map { it.help_title })

        val list = centre.requireViewById<RecyclerView>(R.id.recyclerView)
        // Measuring with 0 leaves both sides unspecified; the 5000-high layout gives the clicked
        // row a view holder.
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        // With 3 hot questions the header is at 0, the questions at 1 to 3, the type header at 4
        // and the first type at 5, which is 2 + 3.
        list.findViewHolderForAdapterPosition(2 + hot.size)!!.itemView.performClick()
        val open = shadowOf(centre).nextStartedActivity
        val questions = Robolectric.buildActivity(ProblemActivity::class.java, open).setup().get()
        // That type's questions are expected in the stub's order, matched by the type's id.
        val own = help.filter { it.classId == types[0].id }.map { it.title }
        TestApp.await { questions.problem.size == own.size }
        assertEquals(own, questions.problem.map { it.help_title })
    }
}
