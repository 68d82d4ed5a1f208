package com.fenvelia.frame.detectstation

/**
 * Preference names, the broadcast extra and the server addresses the app uses.
 */
class Param {
    companion object {
        /** The server's address: this machine, where the server stand-in of stubs/server listens. */
        val SERVER = "http://127.0.0.1:8686"
        /**
         * HttpUtils appends each request path straight to this, so the trailing slash must stay.
         */
        val API = "$SERVER/api/"

        val USER_INFO = "user_info"
        /**
         * WORKING and RUNNING each serve as both the preference file name and the key inside it.
         */
        val WORKING = "working"
        val RUNNING = "running"
        val EXTRA_REFRESH = "extra_refresh"

        val CONTROL_DEVICE = "$SERVER/control"
        val MOER_NEWS = "$SERVER/news"
        val ABOUT_SYSTEM = "$SERVER/about"
        val USER_POLICIES = "$SERVER/agreement"
        val USER_PRIVACY_POLICIES = "$SERVER/privacy"

        /**
         * Page of one news item; id 2 gives SERVER + "/news/2".
         */
        fun getNewsDetails(id: Int) = "$SERVER/news/$id"
    }
}
