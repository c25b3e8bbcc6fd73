/*
 * Shows one employee's kudos split into a received tab and a given tab. Each tab is a fragment
 * swapped into the content area when its header is tapped. The employee id and name come from the
 * intent extras written by startActivity, and the id is passed to both fragments and to the sync
 * actions started on creation. Header counts and a loading animation are driven by the store
 * observables in setupSubscribers, which read _employeeId and the header holders, so they rely on
 * onCreateContentView having set those fields first. _selectedIndex records the visible tab so
 * that repeated taps on the same header do nothing.
 */
package drataren.workmates.kudos.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kudos.action.SyncGivenKudosAction;
import drataren.workmates.kudos.action.SyncReceivedKudosAction;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.LoadingModel;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func2;

public class KudosDetailActivity extends SettingsObserverActivity {
    private String _employeeId;
    private KudosGivenFragment _givenFragment;
    private KudosReceivedFragment _receivedFragment;
    private LoadingLayout _loadingLayout;
    private HeaderHolder _receivedHolder;
    private HeaderHolder _givenHolder;
    /**
     * These colours are resolved once in onCreateContentView and passed to
     * HeaderHolder.changeStyle; white is used only for the number text of the selected header.
     */
    private int _selectedColor;
    private int _normalColor;
    private int _whiteColor;
    // 0 received, 1 given
    private int _selectedIndex = 0;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.kudos_detail_activity);
        String title;
        _employeeId = getIntent().getStringExtra("$employeeId");
        // When the id equals the signed-in user's id, the title reads as the user's own kudos.
        // Otherwise the passed name is formatted into the title, and a missing name becomes an
        // empty string.
        if (StringHelper.equals(_employeeId, AuthenticationStore.getUserId())) {
            title = getString(R.string.your_kudos);
        } else {
            String name = getIntent().getStringExtra("$name");
            title = String.format(getString(R.string.employee_kudos), name != null ? name : "");
        }
        _whiteColor = getResources().getColor(R.color.white);
        _selectedColor = getResources().getColor(R.color.colorPrimary);
        _normalColor = getResources().getColor(R.color.text_primary_color);
        Toolbar toolbar = findViewById(R.id.toolbar);
        UIHelper.setDefaultToolbarStyle(this, toolbar, title, true);
        // Each fragment gets its own Bundle carrying the same employee id, under the key that
        // KudosGivenFragment reads back in its onCreateContentView.
        Bundle receivedBundle = new Bundle();
        Bundle givenBundle = new Bundle();
        receivedBundle.putString(ActivityHelper.INSTANCE.employeeId(), _employeeId);
        _receivedFragment = new KudosReceivedFragment();
        _receivedFragment.setArguments(receivedBundle);
        givenBundle.putString(ActivityHelper.INSTANCE.employeeId(), _employeeId);
        _givenFragment = new KudosGivenFragment();
        _givenFragment.setArguments(givenBundle);
        _loadingLayout = findViewById(R.id.loadingLayout);
        _givenHolder = new HeaderHolder(findViewById(R.id.givenHeaderView), getString(R.string.given));
        _receivedHolder = new HeaderHolder(findViewById(R.id.receivedHeaderView), getString(R.string.received));
        // The click handlers return early when their tab is already shown, so tapping the active
        // header commits no new fragment transaction. Otherwise they record the index, swap the
        // fragment and restyle both headers.
        _givenHolder.setOnClickAction(new Action0() {
            @Override
            public void call() {
                if (_selectedIndex == 1) {
                    return;
                }
                _selectedIndex = 1;
                _replaceFragment(_givenFragment);
                _headerChanged(_givenHolder, true);
                _headerChanged(_receivedHolder, false);
            }
        });
        _receivedHolder.setOnClickAction(new Action0() {
            @Override
            public void call() {
                if (_selectedIndex == 0) {
                    return;
                }
                _selectedIndex = 0;
                _replaceFragment(_receivedFragment);
                _headerChanged(_givenHolder, false);
                _headerChanged(_receivedHolder, true);
            }
        });
        // The screen starts on the received tab, matching the initial _selectedIndex of 0.
        _headerChanged(_receivedHolder, true);
        _replaceFragment(_receivedFragment);
        // Both lists are requested on creation, not only the one on the visible tab.
        new SyncGivenKudosAction(_employeeId, true, true).start();
        new SyncReceivedKudosAction(_employeeId, true, true).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes this screen instead of passing the item on.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new SubscriptionInfo<Integer>() {
                    @Override
                    protected Observable<Integer> createDataSource() {
                        return StoreFactory.get(KudosStore.class).getReceivedCountSource(_employeeId);
                    }

                    @Override
                    protected void onDataChanging(Integer integer) {
                        // A null count is shown as 0.
                        _receivedHolder.setNumberText(integer == null ? 0 : integer);
                    }
                },
                new SubscriptionInfo<Integer>() {
                    @Override
                    protected Observable<Integer> createDataSource() {
                        return StoreFactory.get(KudosStore.class).getGivenCountSource(_employeeId);
                    }

                    @Override
                    protected void onDataChanging(Integer integer) {
                        _givenHolder.setNumberText(integer == null ? 0 : integer);
                    }
                },
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        // This value is recomputed whenever either store emits. The screen counts
                        // as loading while people are loading, while no kudos load model exists,
                        // while the model belongs to another employee, or while this employee's
                        // load is still running. For example, people false plus a model for this
                        // id with isLoading false gives false, which stops the animation.
                        return Observable.combineLatest(
                                StoreFactory.get(PeopleStore.class).obsLoading,
                                StoreFactory.get(KudosStore.class).obsEmployeeLoading,
                                new Func2<Boolean, LoadingModel, Boolean>() {
                                    @Override
                                    public Boolean call(Boolean isPeopleLoading, LoadingModel employeeLoading) {
                                        return isPeopleLoading || //people is loading
                                                employeeLoading == null || !StringHelper.equals(_employeeId, employeeLoading.id) || //user is not load anything
                                                employeeLoading.isLoading; //user is loading
                                    }
                                });
                    }

                    @Override
                    protected void onDataChanging(Boolean aBoolean) {
                        // A null value stops the animation.
                        _loadingLayout.toggleAnimation(aBoolean == null ? false : aBoolean);
                    }
                }
        };
    }

    private void _replaceFragment(Fragment fragment) {
        // The same fragment instances are used each time, so switching tabs back and forth
        // re-attaches the fragments created in onCreateContentView.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentView, fragment).commit();
    }

    /**
     * A selected header gets a primary-coloured title, a blue border and white number text on
     * blue. An unselected header uses the normal text colour for both texts and background
     * resource 0, which clears the container background, with a grey rounded number.
     */
    private void _headerChanged(HeaderHolder holder, boolean isSelected) {
        if (isSelected) {
            holder.changeStyle(_selectedColor, R.drawable.bg_blue_border, _whiteColor, R.drawable.bg_blue);
        } else {
            holder.changeStyle(_normalColor, 0, _normalColor, R.drawable.bg_gray_round_4);
        }
    }

    /**
     * This writes the two extras that onCreateContentView reads; the name is used only when
     * employeeId is not the signed-in user.
     */
    public static void startActivity(Context context, String employeeId, String name) {
        Intent intent = new Intent(context, KudosDetailActivity.class);
        intent.putExtra("$employeeId", employeeId);
        intent.putExtra("$name", name);
        context.startActivity(intent);
    }

    /**
     * Wraps one header view, holding its title and number text views plus a replaceable click
     * action, so the activity can wire clicks after construction.
     */
    private static class HeaderHolder {
        private View _container;
        private TextView _txtTitle;
        private TextView _txtNumber;
        private Action0 _clickAction;

        public HeaderHolder(View view, String title) {
            _container = view;
            _txtTitle = view.findViewById(R.id.txtTitle);
            _txtNumber = view.findViewById(R.id.txtNumber);
            _txtTitle.setText(title);
            // The listener is installed once and calls whichever action is set at click time. It
            // does nothing until setOnClickAction has been called.
            _container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_clickAction != null) {
                        _clickAction.call();
                    }
                }
            });
        }

        public void changeStyle(int titleColor, int containerBackground, int numberColor, int numberBackground) {
            _txtTitle.setTextColor(titleColor);
            _txtNumber.setTextColor(numberColor);
            _container.setBackgroundResource(containerBackground);
            _txtNumber.setBackgroundResource(numberBackground);
        }

        public void setNumberText(int value) {
            _txtNumber.setText(String.valueOf(value));
        }

        public void setOnClickAction(Action0 action) {
            _clickAction = action;
        }
    }
}
