/*
 * Checks the home fragment's step features through a shadow step-counter sensor. It covers the
 * counted steps and their derived values, the coin bubbles that appear at step tiers, claiming a
 * bubble, the collect button with its per-bubble videos, a new day's reset, the permission request
 * and the H5 activity list. homeTab must run before text() or bubbles(), because it registers the
 * sensor and sets main; walk() then feeds cumulative counter readings. In these tests 400 steps
 * show bubbles 38 and 58, and 700 steps bring 88.
 */
package cn.calnolor.walkday.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.common.ItemAdapter
import cn.calnolor.walkday.AppTest
import cn.calnolor.walkday.R
import cn.calnolor.walkday.bean.JBBean
import cn.calnolor.walkday.bean.MainFourBean
import cn.calnolor.walkday.tool.ListDataStep
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.StepTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

class MainFragmentTest : AppTest() {

    /**
     * One shadow sensor is shared by homeTab, which registers it, and walk(), which sends events
     * from it.
     */
    private val counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
    private val sensors get() = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Set only by homeTab; calling text() or bubbles() before it throws an
     * UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity

    /** The home tab of a logged-in user who accepted the agreement, on a phone with a step counter. */
    private fun homeTab(phone: String, ads: Int, stepPermission: Boolean = true) {
        // The permission is granted before the activity starts, unless a test asks for the
        // ungranted path.
        if (stepPermission) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        shadowOf(sensors).addSensor(counter)
        main = home(phone, ads).get()
    }

    /** The step counter reads total; the home tab takes about one reading in ten, so it reads it ten times. */
    private fun walk(total: Int) {
        // The counter reports a running total, sent as a single float value.
        val event = SensorEventBuilder.newBuilder().setSensor(counter).setValues(floatArrayOf(total.toFloat())).build()
        repeat(10) { shadowOf(sensors).sendSensorEventToListeners(event, counter) }
        idle()
    }

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    /**
     * Every child of rl_con is cast to TextView, so any other child type would throw; hidden
     * bubbles are filtered out, which is how claimed ones disappear from the list.
     */
    private fun bubbles(): List<TextView> = main.findViewById<ViewGroup>(R.id.rl_con).let { rl ->
        (0 until rl.childCount).map { rl.getChildAt(it) as TextView }.filter { it.visibility == View.VISIBLE }
    }

    @Test
    fun sensorStepsShowWithDistanceMinutesAndKcalAndSyncEveryFiveMinutes() {
        homeTab("13950002001", ads = 1)
        val synced = server.reportCount("synStep/step")
        walk(400)
        assertEquals("400", text(R.id.tv_step))
        // 400 steps give a tv_d1 of 0.26 or 0.27 and a tv_d3 of 19 or 20, both accepted to allow
        // for rounding.
        assertTrue(text(R.id.tv_d1) in setOf("0.26", "0.27"))
        assertEquals("4", text(R.id.tv_d2))
        assertTrue(text(R.id.tv_d3) in setOf("19", "20"))
        assertEquals(listOf("38", "58"), bubbles().map { it.text.toString() })
        // The first reading causes exactly one step sync on the server.
        assertEquals(synced + 1, server.reportCount("synStep/step"))
        // five minutes later, give or take the seconds the looper's frames move the clock
        idleFor(280_000)
        assertEquals(synced + 1, server.reportCount("synStep/step"))
        idleFor(40_000)
        // No second sync after 280 s, but one by 320 s.
        assertEquals(synced + 2, server.reportCount("synStep/step"))
    }

    @Test
    fun aBubbleIsClaimedAfterTheRewardVideoOrAtOnceWithAdsOffStaysGoneAndTheNextTierStillAppears() {
        homeTab("13950002002", ads = 1)
        walk(400)
        tap(bubbles().first { it.text == "38" })
        tapIn(R.id.ll_go)
        assertEquals(listOf("58"), bubbles().map { it.text.toString() })
        // Claiming the 38 bubble after its video leaves 58 on screen and 38 coins.
        assertEquals("38", text(R.id.tv_jb))
        // with ads off a tap claims at once
        SPUtils.putData("csj_switch", 0, "key")
        tap(bubbles().single())
        // The instant claim adds 58: 38 + 58 = 96.
        assertEquals("96", text(R.id.tv_jb))
        walk(700)
        assertEquals("700", text(R.id.tv_step))
        assertEquals(listOf("88"), bubbles().map { it.text.toString() })
        // collecting takes the 88 alone, and the bubbles claimed alone stay claimed
        tap(main.findViewById(R.id.tv_step_all))
        // With 38 and 58 already claimed, collecting at 700 steps pays only the 88 bubble.
        assertEquals("+88金币", dialogWith(R.id.tv_gold).findViewById<TextView>(R.id.tv_gold).text.toString())
        walk(800)
        assertTrue(bubbles().isEmpty())
    }

    /** On channel "ohuawei" the step screen CHBStepActivity stands in for a bubble's video; its result pays the bubble. */
    @Test
    fun onHuaweiABubblesStepScreenPaysIt() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putString("CHANNEL", "ohuawei")
        homeTab("13950002003", ads = 1)
        walk(400)
        tap(bubbles().first { it.text == "38" })
        tapIn(R.id.ll_go)
        val request = startedOf(CHBStepActivity::class.java)
        val chb = open<CHBStepActivity>(request)
        stages(chb, R.id.tv_chbs)
        // Hands CHBStepActivity's result code and intent back to MainActivity against the request
        // it started; the bubble is paid only from this result.
        shadowOf(main).receiveResult(request, shadowOf(chb).resultCode, shadowOf(chb).resultIntent)
        idle()
        assertEquals(listOf("58"), bubbles().map { it.text.toString() })
        assertEquals("38", text(R.id.tv_jb))
    }

    @Test
    fun aNewDayStartsItsStepsAndBubblesFromZero() {
        homeTab("13950002007", ads = 0)
        walk(400)
        walk(850)
        tap(main.findViewById(R.id.tv_step_all))
        // Collecting at 850 steps leaves the display at 0.
        assertEquals("0", text(R.id.tv_step))
        // the record was last read the day before
        ListDataStep.setBean(ListDataStep.getBean("13950002007").apply { last_time -= 24 * 3600 * 1000L })
        walk(1500)
        // The new day counts from the last total: 1500 − 850 = 650. All three tiers then appear
        // again.
        assertEquals("650", text(R.id.tv_step))
        assertEquals(listOf("38", "58", "88"), bubbles().map { it.text.toString() })
    }

    @Test
    fun aRecordWithNoBubbleListGetsItsFirstAndSerializesWithIt() {
        // A record with 100 steps and no bubble list gets a list holding a single 38 bubble.
        val record = StepTool().setStepMoney(100, JBBean().apply { phone = "13950002008" })
        assertEquals(listOf(38), record.data.map { it.money })
        // writeObject throws if any part of the record cannot be serialized.
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(record)
    }

    @Test
    fun collectingStepsTakesOneVideoPerBubbleThenCreditsTheDayWithTheDialog() {
        homeTab("13950002004", ads = 1)
        val collect = main.findViewById<View>(R.id.tv_step_all)
        tap(collect)
        // With zero steps, collecting only shows a toast.
        assertEquals("步数太少,请努力", ShadowToast.getTextOfLatestToast())

        walk(400)
        tap(collect)
        // One video per open bubble at 400 steps: progress goes from 0 to 1 out of a maximum of 2.
        for (watched in 0..1) {
            val dialog = dialogWith(R.id.ll_go)
            assertEquals(watched, dialog.findViewById<ProgressBar>(R.id.progress).progress)
            assertEquals(2, dialog.findViewById<ProgressBar>(R.id.progress).max)
            tap(dialog.findViewById(R.id.ll_go))
        }
        val done = dialogWith(R.id.tv_gold)
        // Collecting pays both bubbles, 38 + 58 = 96, and resets the steps to 0.
        assertEquals("+96金币", done.findViewById<TextView>(R.id.tv_gold).text.toString())
        assertEquals("0", text(R.id.tv_step))
        assertTrue(bubbles().isEmpty())
        assertEquals("96", text(R.id.tv_jb))
        tap(done.findViewById(R.id.tv_ok))
        assertFalse(done.isShowing)

        tap(collect)
        // A second collect on the same day is refused with a toast.
        assertEquals("今日已收集,暂无可收集步数", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutTheActivityPermissionCollectAsksForItAndCountingStartsOnceGranted() {
        homeTab("13950002005", ads = 0, stepPermission = false)
        tap(main.findViewById(R.id.tv_step_all))
        tapIn(R.id.tv_go_set)
        val request = shadowOf(main).lastRequestedPermission
        // The permission request uses code 12 and asks only for ACTIVITY_RECOGNITION.
        assertEquals(12, request.requestCode)
        assertEquals(listOf(Manifest.permission.ACTIVITY_RECOGNITION), request.requestedPermissions.toList())
        walk(400)
        // Without the permission, the readings are not counted.
        assertEquals("0", text(R.id.tv_step))

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        // The grant is delivered by hand through onRequestPermissionsResult with code 12; counting
        // works from then on.
        main.onRequestPermissionsResult(12, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        walk(400)
        assertEquals("400", text(R.id.tv_step))
    }

    @Test
    fun theActivityListOpensEachPageOrTheRedPacketGroup() {
        homeTab("13950002006", ads = 0)
        val list = main.findViewById<RecyclerView>(R.id.rv_h5)
        @Suppress("UNCHECKED_CAST")
        val rows = (list.adapter as ItemAdapter<MainFourBean.DataBean>).items
        // Five rows, in this order, come from the activity list adapter.
        assertEquals(listOf("幸运大转盘", "喝水打卡", "刮刮卡", "睡觉打卡", "红包群"), rows.map { it.activity_name })
        // Visits are counted on the server under used/censusuv# followed by the row's id.
        val visits = server.reportCount("used/censusuv#${rows[1].id}")
        tap(list.getChildAt(1).findViewById(R.id.tv_h5_start))
        val page = nextStarted()!!
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        // The page URL is the row's h5_url plus the phone and stored token as query parameters.
        assertEquals(rows[1].h5_url + "?phone=13950002006&token=" + SPUtils.getData("token", ""), page.getStringExtra(WebActivity.urlKey))
        assertEquals(visits + 1, server.reportCount("used/censusuv#${rows[1].id}"))
        tap(list.getChildAt(4).findViewById(R.id.tv_h5_start))
        // The fifth row opens Hbq1Activity instead of a web page.
        assertEquals(Hbq1Activity::class.java.name, nextStarted()!!.component!!.className)
    }
}
