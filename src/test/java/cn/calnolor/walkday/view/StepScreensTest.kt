/*
 * Drives the gate and red-packet ad step screens against the test API. The first gate and the
 * first cooling gift are fetched through RetrofitUtil and passed as bean extras to CGActivity and
 * CHBActivity. The test checks that the next button stays disabled while a countdown runs and that
 * Back before the last stage finishes the screen with no dialog and no payout. It then checks that
 * going through every stage of the packet screen pays the gift and leaves the screen open.
 */
package cn.calnolor.walkday.view

import android.content.Intent
import android.widget.TextView
import cn.calnolor.walkday.AppTest
import cn.calnolor.walkday.R
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The ad step screens of the gate and the red packet: three stages, each locked for 5 s, and only the third claims. */
class StepScreensTest : AppTest() {

    @Test
    fun stagesLockAndBackBeforeTheEndClaimsNothing() {
        SPUtils.putData("csj_switch", 1, "key")
        login("13958000021")
        val api = RetrofitUtil.getRetrofitService()
        val app = RuntimeEnvironment.getApplication()
        // Both lists are fetched with "gen", and their first rows become the bean extras, so every
        // claim checked below concerns gate 1 and gift 1.
        val gate = api.getGateRed("gen", "", "").blockingFirst().data[0]
        val packet = api.getCoolingRed("gen", "", "").blockingFirst().data[0]

        val screen = open<CGActivity>(Intent(app, CGActivity::class.java)
            .putExtra(CGActivity.getBeanKey(), gate).putExtra(CGActivity.getTypeKey(), 2))
        val next = screen.findViewById<TextView>(R.id.tv_cg)
        assertFalse(next.isEnabled)
        // This waits just past the 5 s lock, so the button has left its countdown and shows the
        // plain label.
        idleFor(5100)
        assertEquals("下一关", next.text.toString())
        tap(next)
        assertEquals("2", screen.findViewById<TextView>(R.id.tv_g_step_1).text.toString())
        assertFalse(next.isEnabled)
        // Two seconds into the second stage's lock, the label still has its countdown form with
        // one digit of seconds, which the regex checks without fixing the digit.
        idleFor(2000)
        assertTrue(next.text.toString().matches(Regex("\\(\\ds\\)下一关")))
        screen.onBackPressed()
        idle()
        assertTrue(screen.isFinishing)
        // Leaving early must not leave a dialog behind, so the shown-dialog list is still empty.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())

        val red = open<CHBActivity>(Intent(app, CHBActivity::class.java)
            .putExtra(CHBActivity.getBeanKey(), packet).putExtra(CHBActivity.getTypeKey(), "get"))
        red.onBackPressed()
        idle()
        assertTrue(red.isFinishing)
        // Neither early exit paid anything, so the coin balance is still 0.
        assertEquals(0, api.getWallet().blockingFirst().data.balance)
        assertEquals(2, api.getGateRed("gen", "", "").blockingFirst().data[0].status) // gate 1 still to pass

        // the whole way through, the packet is claimed and the screen stays for its result
        val full = open<CHBActivity>(Intent(app, CHBActivity::class.java)
            .putExtra(CHBActivity.getBeanKey(), packet).putExtra(CHBActivity.getTypeKey(), "get"))
        // Once every stage has been run through, the screen is not finishing, unlike the two early
        // exits above.
        stages(full, R.id.tv_chb)
        assertFalse(full.isFinishing)
        // The full run paid gift 1, so the balance went from 0 to 10.
        assertEquals(10, api.getWallet().blockingFirst().data.balance)
    }
}
