/*
 * Shows a panel of floating action buttons and, for the signed-in user, a leave-status banner with
 * a back-to-office button. Every click hands the host's Delegate a null first argument and the
 * stored gotoTab, so setGotoTab must be called before the user can tap anything. setupSubscribers
 * wires two streams: the user's People record, which shows or hides the banner, and the network
 * state, which enables and tints the button. The subscriber callbacks write to the view fields,
 * which are only assigned in onCreateContentView.
 */
package drataren.workmates.home.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.social.actions.DeleteCurrentLeaveStatusAction;
import drataren.workmates.social.actions.SyncPeopleStatusAction;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;

import rx.Observable;

public class ContentCreationFragment extends FragmentBase {
    /**
     * Tab index passed back through the callback on every click; only setGotoTab sets it.
     */
    private int gotoTab;
    private String groupId;
    /**
     * Dereferenced with no null check in each click listener and in _onBackToOfficeClick, so a tap
     * before setGotoTab throws.
     */
    private Delegate<Integer> callback;

    /**
     * Banner views looked up once at inflation and then updated by the subscribers.
     */
    private View _viewStatus;
    private ImageView _imgStatus;
    private TextView _statusTxt;
    private Button _backToOffice;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_creation, container, false);

        FloatingActionButton createPost = view.findViewById(R.id.fab_post);
        FloatingActionButton createLeaveStatus = view.findViewById(R.id.fab_leave_status);
        FloatingActionButton createKudo = view.findViewById(R.id.fab_kudos);
        RelativeLayout fab_background = view.findViewById(R.id.content_background);

        // The three buttons and the background behind them all report the same call, so the host
        // cannot tell which one was pressed.
        createPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.execute(null, gotoTab);
            }
        });

        createLeaveStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.execute(null, gotoTab);
            }
        });

        createKudo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.execute(null, gotoTab);
            }
        });

        fab_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.execute(null, gotoTab);
            }
        });

        _viewStatus = view.findViewById(R.id.viewStatus);
        _imgStatus = view.findViewById(R.id.statusIcon);
        _statusTxt = view.findViewById(R.id.statusTxt);
        _backToOffice = view.findViewById(R.id.btnBackToOffice);
        return view;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Two independent subscriptions: the user's leave state and the network connectivity flag.
        return new SubscriptionInfo[]{
                new DataView<People>() {
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncPeopleStatusAction();
                    }

                    @Override
                    protected Observable<People> createDataSource() {
                        // obsTempPeople emits a map, and each emission is narrowed to the entry
                        // keyed by the current user's id; an absent entry yields null, which
                        // onDataChanging ignores.
                        return StoreFactory.get(TempPeopleStore.class).obsTempPeople.map(map -> {
                            return map.get(AuthenticationStore.getUserId());
                        });
                    }

                    @Override
                    protected void onDataChanging(People user) {
                        // A null user leaves the banner exactly as it was.
                        if (user != null) {
                            boolean isOnLeave = SocialItemUIHelper.isLeaveStatus(user.leaveStatus);
                            _viewStatus.setVisibility(isOnLeave ? View.VISIBLE : View.GONE);
                            // Alpha is reset because _onBackToOfficeClick fades the banner to 0;
                            // without this, a later leave status would make the banner visible but
                            // transparent.
                            _viewStatus.setAlpha(1f);
                            if (isOnLeave) {
                                LeaveTypeDisplayConfig config = SocialItemUIHelper.getLeaveDisplayConfig(user.leaveStatus);
                                _imgStatus.setImageResource(config.vectorIconId);
                                _statusTxt.setText(config.statusStr);
                                // The listener is attached only while on leave, and re-attaching
                                // the same instance on each emission is harmless.
                                _backToOffice.setOnClickListener(_onBackToOfficeClick);
                            }
                        }
                    }
                },
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return StoreFactory.get(NotificationStore.class).networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean status) {
                        // Only a GradientDrawable background is recoloured; any other background
                        // keeps its look, though the enabled state below still changes.
                        Drawable background = _backToOffice.getBackground();
                        if (background instanceof GradientDrawable) {
                            GradientDrawable buttonBack = (GradientDrawable) background;
                            // Picks a colour resource id, for example offline_gray_color when
                            // status is false, which getColor then resolves to an actual colour.
                            int color = status ? R.color.colorPrimaryDark : R.color.offline_gray_color;
                            buttonBack.setColor(getResources().getColor(color));
                        }

                        _backToOffice.setEnabled(status);
                        // The offline message is shown on each false emission, not only on the
                        // first change.
                        if (!status) {
                            NetworkMessageHelper.showOfflineMessage();
                        }
                    }
                }
        };
    }

    /**
     * The fade runs for 500 ms, but the delete action and the callback start immediately, so the
     * host may move on before the fade finishes.
     */
    private View.OnClickListener _onBackToOfficeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            _viewStatus.animate().alpha(0f).setDuration(500).start();
            new DeleteCurrentLeaveStatusAction().start();
            callback.execute(null, gotoTab);
        }
    };

    /**
     * Stores the delegate and tab index that every click handler uses, along with the group id.
     */
    public void setGotoTab(Delegate<Integer> callback, int gotoTab, String groupId) {
        this.callback = callback;
        this.gotoTab = gotoTab;
        this.groupId = groupId;
    }
}
