package cn.calnolor.walkday.net

/**
 * Read on every access, but RetrofitUtil keeps the service it builds first.
 */
object Constant {
    /** The backend's address: the setting walkday.base_url, by default the stand-in on this machine. */
    val base_url: String
        get() = System.getProperty("walkday.base_url", "http://127.0.0.1:8848/")
}
