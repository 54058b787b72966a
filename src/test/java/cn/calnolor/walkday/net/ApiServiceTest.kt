/*
 * Calls ApiService directly and blocks on each reply, then checks the backend's messages, statuses
 * and stored records. A token takes effect once SPUtils holds it.
 */
package cn.calnolor.walkday.net

import cn.calnolor.walkday.AppTest
import cn.calnolor.walkday.tool.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Test

/** The app's client (RetrofitUtil with the stored token, ApiService's paths and fields) against the backend stand-in. */
class ApiServiceTest : AppTest() {
    /**
     * A getter, so each use fetches the current service.
     */
    private val api get() = RetrofitUtil.getRetrofitService()

    @Test
    fun loginByCodeRefusesAWrongCodeAndTheTokenOpensTheAccount() {
        val phone = "13800000001"
        val key = api.sendPhoneCode(phone, "").blockingFirst().data.verification_key
        // Adds one to the real code, wraps at a million and pads to six digits. For example,
        // 000123 becomes 000124 and 999999 becomes 000000, so the result always differs from the
        // real code.
        val wrong = ((server.lastCode(phone).toInt() + 1) % 1000000).toString().padStart(6, '0')
        assertEquals("验证码错误", api.verifyPhoneCode(key, wrong, phone, "cn.calnolor.walkday", "official").blockingFirst().msg)
        // No token is stored yet, so the account call answers 303.
        assertEquals(303, api.getUserInfo().blockingFirst().status)

        val login = api.verifyPhoneCode(key, server.lastCode(phone), phone, "cn.calnolor.walkday", "official").blockingFirst()
        assertEquals("登录成功", login.msg)
        SPUtils.putData("token", login.token)
        assertEquals(phone, api.getUserInfo().blockingFirst().data.phone)
    }

    @Test
    fun aRewardIsCreditedOnceAndRefusedTheSecondTime() {
        login("13800000002")
        assertEquals(200, api.getNew5Info("get").blockingFirst().status)
        // Only the first get is credited, and the wallet then shows 5.88.
        assertEquals("已经领取过了", api.getNew5Info("get").blockingFirst().msg)
        assertEquals(5.88, api.getWallet().blockingFirst().data.withdraw, 0.001)
    }

    @Test
    fun aWithdrawalPassesThenTheNextIsRefusedForBalance() {
        login("13800000003")
        api.collectStats("index", "3000").blockingFirst()
        api.bindAlipay("张三", "zhangsan@example.com", "1").blockingFirst()
        val tier = api.getWithdrawOpenInfo().blockingFirst().data.first { it.amount.toDouble() == 0.3 }
        assertEquals("提现成功", api.withdrawOut("${tier.id}", "alipay").blockingFirst().msg)
        assertEquals("金币余额不足", api.withdrawOut("${tier.id}", "alipay").blockingFirst().msg)
        assertEquals(1, api.getWithdrawHistory().blockingFirst().data.size)
    }
}
