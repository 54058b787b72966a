/*
 * Builds and caches the app's ApiService. getRetrofitService creates it from Constant.base_url on
 * first use and keeps it, and setRetrofitService replaces it. getService wires an OkHttp client
 * whose interceptor redirects requests for SERVICE_HOST and adds the token header to every
 * request.
 */
package cn.calnolor.walkday.net

import cn.calnolor.walkday.tool.SPUtils
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitUtil {
    /** Host of ApiService's absolute URLs; requests to it go to base_url's server, with the path's double slash made one. */
    private const val SERVICE_HOST = "service.example"
    /**
     * Null until the first getRetrofitService or setRetrofitService call.
     */
    private var service: ApiService? = null

    @JvmStatic
    fun getRetrofitService(): ApiService = service ?: getService(Constant.base_url, ApiService::class.java).also { service = it }

    @JvmStatic
    fun setRetrofitService(apiService: ApiService) {
        service = apiService
    }

    /** A client for baseUrl that sends the stored token with each request. */
    @JvmStatic
    fun <T> getService(baseUrl: String, cls: Class<T>): T {
        val base = baseUrl.toHttpUrl()
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            var request = chain.request()
            if (request.url.host == SERVICE_HOST) {
                request = request.newBuilder()
                    .url(request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port)
                        .encodedPath(request.url.encodedPath.replace(Regex("/+"), "/")).build()).build()
            }
            // The token is read from SPUtils on each request, so a new login applies without
            // rebuilding the client.
            chain.proceed(request.newBuilder().header("token", SPUtils.getData("token", "")).build())
        }.build()
        // createSynchronous runs each call on the subscribing thread, which is why callers add
        // subscribeOn(Schedulers.io()).
        return Retrofit.Builder().baseUrl(base).client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous())
            .build().create(cls)
    }
}
