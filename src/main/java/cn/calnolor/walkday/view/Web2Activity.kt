package cn.calnolor.walkday.view

/** An agreement page (user agreement, privacy policy) on the address under urlKey. */
class Web2Activity : WebActivity() {
    companion object {
        /**
         * This is the same key as WebActivity's, so callers may use either name.
         */
        val urlKey = WebActivity.urlKey
    }
}
