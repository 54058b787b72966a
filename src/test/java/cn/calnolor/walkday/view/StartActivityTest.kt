/*
 * Checks the launch screen: it requests the ad switch, stores it under csj_switch and then always
 * opens MainActivity. A stored switch of 0 makes a later launch skip the request and open
 * MainActivity only after a longer delay, while a refused connection or a non-ok reply still ends
 * in MainActivity.
 */
package cn.calnolor.walkday.view

import cn.calnolor.walkday.AppTest
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.SPUtils
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import cn.calnolor.walkday.net.ApiService
import java.net.InetAddress
import java.net.InetSocketAddress

class StartActivityTest : AppTest() {

    private fun launch() = Robolectric.buildActivity(StartActivity::class.java).setup()

    /**
     * Checks that the next started intent targets MainActivity.
     */
    private fun startedMain() = assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)

    @Test
    fun eachLaunchStoresTheServersAdSwitchAndOpensMainActivityAndAStoredOffSkipsTheRequest() {
        launch()
        idleFor(200)
        // The default of 0 proves that the server value 1 was written.
        assertEquals(1, SPUtils.getData<Int>("csj_switch", 0, "key"))
        startedMain()

        server.settings.adSwitch = 0
        try {
            launch()
            idleFor(200)
            // The default here is 1, so reading 0 shows that the server's 0 was stored.
            assertEquals(0, SPUtils.getData<Int>("csj_switch", 1, "key"))
            startedMain()
        } finally {
            server.settings.adSwitch = 1
        }
        // With 0 now stored, nothing starts within 1000 ms; MainActivity comes only by 1400 ms,
        // and the stored 0 stays even though the server says 1 again, so the request was skipped.
        launch()
        idleFor(1000)
        assertNull(nextStarted())
        idleFor(400)
        assertEquals(0, SPUtils.getData<Int>("csj_switch", 1, "key"))
        startedMain()
    }

    @Test
    fun aFailedOrRefusedRequestStillOpensMainActivity() {
        // Port 1 on loopback refuses the connection, so the request fails outright.
        RetrofitUtil.setRetrofitService(RetrofitUtil.getService("http://127.0.0.1:1/", ApiService::class.java))
        launch()
        idleFor(200)
        startedMain()

        // a server that answers with a message other than ok
        val refusing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        refusing.createContext("/") { ex ->
            ex.sendResponseHeaders(200, 0)
            // Answers every path with status 201 and a message that is not ok.
            ex.responseBody.use { it.write("{\"status\":201,\"msg\":\"busy\"}".toByteArray()) }
        }
        refusing.start()
        try {
            RetrofitUtil.setRetrofitService(RetrofitUtil.getService("http://127.0.0.1:${refusing.address.port}/", ApiService::class.java))
            launch()
            idleFor(200)
            startedMain()
        } finally {
            refusing.stop(0)
        }
    }
}
