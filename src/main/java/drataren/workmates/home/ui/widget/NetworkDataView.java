/*
 * Places the network widget into the parent, gives it a rounded white background and hands it to a
 * TeamDataView built for the signed-in user id. subscribe and unsubscribe only forward to that
 * TeamDataView, so callers drive its lifecycle through this wrapper.
 */
package drataren.workmates.home.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.ui.TeamDataView;

public class NetworkDataView {
    private final TeamDataView _teamDataView;

    public NetworkDataView(ViewGroup parentView) {
        LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
        View networkView = inflater.inflate(R.layout.view_network_widget, parentView).findViewById(R.id.viewNetwork);
        networkView.setBackgroundResource(R.drawable.bg_round_white_8);

        _teamDataView = new TeamDataView(networkView, AuthenticationStore.getUserId());
    }

    public void subscribe() {
        _teamDataView.subscribe();
    }

    public void unsubscribe() {
        _teamDataView.unsubscribe();
    }
}
