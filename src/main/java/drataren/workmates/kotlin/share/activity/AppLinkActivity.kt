/*
 * Entry point for incoming links. It records the link's URI in the static appLinkUrl, starts the
 * app's startup flow when the app is not yet initialized, and then closes itself.
 */
package drataren.workmates.kotlin.share.activity

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import drataren.workmates.R
import drataren.workmates.shared.infrastructure.framework.ActivityStartup
import drataren.workmates.shared.utilities.UIHelper

class AppLinkActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.empty_activity)

        var url: String? = ""
        val uri: Uri? = intent.data
        if (uri != null) {
            url = uri.toString()
        }
        // The initialization flag is read before appLinkUrl is set and before startup is launched.
        val appInitialized = ActivityStartup.isInitialize()

        // Keep the link for later handling unless app links are ignored
        appLinkUrl = if (UIHelper.ignoreAppLink()) {
            null
        } else {
            url
        }

        if (!appInitialized) {
            ActivityStartup.startActivity(this)
        }
        finish()
    }

    companion object {
        /**
         * Shared across the process, so later screens can read the link after this activity has
         * finished.
         */
        var appLinkUrl: String? = null
    }
}
