/*
 * Declares the app's Retrofit endpoints. Each method maps to one HTTP request, and its annotations
 * set the verb, the path, and the names of its form or query parameters. Each returns an RxJava
 * Observable that makes the request when subscribed and emits the response parsed into the given
 * bean type. Most paths are relative to the base URL set where the Retrofit instance is built. Two
 * use absolute URLs, which Retrofit uses as they stand.
 */
package cn.calnolor.walkday.net

import cn.calnolor.walkday.bean.Bean
import cn.calnolor.walkday.bean.CGBean
import cn.calnolor.walkday.bean.CHBBean
import cn.calnolor.walkday.bean.CsjSwitchBean
import cn.calnolor.walkday.bean.DailyBean
import cn.calnolor.walkday.bean.GZHBean
import cn.calnolor.walkday.bean.GroupBean
import cn.calnolor.walkday.bean.H5AllBean
import cn.calnolor.walkday.bean.HBLBean
import cn.calnolor.walkday.bean.HBRewordsBean
import cn.calnolor.walkday.bean.JBRewordsBean
import cn.calnolor.walkday.bean.MainFourBean
import cn.calnolor.walkday.bean.MainGoldBean
import cn.calnolor.walkday.bean.PhoneCodeBean
import cn.calnolor.walkday.bean.Product2Bean
import cn.calnolor.walkday.bean.ProductBean
import cn.calnolor.walkday.bean.QdBean
import cn.calnolor.walkday.bean.ShanYanLoginBean
import cn.calnolor.walkday.bean.TxBindBean
import cn.calnolor.walkday.bean.TxItemBean
import cn.calnolor.walkday.bean.UserBean
import cn.calnolor.walkday.bean.WalletBean
import cn.calnolor.walkday.bean.WithdrawalRecordBean
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    /**
     * 发送验证码
     */
    @FormUrlEncoded
    @POST("api/mem/sendcode2")
    fun sendPhoneCode(@Field("phone") telephone:String,@Field("unionid") unionid:String) : Observable<PhoneCodeBean>

    /**
     * 验证验证码
     */
    @FormUrlEncoded
    @POST("api/mem/yzmphone")
    fun verifyPhoneCode(@Field("verification_key") verification_key:String,@Field("code") code:String,
                        @Field("phone") phone:String,@Field("pkname") pkname:String,@Field("channel") channel:String) : Observable<ShanYanLoginBean>
    /**
     * Both values go out as form text, so a numeric gold amount must be turned into a String by
     * the caller.
     */
    @FormUrlEncoded
    @POST("api/index/collect")
    fun collectStats(@Field("type") type:String,@Field("gold") gold:String) : Observable<ShanYanLoginBean>
    /**
     * 微信公众号
     */
    @POST("api/index/weimg")
    fun getWeChatImage() : Observable<GZHBean>

    @FormUrlEncoded
    @POST("api/signRed/red")
    fun getSignRed(@Field("type") type:String) : Observable<QdBean>

    /**
     * 钱包数据
     */
    @POST("api/assets/mine")
    fun getWallet() : Observable<WalletBean>
    /**
     * 冷却红包
     */
    @FormUrlEncoded
    @POST("api/coolingRed/red")
    fun getCoolingRed(@Field("param") action:String,@Field("id") id:String,@Field("prize") prize:String) : Observable<CHBBean>

    /**
     * Takes no parameters, so the request is the path alone plus whatever the shared HTTP client
     * adds.
     */
    @POST("api/mem/activeLogout")
    fun activeLogout() : Observable<Bean>

    /**
     * 签到
     */
    @POST("api/Ac/sign")
    fun signIn(): Observable<Bean>

    /**
     * 提现选项
     */
    @POST("api/assets/opf")
    fun getWithdrawOpenInfo(): Observable<TxItemBean>

    /**
     * 绑定是否支付宝
     */
    @FormUrlEncoded
    @POST("api/assets/bindAlipay")
    fun bindAlipay(@Field("alipayName") alipayName:String, @Field("alipayAccount") alipayAccount:String, @Field("type") type:String): Observable<TxBindBean>

    /**
     * 提交提现
     */
    @FormUrlEncoded
    @POST("api/assets/out")
    fun withdrawOut(@Field("opid") opid:String,@Field("out_type") out_type:String): Observable<Bean>
    /**
     * This is one of three parameterless history lookups, with getCashRedHistory and
     * getWithdrawHistory, and each is parsed into its own bean type.
     */
    @POST("api/assets/hisdetails")
    fun getGoldRecords(): Observable<JBRewordsBean>
    /**
     * 红包
     */
    @POST("api/cashRed/redhis")
    fun getCashRedHistory(): Observable<HBRewordsBean>

    /**
     * 提现记录
     */
    @POST("api/assets/hisout")
    fun getWithdrawHistory(): Observable<WithdrawalRecordBean>


    /**
     * The absolute URL replaces the base URL for this call only. pid is an Int that Retrofit
     * writes as decimal text, so 7 is sent as pid=7.
     */
    @FormUrlEncoded
    @POST("http://service.example//api/product/publst")
    fun getProductList(@Field("pid") pid:Int, @Field("package_name")packageName:String,@Field("channel_name") channelName:String,@Field("phone") phone:String ,@Field("version") version:String): Observable<Product2Bean>


    /**
     * A GET with no parameters, so nothing is sent beyond the path.
     */
    @GET("api/mem/getinfo")
    fun getUserInfo(): Observable<UserBean>

    /**
     * Query values are URL-encoded and appended, e.g. pkname=a, channel=b, ver=1 gives
     * api/own/lst?pkname=a&channel=b&ver=1.
     */
    @GET("api/own/lst")
    fun getOwnProducts(@Query("pkname") pkname:String, @Query("channel") channel:String, @Query("ver") ver:String): Observable<ProductBean>


    /**
     * Like getProductList, this posts to an absolute URL outside the base URL with the same
     * package, channel, phone and version fields, but it is keyed by id.
     */
    @FormUrlEncoded
    @POST("http://service.example/api/member/addpubuv")
    fun addPubUv(@Field("id") id:Int, @Field("package_name") packageName:String,@Field("channel_name") channelName:String,@Field("phone") phone:String ,@Field("version") version:String): Observable<Bean>


    @FormUrlEncoded
    @POST("api/goGateRed/gate")
    fun getGateRed(@Field("param") action:String,@Field("double") isDouble:String,@Field("id") id:String): Observable<CGBean>

    @FormUrlEncoded
    @POST("api/suspensionGold/s2gold")
    fun collectSuspensionGold(@Field("param") action:String,@Field("get") reward:String,@Field("id") id:String,@Field("show") showType:String,@Field("round") isDouble:String): Observable<MainGoldBean>

    /**
     *  上传步数
     */
    @FormUrlEncoded
    @POST("api/synStep/step")
    fun syncSteps(@Field("param") action:String,@Field("synSteps") steps:String) : Observable<Bean>


    /**
     * This is a form POST even though getOwnProducts sends similar pkname, channel and ver values
     * as GET query parameters.
     */
    @FormUrlEncoded
    @POST("api/used/useicon")
    fun getUseIcon(@Field("pkname") pkname:String,@Field("channel") channel:String,@Field("type") type:String,@Field("ver") ver:String) : Observable<MainFourBean>

    @FormUrlEncoded
    @POST("api/redBell/bell")
    fun getRedBellReward(@Field("type") type:String,@Field("bid") bid:String) : Observable<HBLBean>
    @FormUrlEncoded
    @POST("api/redBell/bellPvuv")
    fun reportRedBellPvuv(@Field("stype") stype:String) : Observable<Bean>
    /**
     * Takes no parameters and returns the same HBLBean type as getRedBellReward, so one bean class
     * must parse both responses.
     */
    @POST("api/redBell/interval")
    fun getRedBellInterval() : Observable<HBLBean>


    @POST("api/redGroup/groupLst")
    fun getRedGroupList() : Observable<GroupBean>

    /**
     * Returns GroupBean like getRedGroupList. group_id is sent as form text to pick the group.
     */
    @FormUrlEncoded
    @POST("api/redGroup/msgLst")
    fun getRedGroupMessages(@Field("group_id") groupId:String) : Observable<GroupBean>

    @FormUrlEncoded
    @POST("api/redGroup/getRed")
    fun getRedGroupReward(@Field("redKey") redKey:String) : Observable<Bean>

    @POST("api/used/censusuv")
    fun reportCensusUv(@Query("lid") id:String) : Observable<Bean>
    @FormUrlEncoded
    @POST("api/own/ownuv")
    fun reportOwnUv(@Field("stype") stype:String,@Field("oid") id:String) : Observable<Bean>
    @FormUrlEncoded
    @POST("api/new5_88/info")
    fun getNew5Info(@Field("type") type:String) : Observable<Bean>
    @FormUrlEncoded
    @POST("api/new5_88/pvuv")
    fun reportNew5Pvuv(@Field("stype") stype:String) : Observable<Bean>
    @FormUrlEncoded
    @POST("api/new288/info")
    fun getNew288Info(@Field("type") type:String) : Observable<Bean>
    @FormUrlEncoded
    @POST("api/goGateRed/pvuv")
    fun reportGateRedPvuv(@Field("stype") stype:String) : Observable<Bean>

    /**
     * Unlike the stype-keyed pvuv reports, this one takes no arguments and sends a bare POST.
     */
    @POST("api/suspensionGold/pvuv")
    fun reportSuspensionGoldPvuv() : Observable<Bean>
    @POST("api/Ac/spvuv")
    fun reportSpvuv() : Observable<Bean>

    /**
     * Sends six form fields. verification_key matches the field verifyPhoneCode uses, but the code
     * goes out here under mecode rather than code.
     */
    @FormUrlEncoded
    @POST("api/mem/bind")
    fun bindPhone(@Field("verification_key") verification_key:String,@Field("mecode") mecode:String,
                     @Field("phone") phone:String,@Field("unionid") unionid:String,
                  @Field("pkname") pkname:String,@Field("channel") channel:String) : Observable<ShanYanLoginBean>

    /**
     * Sends the same pkname, channel and ver trio as getOwnProducts, but as form fields in a POST.
     */
    @FormUrlEncoded
    @POST("api/index/appurl")
    fun getAppUrl(@Field("pkname") pkname:String, @Field("channel") channel:String, @Field("ver") ver:String): Observable<H5AllBean>


    @POST("api/ac/asday")
    fun getDailyActivity() : Observable<DailyBean>

    /**
     * The parameter order is pkname, ver, channel, which differs from getAppUrl. Positional
     * callers must follow this order even though the server reads the fields by name.
     */
    @FormUrlEncoded
    @POST("api/ad/info")
    fun getAdSwitch(@Field("pkname") pkname:String, @Field("ver") ver:String, @Field("channel") channel:String): Observable<CsjSwitchBean>
}
