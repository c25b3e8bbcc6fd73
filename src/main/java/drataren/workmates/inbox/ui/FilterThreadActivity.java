/*
 * Hosts a ThreadListFragment in filter mode, copying the unread, archived and favorited flags from
 * its own intent into the fragment's arguments (each false when missing) alongside #isFilter set
 * to true.
 */
package drataren.workmates.inbox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.ProcessActivity;

public class FilterThreadActivity extends ProcessActivity {

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.activity_empty);

        Bundle bundle = new Bundle();
        bundle.putBoolean("#isFilter", true);
        bundle.putBoolean("#unread", getIntent().getBooleanExtra("#unread", false));
        bundle.putBoolean("#archived", getIntent().getBooleanExtra("#archived", false));
        bundle.putBoolean("#favorited", getIntent().getBooleanExtra("#favorited", false));

        ThreadListFragment threadListFragment = new ThreadListFragment();
        threadListFragment.setArguments(bundle);

        // commitNow attaches the fragment right away, inside onCreateContentView, instead of
        // queuing the transaction.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.viewContent, threadListFragment)
                .commitNow();
    }

    /**
     * The parameter order differs from the order the extras are written; the keys must match the
     * ones read in onCreateContentView.
     */
    public static void startThreadActivity(Context context, boolean showArchive, boolean showUnread, boolean showFavorited) {
        Intent intent = new Intent(context, FilterThreadActivity.class);
        intent.putExtra("#favorited", showFavorited);
        intent.putExtra("#archived", showArchive);
        intent.putExtra("#unread", showUnread);
        context.startActivity(intent);
    }
}
