/*
 * Lets the user pick a gift recipient from a people list and hands the choice back to whichever
 * screen opened it. The adapter shows active people other than the signed-in user, sorted by full
 * name and narrowed by the text passed to search. A tap either returns the person with the points
 * already chosen, or, when no points were chosen (0), chains to GiftPointsSelectActivity and
 * forwards that screen's OK result as its own. The activity also serves as GiftPointsPeopleView's
 * IGiftPointsPeopleUIModel, exposing quit, search and the searching flag.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.wallet.model.IGiftPointsPeopleUIModel;

import rx.functions.Action3;

public class GiftPointsPeopleActivity extends SettingsObserverActivity implements IGiftPointsPeopleUIModel {
    /**
     * Request code for the chained points picker; only its RESULT_OK replies are forwarded.
     */
    private final int CLOSE_GIFT_REQUEST_CODE = 888;

    private GiftPointsPeopleListView _pointsPeopleListView;
    private String _loginUserId;
    private boolean _isSearching;
    private int _pointsSelected;
    private People _preSelectedEmployee;

    private GiftPointsPeopleView _giftPointsPeopleView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.gift_points_people_activity);
        UIHelper.updateStatusBarColor(getWindow(), getResources().getColor(R.color.bg_gift_point));
        // Captured once at creation; the filter compares each person against this id to leave the
        // signed-in user out of the list.
        _loginUserId = AuthenticationStore.getUserId();
        // A value of 0 here, which is the default when startActivity launches without extras,
        // selects the chained flow on an item tap and the left-to-right quit animation.
        _pointsSelected = getIntent().getIntExtra("giftPoints", 0);
        _preSelectedEmployee = (People) getIntent().getSerializableExtra("selectedEmployee");

        _giftPointsPeopleView = new GiftPointsPeopleView(findViewById(R.id.pointsContainer), this);
        DetectChangesRecyclerAdapter<People, GiftPointsPeopleViewHolder> adapter =
                new DetectChangesRecyclerAdapter<People, GiftPointsPeopleViewHolder>() {
                    @Override
                    protected int onSort(People item1, People item2) {
                        return PeopleHelper.sortByFullNameASC(item1, item2);
                    }

                    @Override
                    protected boolean isMatchedFilter(People item, String filterText) {
                        // A person appears only if they are active, are not the signed-in user,
                        // and match PeopleHelper's filter for the current text.
                        return item.isActiveUser()
                                && !StringHelper.equals(_loginUserId, item.getId())
                                && PeopleHelper.filterPeople(item, filterText);
                    }

                    @Override
                    public GiftPointsPeopleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                        GiftPointsPeopleViewHolder holder = new GiftPointsPeopleViewHolder(LayoutInflater.from(GiftPointsPeopleActivity.this)
                                .inflate(R.layout.gift_points_people_item_view, viewGroup, false));
                        // Every new holder shares the single click delegate, which receives the
                        // tapped People item.
                        holder.setOnItemClickListener(_onItemClickListener);
                        return holder;
                    }
                };
        _pointsPeopleListView = new GiftPointsPeopleListView(findViewById(R.id.pointsContentView), adapter);

        NetworkMessageHelper.isShowOffline();
    }

    @Override
    public void onBackPressedCallback() {
        quit();
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle databindLifeCycle) {
        // Results from the chained points picker arrive through this lifecycle hook rather than
        // through an onActivityResult override.
        databindLifeCycle.addOnActivityResult(_onActivityResult());
    }

    private Delegate<People> _onItemClickListener = new Delegate<People>() {
        @Override
        public void execute(Object sender, People people) {
            // Searching is set to true on any tap, before either branch runs.
            _isSearching = true;
            _preSelectedEmployee = people;
            // If no points have been chosen yet, the points picker opens with 0 and a false flag.
            // Otherwise the person and the existing points go straight back to the caller;
            // GiftPointsActivity, for example, receives them as the reply to its request code 800.
            if (_pointsSelected == 0) {
                Intent intent = GiftPointsSelectActivity.buildIntent(GiftPointsPeopleActivity.this,
                        _preSelectedEmployee,
                        0,
                        false);
                GiftPointsPeopleActivity.this.startActivityForResult(intent, CLOSE_GIFT_REQUEST_CODE);
                GiftPointsPeopleActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } else {
                Intent intent = new Intent();
                intent.putExtra("selectedEmployee", _preSelectedEmployee);
                intent.putExtra("giftPoints", _pointsSelected);
                GiftPointsPeopleActivity.this.setResult(RESULT_OK, intent);
                GiftPointsPeopleActivity.this.finish();
                GiftPointsPeopleActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        }
    };

    private Action3<Integer, Integer, Intent> _onActivityResult() {
        return new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer reqCode, Integer resultCode, Intent data) {
                if (reqCode == CLOSE_GIFT_REQUEST_CODE && resultCode == RESULT_OK) {
                    // Passes the picker's data through unchanged, so the original caller receives
                    // that screen's extras as this activity's result.
                    GiftPointsPeopleActivity.this.setResult(RESULT_OK, data);
                    GiftPointsPeopleActivity.this.finish();
                }
            }
        };
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The list view itself is registered as the data subscriber, so it is subscribed along
        // with this activity's lifecycle.
        return new SubscriptionInfo[]{
                _pointsPeopleListView
        };
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GiftPointsPeopleActivity.class);
        context.startActivity(intent);
    }

    /**
     * The extras match those read in onCreateContentView, and a null employee with 0 points gives
     * the same state as startActivity.
     */
    public static Intent buildIntent(Context context, People selectedEmployee, int pointsSelected) {
        Intent intent = new Intent(context, GiftPointsPeopleActivity.class);
        intent.putExtra("selectedEmployee", selectedEmployee);
        intent.putExtra("giftPoints", pointsSelected);
        return intent;
    }

    @Override
    public void quit() {
        finish();
        // The slide direction depends on which flow opened the screen: 0 points uses the
        // left-to-right pair, and any other amount uses right-to-left.
        if (_pointsSelected == 0)
            this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        else
            this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public void search(String keyword) {
        // Search text from the people view goes to the list view's filter unchanged.
        _pointsPeopleListView.filter(keyword);
    }

    @Override
    public boolean getSearching() {
        return _isSearching;
    }

    @Override
    public void setSearching(boolean searching) {
        _isSearching = searching;
    }
}
