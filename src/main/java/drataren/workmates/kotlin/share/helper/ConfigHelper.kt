package drataren.workmates.kotlin.share.helper

import drataren.workmates.BuildConfig
import drataren.workmates.R
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.UIHelper

/**
 * The server roots. One setting gives the root for every service: the system property
 * "workmates.server" when it is set (runs and tests point it at this machine), else the string
 * resource workmates_server. Each root ends with "/".
 */
object ConfigHelper {
    private const val SERVER_PROPERTY = "workmates.server"
    private const val TEST_APP_PROPERTY = "workmates.testApp"
    private const val TENOR_PROPERTY = "workmates.tenor"

    private var isConfigured = false
    private var isUS = true
    private var inboxUrl = ""

    var webUrl: String = ""
        private set

    var publicResourceUrl: String = ""
        private set

    @JvmName("webUrlValue")
    fun getWebUrl(): String = webUrl

    fun hasConfig(): Boolean = isConfigured

    fun isUSServer(): Boolean = isUS

    fun isTestApp(): Boolean = BuildConfig.DEBUG || System.getProperty(TEST_APP_PROPERTY).toBoolean()

    /**
     * Points the presence client at the server root's host: PubNub's client joins its address as
     * origin + "." + domain, e.g. "127" and "0.0.1:8080".
     */
    fun updatePresenceServer(pubnub: com.pubnub.api.Pubnub) {
        val host = java.net.URI(getServerRoot()).authority ?: return
        pubnub.setCacheBusting(false)
        pubnub.setOrigin(host.substringBefore('.'))
        pubnub.setDomain(host.substringAfter('.'))
    }

    /**
     * Points every root at the configured server. The US and EU regions share the one setting, so
     * the region is only recorded.
     */
    fun updateConfigServer(isUS: Boolean) {
        val root = getServerRoot()
        this.isUS = isUS
        WebApiUrl.WEB_API_ROOT = root
        WebApiUrl.RESOURCE_BASE_URL = root
        UrlHelper.API = root
        inboxUrl = root
        webUrl = root
        publicResourceUrl = root + "resource/public/"
        isConfigured = true
    }

    /**
     * No separate EU host is configured, so no link host selects the EU region.
     */
    fun checkEUServer(host: String?): Boolean = false

    fun getApiUrl(): String = WebApiUrl.WEB_API_ROOT

    fun getInboxUrl(): String = inboxUrl

    fun getRedirectUrl(): String = webUrl + "office365/callback"

    fun getTenorAPIKey(): String = UIHelper.getResString(R.string.tenor_api_key) ?: ""

    /** Tenor's root (GIF search): the system property "workmates.tenor" when it is set, else the string resource tenor_server. */
    fun getTenorUrl(): String = System.getProperty(TENOR_PROPERTY) ?: UIHelper.getResString(R.string.tenor_server) ?: ""

    private fun getServerRoot(): String {
        val root = System.getProperty(SERVER_PROPERTY) ?: UIHelper.getResString(R.string.workmates_server) ?: ""
        return if (root.isEmpty() || root.endsWith("/")) root else "$root/"
    }
}
