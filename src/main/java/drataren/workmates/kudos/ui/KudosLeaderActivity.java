/*
 * Shows the kudos leaderboard for a channel in two tabs, this month and all time, each backed by
 * its own KudosLeaderFragment. The channel id from the intent goes into a DataParams bundle for
 * each fragment, and the two bundles differ only in the #isMonth flag. The tab callback picks a
 * fragment by index and replaces the content area with it. The month fragment is shown first,
 * matching tab 0.
 */
package drataren.workmates.kudos.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.kotlin.kudos.ui.KudosLeaderFragment;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.kotlin.share.view.IndicatorTabView;
import drataren.workmates.shared.ui.activity.ProcessActivity;

public class KudosLeaderActivity extends ProcessActivity {
    private BackHeaderView _headerView;
    private IndicatorTabView _tabView;
    private String _channelId;
    private KudosLeaderFragment _monthFragment;
    private KudosLeaderFragment _allTimeFragment;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.view_kudos_leader_activity);
        _channelId = getIntent().getStringExtra("#channelId");
        _tabView = findViewById(R.id.tabView);
        _headerView = findViewById(R.id.headerView);
        _headerView.setTitle(getString(R.string.Kudos_Leaderboard));
        List<String> tabList = new ArrayList<>();
        tabList.add(getString(R.string.this_month));
        tabList.add(getString(R.string.all_time));
        // Index 0 is the month tab; any other index shows the all-time fragment.
        _tabView.setSelectTabAction(index->{
            _tabView.selectTab(index);
            _replaceFragment(index == 0 ? _monthFragment : _allTimeFragment);
        });
        _tabView.update(tabList,false);
        _tabView.selectTab(0);
        DataParams dataParams = new DataParams();
        dataParams.setChannelId(_channelId);
        Bundle bundle = ActivityHelper.INSTANCE.getDataBundle(dataParams);
        bundle.putBoolean("#isMonth", true);
        _monthFragment = new KudosLeaderFragment();
        // A separate bundle is built for each fragment so that their #isMonth flags do not share
        // one Bundle.
        Bundle allTimeBundle = ActivityHelper.INSTANCE.getDataBundle(dataParams);
        allTimeBundle.putBoolean("#isMonth", false);
        _allTimeFragment = new KudosLeaderFragment();
        // Either fragment's close action, like the header's back action, finishes the whole
        // activity.
        _monthFragment.setCloseFragmentAction(()->finish());
        _allTimeFragment.setCloseFragmentAction(()->finish());
        _monthFragment.setArguments(bundle);
        _allTimeFragment.setArguments(allTimeBundle);
        _headerView.setBackAction(()->KudosLeaderActivity.this.finish());
        _replaceFragment(_monthFragment);
    }

    private void _replaceFragment(Fragment fragment){
        getSupportFragmentManager().beginTransaction().replace(R.id.viewContent, fragment).commit();
    }

    /**
     * The extra key must match the one read in onCreateContentView.
     */
    public static void startActivity(Context context, String channelId) {
        Intent intent = new Intent(context, KudosLeaderActivity.class);
        intent.putExtra("#channelId", channelId);
        context.startActivity(intent);
    }
}
