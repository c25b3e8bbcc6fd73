/*
 * Shows a pager of posts on the home screen with a button for creating a post or a poll. The
 * constructor inflates the widget and wires a bottom-sheet menu and the button action.
 * createDataSource passes the caller's post stream through HomeUISource.obsSocial, and
 * onDataChanging feeds the widget. On top of the base subscription, subscribe follows two RxJava
 * streams: the posting target, kept in _postingInfo, and the channel's post restriction, which
 * sets _canPost and _canPoll. The button and the menu read those fields to decide which create
 * screen to open and with which target.
 */
package drataren.workmates.home.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.framework.helper.LogHelper;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.group.model.GroupPostRestriction;
import drataren.workmates.home.adapter.PostAdapter;
import drataren.workmates.home.store.HomeUISource;
import drataren.workmates.home.ui.HomeWidgetView;
import drataren.workmates.home.ui.NewHomeWidgetView;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.feed.action.SyncPostAction;
import drataren.workmates.kotlin.feed.model.PostingInfo;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.socialPost.ui.CreatePostActivity;

import rx.Observable;
import rx.functions.Action1;

public class PostDataView extends DataView<List<SocialItem>> {
    private final Observable<List<SocialItem>> _obsPost;
    private final Context _context;
    private final NewHomeWidgetView _wgPost;

    private final HomeUISource _uiSource = new HomeUISource();
    private PostingInfo _postingInfo;

    private final BottomSheetDialog _dlgPostActions;
    private boolean _canPost;
    private boolean _canPoll;

    private Disposable _postingDisposable;
    private Disposable _restrictDisposable;

    public PostDataView(ViewGroup parentView, Observable<List<SocialItem>> obsPost) {
        _obsPost = obsPost;
        _context = parentView.getContext();
        // With a non-null root, inflate attaches the layout to parentView and returns parentView,
        // so the widget is looked up in the whole parent.
        _wgPost = LayoutInflater.from(_context).inflate(R.layout.view_new_post_widget, parentView).findViewById(R.id.wgPost);
        _wgPost.setWidgetType(HomeWidgetView.WidgetActionType.Post);
        _wgPost.setAdapter(new PostAdapter());
        _wgPost.setActionText(_context.getString(R.string.new_post));
        // The add view starts visible. It is hidden or shown again once the restriction stream
        // delivers a value.
        _wgPost.showAddView(true);
        _wgPost.showAction(true);

        _dlgPostActions = new BottomSheetDialog(_context, R.style.WmBottomSheetDialogTheme);
        // The dialog reuses the RSVP menu layout: its going item becomes Create Post, its
        // not-going item becomes Create Poll, and the cancel button only closes the sheet.
        _dlgPostActions.setContentView(R.layout.event_rsvp_menu_layout);

        TextView cancelView = _dlgPostActions.findViewById(R.id.btnCancel);
        TextView createView = _dlgPostActions.findViewById(R.id.btnGoingItem);
        TextView pollView = _dlgPostActions.findViewById(R.id.btnNotGoingItem);

        createView.setText(_context.getString(R.string.Create_Post));
        pollView.setText(_context.getString(R.string.Create_Poll));

        createView.setOnClickListener(v -> {
            _dlgPostActions.dismiss();
            _openPost();
        });

        pollView.setOnClickListener(v -> {
            _dlgPostActions.dismiss();
            _openPoll();
        });

        cancelView.setOnClickListener(v -> _dlgPostActions.dismiss());

        // Let the user choose only when both posts and polls are allowed
        _wgPost.setAction(widgetActionType -> {
            // Both flags start false, so until a restriction arrives the button does nothing. With
            // canPost true and canPoll false, for example, the post screen opens without the menu.
            if (_canPost && _canPoll) {
                _dlgPostActions.show();
            } else if (_canPost) {
                _openPost();
            } else if (_canPoll) {
                _openPoll();
            }
        });
        _wgPost.setIcon(R.drawable.icn_post2);
    }

    @Nullable
    @Override
    protected ActionBase onSyncData() {
        syncData();
        return null;
    }

    @Override
    protected Observable<List<SocialItem>> createDataSource() {
        return _uiSource.obsSocial(_obsPost);
    }

    @Override
    protected void onDataChanging(List<SocialItem> modelList) {
        _wgPost.setDataSource(modelList);
        // An empty list tints the icon with the primary icon color; any items switch it to white.
        _wgPost.setIconTintColor(UIHelper.getColor(_context, CollectionHelper.isEmpty(modelList) ? R.color.icon_primary_color : R.color.white));
    }

    @Override
    public void subscribe() {
        super.subscribe();
        io.reactivex.Observable<PostingInfo> postingObs = FeedHelper.INSTANCE.obsPostingInfo();
        // When obsPostingInfo gives no stream, _postingInfo stays unset and posts open without a
        // preset target.
        if (postingObs != null) {
            // Work is subscribed on a new thread and results arrive on the main thread, so the
            // fields read by click handlers and the widget change on the UI thread.
            io.reactivex.Observable<PostingInfo> postingInfoObservable = postingObs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread());

            _postingDisposable = postingInfoObservable.subscribe(
                    postingInfo -> _postingInfo = postingInfo,
                    (Consumer<Throwable>) LogHelper.INSTANCE::error
            );
        }

        io.reactivex.Observable<GroupPostRestriction> restrictPostObs = ChannelHelper.INSTANCE.obsMergeChannelPostRestriction();
        if (restrictPostObs != null) {
            io.reactivex.Observable<GroupPostRestriction> postRestrictObs = restrictPostObs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread());

            _restrictDisposable = postRestrictObs.subscribe(
                    restrictModel -> {
                        // A null restriction denies both, which hides the add view; either
                        // permission alone keeps it visible.
                        _canPoll = restrictModel != null && restrictModel.canPostPolls;
                        _canPost = restrictModel != null && restrictModel.canPostSimplePosts;

                        _wgPost.showAddView(_canPost || _canPoll);
                    },
                    (Consumer<Throwable>) LogHelper.INSTANCE::error
            );
        }
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();
        // Disposing and then clearing each field lets unsubscribe run again, or before subscribe,
        // without touching a disposed stream.
        if (_postingDisposable != null) {
            _postingDisposable.dispose();
        }

        _postingDisposable = null;

        if (_restrictDisposable != null) {
            _restrictDisposable.dispose();
        }

        _restrictDisposable = null;
    }

    private void _openPost() {
        // Without a posting target that has a channel id, the create screen opens with no channel.
        if (_hasPostingTo()) {
            _openCreatePost(_context, _postingInfo, false);
        } else {
            CreatePostActivity.startActivity(_context, null);
        }
    }

    private void _openPoll() {
        _dlgPostActions.dismiss();
        if (_hasPostingTo()) {
            _openCreatePost(_context, _postingInfo, true);
        } else {
            // Without a target, the poll screen opens through the longer overload with its last
            // flag set to true.
            CreatePostActivity.startActivity(_context, null, null, false, false, true);
        }
    }

    private boolean _hasPostingTo() {
        // A target counts only when its channel id is present; a stored PostingInfo with a null
        // channel id is treated like none.
        return _postingInfo != null && _postingInfo.getChannelId() != null;
    }

    /**
     * Builds a map from posting type to id list, leaving out empty lists, and opens
     * CreatePostActivity for the target's channel, passing isForPoll along. For example, locations
     * [a, b], no divisions and departments [c] give a map with LOCATION and DEPARTMENT only.
     */
    private void _openCreatePost(Context context, PostingInfo postingInfo, boolean isForPoll) {
        ArrayList<String> _createPostLocationIds = postingInfo.getLocationIds();
        ArrayList<String> _createPostDivisionIds = postingInfo.getDivisionIds();
        ArrayList<String> _createPostDepartmentIds = postingInfo.getDepartmentIds();

        HashMap<PostingType, ArrayList<String>> hashMap = new HashMap<>();

        if (!CollectionHelper.isEmpty(_createPostLocationIds))
            hashMap.put(PostingType.LOCATION, _createPostLocationIds);

        if (!CollectionHelper.isEmpty(_createPostDivisionIds))
            hashMap.put(PostingType.DIVISION, _createPostDivisionIds);

        if (!CollectionHelper.isEmpty(_createPostDepartmentIds))
            hashMap.put(PostingType.DEPARTMENT, _createPostDepartmentIds);

        CreatePostActivity.startActivity(context, postingInfo.getChannelId(), null, null, null, null, hashMap, null, false, true, false, false, isForPoll, null, false, null);
    }

    public void syncData() {
        new SyncPostAction().start();
    }

    public ViewPager getViewPager() {
        return _wgPost.getViewPager();
    }

    public void showAction(boolean isVisibility) {
        _wgPost.showAddView(isVisibility);
    }

    public void setHeaderAction(Action1<HomeWidgetView.WidgetActionType> headerAction) {
        _wgPost.setHeaderAction(headerAction);
    }
}
