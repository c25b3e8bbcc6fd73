/*
 * Shows who can see a post or a channel file, launched through one of the startActivity helpers
 * with the matching ids. On create, the everyone and group flags pick one of three layouts: an
 * "everyone can see" note, a single channel fragment for group posts, or restriction tabs. On
 * resume, the feed store or the channel file detail is streamed into a BehaviorSubject. The
 * subscribers bind that item's privacies into header tabs, each with its own SeePostFragment at
 * the same list index. A header click swaps the content fragment, and the streams are disposed on
 * pause.
 */
package drataren.workmates.social.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.helper.LogHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.channel.model.ChannelFileDetailUIModel;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictModel;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class SeePostActivity extends ProcessActivity {
    /**
     * selectedIndex starts at 0 because bindRestricts always highlights and shows the first tab,
     * and clear resets it to 0 before each rebuild.
     */
    private int selectedIndex = 0, _normalColor, _whiteColor, _selectedColor;
    private String _fileId, _groupId, _postId;
    private boolean _hasGroup, _isEveryOne;
    private ViewGroup _headerView, _contentView, _restrictView, _everyoneView;
    private TextView _txtWhoCanSee;
    /**
     * _holders and _fragments are parallel: addHeaderHolder appends one of each, so index i in one
     * list always matches index i in the other.
     */
    private final List<HeaderHolder> _holders = new ArrayList<>();
    private final List<FragmentBase> _fragments = new ArrayList<>();
    private Disposable _disposable, _fileDisposable;
    /**
     * BehaviorSubjects bridge the resume-time subscriptions to the subscribers from
     * setupSubscribers; they replay the latest value, so a subscriber attached later still gets
     * the last emitted item.
     */
    private final BehaviorSubject<FeedItem> _feedSubject = BehaviorSubject.create();
    private final BehaviorSubject<ChannelFileDetailUIModel> _channelSubject = BehaviorSubject.create();

    /**
     * Handles a header tab click; the integer is the tab index the HeaderHolder was created with.
     */
    private Action1<Integer> _onHeaderClickAction = new Action1<Integer>() {
        @Override
        public void call(Integer integer) {
            // A null index counts as 0 and negative indexes are ignored.
            int value = integer != null ? integer : 0;
            if (value > -1) {
                // Tapping the already selected tab does nothing, so the same fragment is not
                // replaced again.
                if (selectedIndex == value) return;
                selectedIndex = integer != null ? integer : 0;
                // Restyles every header: the selected one gets the primary text color, a blue
                // border and a blue badge with white text, while the others get dark text, no
                // background (drawable 0) and a gray badge.
                for (int i = 0; i < _holders.size(); i++) {
                    if (i == selectedIndex)
                        _holders.get(i).changeStyle(_selectedColor, R.drawable.bg_blue_border, R.drawable.bg_blue, _whiteColor);
                    else
                        _holders.get(i).changeStyle(_normalColor, 0, R.drawable.bg_gray_round_4, _normalColor);
                }
                // Shows the fragment at the same index as the tapped header, which depends on the
                // two lists staying aligned.
                getSupportFragmentManager().beginTransaction().replace(R.id.contentView, _fragments.get(selectedIndex)).commit();
            }
        }
    };

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.see_post_activity);
        UIHelper.setDefaultToolbarStyle(this, (Toolbar) findViewById(R.id.toolbar), getResources().getString(R.string.who_see_post), true);

        // These keys must match the ones the startActivity helpers write; a file launch supplies
        // $fileId and a post launch supplies $postId.
        _fileId = getIntent().getStringExtra("$fileId");
        _postId = getIntent().getStringExtra("$postId");
        _groupId = getIntent().getStringExtra("$groupId");
        _isEveryOne = getIntent().getBooleanExtra("$isEveryone", false);
        boolean _isFolder = getIntent().getBooleanExtra("$isFolder", false);
        _headerView = findViewById(R.id.headerView);
        _contentView = findViewById(R.id.contentView);
        _restrictView = findViewById(R.id.restrictView);
        _everyoneView = findViewById(R.id.everyoneView);
        _txtWhoCanSee = findViewById(R.id.txtWhoCanSee);

        _whiteColor = getResources().getColor(R.color.white);
        _normalColor = getResources().getColor(R.color.darkText);
        _selectedColor = getResources().getColor(R.color.colorPrimary);

        // Traced cases: everyone and no group shows only everyoneView; a group shows contentView
        // and hides both other views; neither flag shows both contentView and restrictView.
        _hasGroup = SocialItemHelper.isPostToGroup(_groupId);
        _everyoneView.setVisibility(_isEveryOne && !_hasGroup ? View.VISIBLE : View.GONE);
        _contentView.setVisibility(_isEveryOne && !_hasGroup ? View.GONE : View.VISIBLE);
        _restrictView.setVisibility(_isEveryOne || _hasGroup ? View.GONE : View.VISIBLE);

        // Only file mode replaces the text, choosing the folder or file wording; post mode keeps
        // the layout's text.
        if (!StringHelper.isEmpty(_fileId)){
            _txtWhoCanSee.setText(getString(_isFolder ? R.string.Everyone_can_see_this_folder : R.string.Everyone_can_see_this_file));
        }

        // A group post gets a single channel fragment keyed by the group id; both data sources in
        // setupSubscribers return null when _hasGroup is set, so no privacy tabs feed this screen.
        if (_hasGroup) {
            Bundle bundle = new Bundle();
            FragmentBase fragment = new SeeChannelPostFragment();
            bundle.putString(ActivityHelper.INSTANCE.channelId(), _groupId);
            fragment.setArguments(bundle);
            _fragments.add(fragment);
            getSupportFragmentManager().beginTransaction().replace(R.id.contentView, _fragments.get(0)).commit();
        }
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // Subscriptions run only between resume and pause, so they are recreated each time the
        // screen returns to the foreground.
        lifeCycle.addOnResume(() -> {
            if (_postId != null) {
                FeedStore store = StoreFactory.INSTANCE.getStore(FeedStore.class);
                // With no FeedStore registered nothing is pushed, and the restriction tabs stay
                // empty.
                if (store == null) return;
                // Every feed state change pushes the post looked up by group and post id; errors
                // are ignored.
                _disposable = store.obsState().subscribe(feedState -> _feedSubject.onNext(feedState.getFeedById(_groupId, _postId)), e -> {
                });
            }

            if (_fileId != null){
                // The file detail is loaded on a new thread and delivered on the main thread,
                // where the subject's subscriber updates views; errors are only logged.
                _fileDisposable = ChannelHelper.INSTANCE.obsChannelFileDetail(_groupId, _fileId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(_channelSubject::onNext, LogHelper.INSTANCE::error);
            }
        });

        lifeCycle.addOnPause(() -> {
            // Each disposable is null-checked because a launch may have set up only one of the two
            // streams.
            if (_disposable != null) {
                _disposable.dispose();
            }
            if (_fileDisposable != null){
                _fileDisposable.dispose();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // One subscriber per mode; each is active only outside group mode and only when its id was
        // passed.
        return new SubscriptionInfo[]{
                new SubscriptionInfo<FeedItem>() {
                    @Override
                    protected Observable<FeedItem> createDataSource() {
                        return !_hasGroup && _postId != null ? _feedSubject.asObservable() : null;
                    }

                    @Override
                    protected void onDataChanging(FeedItem data) {
                        // A post's privacies drive the tabs.
                        bindRestricts(data.getPrivacies());
                    }
                },
                new SubscriptionInfo<ChannelFileDetailUIModel>() {
                    @Override
                    protected Observable<ChannelFileDetailUIModel> createDataSource() {
                        return !_hasGroup && _fileId != null ? _channelSubject.asObservable() : null;
                    }

                    @Override
                    protected void onDataChanging(ChannelFileDetailUIModel data) {
                        // For a file, the privacies come from the detail's wrapped item.
                        bindRestricts(data.getItem().getPrivacies());
                    }
                }

        };
    }

    /**
     * Resets all tab state so that a repeated emission rebuilds the tabs rather than appending
     * duplicates.
     */
    private void clear() {
        selectedIndex = 0;
        _holders.clear();
        _fragments.clear();
        _headerView.removeAllViews();
    }

    private void bindRestricts(List<RestrictModel> restricts) {
        // A null or empty privacy list leaves the current tabs as they are.
        if (CollectionHelper.isEmpty(restricts)) return;

        clear();
        // Each entry of a recognized kind becomes a tab, and the rest are skipped. Example:
        // location with 3 ids, an unknown kind, then department with null ids gives two tabs,
        // Location 3 and Department 0, and each tab receives the full list.
        for (RestrictModel model : restricts) {
            int count = model.entityIds != null ? model.entityIds.size() : 0;
            if (SocialUIHelper.isLocation(model.entityName)) {
                addHeaderHolder(R.drawable.ic_location, getString(R.string.location), count, PostingType.LOCATION, restricts);
            } else if (SocialUIHelper.isDivision(model.entityName)) {
                addHeaderHolder(R.drawable.ic_division, getString(R.string.division), count, PostingType.DIVISION, restricts);
            } else if (SocialUIHelper.isDepartment(model.entityName)) {
                addHeaderHolder(R.drawable.ic_department, getString(R.string.department), count, PostingType.DEPARTMENT, restricts);
            }
        }
        // Guards the case where no entry was recognized, so nothing is highlighted or shown.
        if (_holders.isEmpty() || _fragments.isEmpty()) return;
        // The first tab is highlighted and shown, matching selectedIndex reset to 0 by clear.
        _holders.get(0).changeStyle(_selectedColor, R.drawable.bg_blue_border, R.drawable.bg_blue, _whiteColor);
        getSupportFragmentManager().beginTransaction().replace(R.id.contentView, _fragments.get(0)).commit();
    }

    private void addHeaderHolder(int drawableId, String text, int count, PostingType postingType,
                                 List<RestrictModel> restricts) {
        if (postingType == null) return;
        // The current size becomes the index of both the holder and the fragment appended below,
        // which keeps the lists aligned.
        int position = _holders.size();
        View headerItem;
        // Inflated without attaching so that addView below adds it exactly once.
        HeaderHolder headerHolder = new HeaderHolder(headerItem = LayoutInflater.from(this).inflate(R.layout.see_post_header_view,
                _headerView, false), position, drawableId, text, count);
        headerHolder.setClickAction(_onHeaderClickAction);
        _holders.add(headerHolder);
        _headerView.addView(headerItem);

        Bundle bundle = new Bundle();
        // The key must match the one SeePostFragment reads; the fragment gets its own posting type
        // plus the whole restriction list.
        bundle.putSerializable("#paramModel", new SeePostFragment.ParamModel(postingType, restricts));
        FragmentBase fragment = new SeePostFragment();
        fragment.setArguments(bundle);
        _fragments.add(fragment);
    }

    /**
     * One header tab showing an icon, a label and a count; on click it reports its fixed index to
     * the shared click action.
     */
    private static class HeaderHolder {
        private TransformImage imgIcon;
        private TextView txtText, txtNumber;
        private int index;
        private View view;
        private Action1<Integer> clickAction;

        public HeaderHolder(View view, int position, int drawableId, String text, int count) {
            this.view = view;
            index = position;
            imgIcon = view.findViewById(R.id.imgIcon);
            txtText = view.findViewById(R.id.txtText);
            txtNumber = view.findViewById(R.id.txtNumber);
            txtText.setText(text);
            imgIcon.setImageResource(drawableId);
            txtNumber.setText(String.valueOf(count));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action is assigned after construction, so clicks before setClickAction
                    // are ignored.
                    if (clickAction != null) clickAction.call(index);
                }
            });
        }

        public void setClickAction(Action1<Integer> action) {
            clickAction = action;
        }

        /**
         * Passing 0 as viewDrawableId clears the tab background.
         */
        public void changeStyle(int textColor, int viewDrawableId, int numberDrawableId, int numberColor) {
            txtText.setTextColor(textColor);
            imgIcon.setTransformColor(textColor);
            view.setBackgroundResource(viewDrawableId);
            txtNumber.setTextColor(numberColor);
            txtNumber.setBackgroundResource(numberDrawableId);
        }
    }

    /**
     * File-mode launcher: no $postId is written, so the feed subscription is skipped and the file
     * detail drives the tabs.
     */
    public static void startActivity(Context context, String groupId, String fileId, boolean isFolder, boolean isEveryOne) {
        Intent intent = new Intent(context, SeePostActivity.class);
        intent.putExtra("$isEveryone", isEveryOne);
        intent.putExtra("$isFolder", isFolder);
        intent.putExtra("$groupId", groupId);
        intent.putExtra("$fileId", fileId);
        context.startActivity(intent);
    }

    /**
     * Same as the full post launcher, with isPending false.
     */
    public static void startActivity(Context context, String postId, String groupId, boolean isExternal, boolean isEveryOne,
                                     boolean isHomePage) {
        SeePostActivity.startActivity(context, postId, groupId, isExternal, isEveryOne, false, isHomePage);
    }

    /**
     * Post-mode launcher: no $fileId is written, so only the feed store drives the tabs.
     */
    public static void startActivity(Context context, String postId, String groupId, boolean isExternal, boolean isEveryOne,
                                     boolean isPending, boolean isHomePage) {
        Intent intent = new Intent(context, SeePostActivity.class);
        intent.putExtra("$externalSource", isExternal);
        intent.putExtra("$isEveryone", isEveryOne);
        intent.putExtra("$isHomePage", isHomePage);
        intent.putExtra("$isPending", isPending);
        intent.putExtra("$groupId", groupId);
        intent.putExtra("$postId", postId);
        context.startActivity(intent);
    }
}
