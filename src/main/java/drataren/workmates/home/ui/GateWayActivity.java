/*
 * Entry point for deep links that routes on the URI host and finishes itself in every branch. Post
 * links open the post detail directly once the app is initialized; otherwise they start the app
 * with the id saved. Sign-up, password and account hosts each have their own startup path, and an
 * empty or unknown host only starts the app if it is not yet initialized.
 */
package drataren.workmates.home.ui;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.kotlin.share.activity.AppLinkActivity;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.utilities.StringHelper;

public class GateWayActivity extends AppCompatActivity {
    private Uri _uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_activity);
        _uri = getIntent().getData();
        // A missing URI is treated the same as an empty host.
        String host = _uri == null ? null : _uri.getHost();
        if (StringHelper.isEmpty(host)){
            if (!ActivityStartup.isInitialize())
                ActivityStartup.startActivity(this);
            finish();
            return;
        }

        if (StringHelper.equals(host, "post") || StringHelper.equals(host, "mandatory-read-post")){
            String postId = _uri.getQueryParameter("id");
            // When the app is not yet initialized or the id is missing, the id, possibly null, is
            // left on ActivityStartup.postId and the normal start runs instead of the detail
            // screen.
            if (!ActivityStartup.isInitialize() || StringHelper.isEmpty(postId)){
                ActivityStartup.postId = postId;
                ActivityStartup.startActivity(this);
            }else
                FeedDetailActivity.Companion.startActivity(this, null, postId, false);

            finish();
            return;
        }

        if (StringHelper.equals(host, "signup")){
            // The token query parameter is passed as read; it is null when the link has none.
            // Before the start has set the stores' folder, the session is not read (its store
            // would keep no folder): the start opens the sign-up.
            if (!ActivityStartup.isInitialize() || !AuthenticationStore.isAuthenticated())
                ActivityStartup.startSignUpActivity(this, _uri.getQueryParameter("token"));
            else
                HomeActivity.startActivity(this, true, false, _uri.getQueryParameter("token"));

            finish();
            return;
        }

        if (StringHelper.equals(host, "password")){
            // The full link is always stored; when the app is already initialized, storing it is
            // the only effect of this branch.
            AppLinkActivity.Companion.setAppLinkUrl(this._uri.toString());
            if (!ActivityStartup.isInitialize())
                ActivityStartup.startActivity(this);

            finish();
            return;
        }

        if (StringHelper.equals(host, "account")){
            // The account link is handed over whole, and that call decides what to do with it.
            ActivityStartup.startActivityWithConfirmLogout(this, _uri);
            finish();
            return;
        }

        // Unrecognised hosts behave like an empty host.
        if (!ActivityStartup.isInitialize())
            ActivityStartup.startActivity(this);

        finish();
    }
}
