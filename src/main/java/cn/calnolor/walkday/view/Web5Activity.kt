package cn.calnolor.walkday.view

/** The withdrawal terms page on the address under urlKey. */
class Web5Activity : WebActivity() {
    companion object {
        /**
         * This is the same key as WebActivity's, so callers may use either name.
         */
        val urlKey = WebActivity.urlKey
    }
}
