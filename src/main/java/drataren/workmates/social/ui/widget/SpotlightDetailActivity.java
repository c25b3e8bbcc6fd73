/*
 * Shows one spotlight post as a detail screen: a parallax background, the author's header and a
 * list of answered questions, with optional translation. onCreateContentView reads the post id,
 * group id and store flag from the intent, and _init sizes and wires the views. On each resume,
 * the activity subscribes to the FeedStore state, picks either the translated or the original
 * question list into _spotlights and _hasTranslate, and pushes a SocialItem into
 * _sharePostSubject. The DataView built in setupSubscribers observes that subject, rebuilds the
 * screen from the item, and closes the screen when a sync reports that the author deleted the
 * post. Both resume-time subscriptions are disposed on pause and recreated on the next resume.
 */
package drataren.workmates.social.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.database.Dispatcher;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.helper.LogHelper;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.feed.action.RemoveFeedTranslateAction;
import drataren.workmates.kotlin.feed.action.SyncFeedTranslateAction;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.model.FeedTranslateItem;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.ui.ObservableScrollView;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.view.TranslationView;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.models.item.SpotlightQuestionAndAnswer;
import drataren.workmates.social.models.item.SpotlightSocialItem;
import drataren.workmates.social.store.external.actions.SyncExternalSocialItemAction;
import drataren.workmates.social.timeline.store.SocialUISource;
import drataren.workmates.social.timeline.store.actions.SyncSocialItemAction;

import rx.subjects.BehaviorSubject;

/**
 * Also acts as the scroll callback for its ObservableScrollView and as the click handler for the
 * avatar and the name.
 */
public class SpotlightDetailActivity extends ProcessActivity implements ObservableScrollView.Callbacks, View.OnClickListener {
    /**
     * Intent extra keys; startActivity writes them and onCreateContentView reads them, so both
     * sides must use the same strings.
     */
    private static final String POST_ID = "$postId";
    private static final String IS_EXTERNAL = "$isExternalStore";
    /**
     * Bullet placed between location and position when both fit on one line.
     */
    private static final String DOT = "\u2022";

    /**
     * Becomes true on the first non-null bind and is never reset; it switches onScrollChanged from
     * moving only the header to the parallax mode.
     */
    private boolean _hasAvatar;
    private ObservableScrollView _scroller;
    private ImageView _imgAvatar;
    private ImageView _imgTranslate;
    private ImageView _imgBackground;
    private TextView _txtFullName;
    private TextView _txtLocationPositionTitle;
    private TextView _txtLocationPositionTitleExtra;
    private RelativeLayout _viewAvatarWrapper;
    private LinearLayout _viewHeader;
    private TextView _txtSpotlight;
    private LinearLayout _viewAnswerContainer;

    /**
     * Pixel sizes computed in _init; they stay 0 until then, and _actionBarHeight stays 0 if the
     * theme has no actionBarSize.
     */
    private int _screenWidth = 0;
    private int _actionBarHeight = 0;
    private int _backgroundHeight = 0;
    private int _avatarHeight = 0;
    private String _postId;
    private TranslationView _translateView;
    /**
     * Rows rendered by onDataChanging: the translated list when its size matches the original,
     * otherwise the original list.
     */
    private List<SpotlightQuestionAndAnswer> _spotlights;
    private boolean _isExternalStore;
    private Disposable _disposable;

    @Override
    @SuppressLint({"CheckResult"})
    protected void attachedLifeCycle(DatabindLifeCycle databindLifeCycle) {
        super.attachedLifeCycle(databindLifeCycle);

        // Runs on every resume because onPause disposes both subscriptions; without
        // re-subscribing, store changes after returning to the screen would not reach the UI.
        databindLifeCycle.addOnResume(() -> {
            // Show an error when a translation request fails
            _actionDisposable = Dispatcher.Companion.getActionSubject().subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                                // Only failed SyncFeedTranslateAction results produce a message;
                                // every other action and every success is ignored here.
                                if (o.getAction() instanceof SyncFeedTranslateAction) {
                                    if (o.getThrowable() != null) {
                                        SnackBarMessage.showError(getString(R.string.Translation_is_not_available_at_the_moment));
                                    }
                                }
                            }
                            , LogHelper.INSTANCE::error);

            FeedStore store = StoreFactory.INSTANCE.getStore(FeedStore.class);
            // Without a FeedStore there is no feed subscription, so _sharePostSubject gets no item
            // and the screen stays unbound.
            if (store == null) return;
            _disposable = store.obsState().subscribe(s -> {
                // Each state emission re-reads the post, so a completed or removed translation
                // updates the screen without an explicit refresh.
                _feedItem = s.getFeedById(_groupId, _postId);
                if (_feedItem == null) return;
                ApiSocialItem feedItem = SocialItemHelper.createItem(_feedItem);
                FeedTranslateItem item = s.getTranslateFeedItems().get(_postId);

                List<SpotlightQuestionAndAnswer> spotlightQuestionsAndAnswers = _feedItem.getSpotlightQuestionsAndAnswers();
                _spotlights = item != null ? item.getSpotlights() : null;
                // _hasTranslate is a three-way state: null means untranslated (translate button
                // enabled, translation view hidden), false means a translation was requested, and
                // true means the translated text is shown.
                _hasTranslate = item != null ? item.getHasTranslate() : null;
                // Falls back to the original list when there is no translation or the counts
                // differ, e.g. 5 original answers against 4 translated ones; a stored "translated"
                // flag is then cleared to null so the UI offers translation again.
                if (_spotlights == null
                        || spotlightQuestionsAndAnswers == null
                        || _spotlights.size() != spotlightQuestionsAndAnswers.size()) {
                    if (_hasTranslate != null && _hasTranslate) {
                        _hasTranslate = null;
                    }
                    _spotlights = spotlightQuestionsAndAnswers;
                }

                // Emitting here drives the DataView's onDataChanging, which reads the _spotlights
                // and _hasTranslate just set above.
                if (feedItem != null) _sharePostSubject.onNext(SocialItemFactory.getSocialItem(feedItem));
            }, LogHelper.INSTANCE::error);
        });

        // Both disposals are null-guarded because the feed subscription is skipped when the store
        // is missing.
        databindLifeCycle.addOnPause(() -> {
            if (_disposable != null)
                _disposable.dispose();
            if (_actionDisposable != null)
                _actionDisposable.dispose();
        });
    }

    private Disposable _actionDisposable;
    /**
     * A BehaviorSubject replays its latest item to a new subscriber, so the DataView gets the
     * current post even if it subscribes after the store has emitted.
     */
    private final BehaviorSubject<SocialItem> _sharePostSubject = BehaviorSubject.create();
    private Boolean _hasTranslate;
    private FeedItem _feedItem;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.spotlight_detail_activity);

        _postId = getIntent().getStringExtra(POST_ID);
        // A missing flag defaults to the main store, which selects SyncSocialItemAction in
        // onSyncData.
        _isExternalStore = getIntent().getBooleanExtra(IS_EXTERNAL, false);
        _groupId = getIntent().getStringExtra("$groupId");

        // _init needs the content view set first, because it looks up every view by id.
        _init();
    }

    private String _groupId;

    private void _init() {
        _screenWidth = UIHelper.getWindowSize(this).x;
        _imgBackground = findViewById(R.id.imgBackground);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _imgBackground.getLayoutParams();
        // Background keeps a 5:3 width-to-height ratio, e.g. a 1080 px wide window gives 648 px.
        layoutParams.height = _backgroundHeight = _screenWidth * 3 / 5;
        _imgBackground.setLayoutParams(layoutParams);

        TypedValue typedValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            _actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }

        _scroller = findViewById(R.id.scroller);
        _scroller.setCallbacks(this);
        // Reapplies the scroll-based translations after each layout pass, so the header and
        // background are placed correctly before the user scrolls.
        _scroller.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> onScrollChanged(_scroller.getScrollY()));

        _translateView = findViewById(R.id.translateView);
        _txtSpotlight = findViewById(R.id.txtSpotlight);
        _imgAvatar = findViewById(R.id.imgAvatar);
        _imgAvatar.setOnClickListener(this);
        _imgTranslate = findViewById(R.id.imgTranslate);
        // The translate button is shown only when localization is enabled and ShareHelper accepts
        // the current language.
        ShareHelper.INSTANCE.visibleView(_imgTranslate, SettingHelper.INSTANCE.isLocalizationEnabled() && ShareHelper.INSTANCE.validTranslateLanguage());
        _txtFullName = findViewById(R.id.txtFullName);
        _txtFullName.setOnClickListener(this);
        _viewAvatarWrapper = findViewById(R.id.viewAvatarWrapper);
        int paddingWrapper = UIHelper.convertDpToPx(_imgAvatar, 48);
        // Avatar area is three quarters of the width left after 48dp of padding; at density 3 on a
        // 1080 px window, (1080 - 144) * 3 / 4 = 702 px.
        _avatarHeight = (_screenWidth - paddingWrapper) * 3 / 4;
        _viewHeader = findViewById(R.id.viewHeader);
        _txtLocationPositionTitle = findViewById(R.id.txtLocationPositionTitle);
        _txtLocationPositionTitleExtra = findViewById(R.id.txtLocationPositionTitleExtra);
        _viewAnswerContainer = findViewById(R.id.viewAnswerContainer);

        _imgTranslate.setOnClickListener(v -> {
            // Setting false right away disables repeat requests, because the button is enabled
            // only while the state is null.
            if (_feedItem != null && _hasTranslate == null) {
                _hasTranslate = false;
                new SyncFeedTranslateAction(_feedItem, true).start();
            }
        });
        _translateView.setOnClickListener(v -> {
            // Removing a translation resets the state to null, which re-enables the translate
            // button on the next bind.
            if (_feedItem != null && _hasTranslate != null) {
                _hasTranslate = null;
                new RemoveFeedTranslateAction(_feedItem).start();
            }
        });
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
        _txtSpotlight.setText(EmployeeHelper.INSTANCE.employeeSpotlightText(this, null));
        LinearLayout.LayoutParams wrapperParams = (LinearLayout.LayoutParams) _viewAvatarWrapper.getLayoutParams();
        wrapperParams.height = _avatarHeight;
        _viewAvatarWrapper.setLayoutParams(wrapperParams);
    }

    private void _showDeleteMessage(String id, boolean deleteByAuthor) {
        // Both conditions are needed: a sync of another post, or one not deleted by its author,
        // leaves the screen open.
        if (StringHelper.equals(id, _postId) && deleteByAuthor) {
            Toast.makeText(this, R.string.post_has_been_deleted_message, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    @SuppressWarnings("unchecked")
    protected SubscriptionInfo[] setupSubscribers() {
        // A single DataView binds this screen; besides rendering, it supplies the sync action and
        // reacts to that action's result.
        return new SubscriptionInfo[]{
                new DataView<SocialItem>() {
                    private final SocialUISource _socialUISource = new SocialUISource();

                    @Override
                    protected rx.Observable<SocialItem> createDataSource() {
                        // The UI model is unwrapped to its SocialItem, and a null model becomes a
                        // null item, which onDataChanging treats as "nothing to show".
                        return _socialUISource.getSocialItem(_sharePostSubject.asObservable()).map(
                                        socialItemUIModel -> socialItemUIModel != null ? socialItemUIModel.socialItem : null);
                    }

                    @Override
                    protected void onDataChanging(SocialItem item) {
                        // Clearing first means a new emission replaces the rows instead of
                        // appending duplicates; a null item therefore leaves the list empty.
                        _viewAnswerContainer.removeAllViews();
                        // The item must be a SpotlightSocialItem or null, or this cast throws.
                        _spotlight = (SpotlightSocialItem) item;
                        if (_spotlight == null) return;
                        _hasAvatar = true;

                        _translateView.showText(_hasTranslate != null && _hasTranslate);
                        // Translate button is enabled only in the untranslated state, and the
                        // translation view is visible in both other states.
                        ShareHelper.INSTANCE.enableView(_imgTranslate, _hasTranslate == null);
                        ShareHelper.INSTANCE.visibleView(_translateView, _hasTranslate != null);
                        UIHelper.setPeopleImageView(_imgAvatar, PeopleHelper.getPeopleImageResourceUrl(_spotlight.author));
                        _txtFullName.setText(_spotlight.author.fullName);
                        // Set location and position
                        _txtLocationPositionTitle.setVisibility(StringHelper.isEmpty(_spotlight.author.locationName)
                                && StringHelper.isEmpty(_spotlight.author.positionName) ? android.view.View.GONE : android.view.View.VISIBLE);
                        // With one of the two fields empty, the other is shown alone; with both
                        // present, the combined text is tried first.
                        if (!StringHelper.isEmpty(_spotlight.author.locationName)
                                || !StringHelper.isEmpty(_spotlight.author.positionName)) {

                            if (StringHelper.isEmpty(_spotlight.author.locationName)) {
                                _txtLocationPositionTitle.setText(_spotlight.author.positionName.toUpperCase());
                            } else if (StringHelper.isEmpty(_spotlight.author.positionName)) {
                                _txtLocationPositionTitle.setText(_spotlight.author.locationName.toUpperCase());
                            } else {
                                String content = _spotlight.author.locationName.toUpperCase() + " " + DOT + " " + _spotlight.author.positionName.toUpperCase();
                                // The available width is the window width minus the value
                                // UIHelper.convertPxToDp returns for 71, measured against the
                                // label's own paint.
                                int pointerWidth = UIHelper.getWindowSize(getBaseContext()).x;
                                int widthPixel = UIHelper.convertPxToDp(_viewAvatarWrapper, 71);
                                int remainParentSpace = pointerWidth - widthPixel;
                                // When "LOCATION • POSITION" is wider than that space, the
                                // position moves to the extra label below.
                                if (UIHelper.getTextWidth(content, _txtLocationPositionTitle.getPaint()) > remainParentSpace) {
                                    _txtLocationPositionTitle.setText(_spotlight.author.locationName.toUpperCase());
                                    _txtLocationPositionTitleExtra.setText(_spotlight.author.positionName.toUpperCase());
                                    _txtLocationPositionTitleExtra.setVisibility(View.VISIBLE);
                                } else _txtLocationPositionTitle.setText(content);
                            }
                        }
                        // The question label comes from a counter of rendered answers, not from
                        // the list position, so if the first answer is empty, the second answer is
                        // shown under question 0's label.
                        if (_spotlights != null) {
                            int index = 0;
                            for (SpotlightQuestionAndAnswer spotlight : _spotlights) {
                                if (StringHelper.isEmpty(spotlight.answer)) continue;

                                TextView txtQuestion = (TextView) getLayoutInflater().inflate(R.layout.spotlight_question, _viewAnswerContainer, false);
                                txtQuestion.setText(_getQuestionFromIndex(index));
                                txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                _viewAnswerContainer.addView(txtQuestion);

                                TextView txtAnswer = (TextView) getLayoutInflater().inflate(R.layout.spotlight_answer, _viewAnswerContainer, false);
                                txtAnswer.setTextColor(getResources().getColor(R.color.text_primary_color));
                                txtAnswer.setText(spotlight.answer);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // These margins are raw pixels (10 above, 40 below), not dp, so
                                // the spacing changes with screen density.
                                layoutParams.setMargins(0, 10, 0, 40);
                                txtAnswer.setLayoutParams(layoutParams);
                                txtAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                _viewAnswerContainer.addView(txtAnswer);

                                index++;
                            }
                        }
                    }

                    @Override
                    protected void onActionExecuted(ActionBase action, Throwable throwable) {
                        // Failed syncs never close the screen; only a successful sync that reports
                        // an author deletion does.
                        if (throwable != null) return;
                        // Only the action type that onSyncData creates for this store is checked,
                        // so results from the other store's action are ignored.
                        if (_isExternalStore) {
                            if (action instanceof SyncExternalSocialItemAction) {
                                SyncExternalSocialItemAction a = (SyncExternalSocialItemAction) action;
                                _showDeleteMessage(a.getSocialId(), a.isDeleteByAuthor());
                            }
                        } else {
                            if (action instanceof SyncSocialItemAction) {
                                SyncSocialItemAction a = (SyncSocialItemAction) action;
                                _showDeleteMessage(a.getSocialId(), a.isDeleteByAuthor());
                            }
                        }
                    }

                    @Override
                    protected ActionBase onSyncData() {
                        // The external store is synced by post id alone, and the main store by
                        // group and post id.
                        return !_isExternalStore ? new SyncSocialItemAction(_groupId, _postId, false) : new SyncExternalSocialItemAction(_postId);
                    }
                }
        };
    }

    private SpotlightSocialItem _spotlight;

    /**
     * Maps a rendered-answer index 0 to 6 to its question text; any higher index gets an empty
     * label.
     */
    private String _getQuestionFromIndex(int index) {
        switch (index) {
            case 0:
                return getString(R.string.spotlight_question_what_do_you_do_here);
            case 1:
                return getString(R.string.spotlight_question_hidden_talent);
            case 2:
                return getString(R.string.spotlight_question_doing_before);
            case 3:
                return getString(R.string.spotlight_question_another_job);
            case 4:
                return getString(R.string.spotlight_question_favorite_movie);
            case 5:
                return getString(R.string.spotlight_question_be_animal);
            case 6:
                return getString(R.string.spotlight_question_wish_to_do);
            default:
                return "";
        }
    }

    /**
     * @param context: Context used to start the activity
     * @param groupId: Group Id
     * @param postId: Post Id
     * @param isExternalStore: Differentiate between main store and external store
     */
    public static void startActivity(Context context, String groupId, String postId, boolean isExternalStore) {
        // Keys must match the ones read in onCreateContentView; the group id uses a literal key
        // there too.
        Intent intent = new Intent(context, SpotlightDetailActivity.class);
        intent.putExtra(POST_ID, postId);
        intent.putExtra(IS_EXTERNAL, isExternalStore);
        intent.putExtra("$groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    public void onScrollChanged(int deltaY) {
        if (_hasAvatar) {
            // Background moves up with the scroll until it has moved backgroundHeight -
            // actionBarHeight, then stays put; e.g. 648 - 168 = 480, so a scroll of 600 gives
            // -480.
            if (deltaY <= _backgroundHeight - _actionBarHeight)
                _imgBackground.setTranslationY(-1 * deltaY);
            else
                _imgBackground.setTranslationY(-1 * (_backgroundHeight - _actionBarHeight));
            float flexibleRange = _avatarHeight;
            // Header stays in place until the scroll passes the avatar height, then shifts down by
            // the excess, e.g. 800 - 702 = 98 px.
            float headerViewTranslationY = deltaY >= flexibleRange ? (deltaY - flexibleRange) : 0;
            _viewHeader.setTranslationY(1 * headerViewTranslationY);
        } else _viewHeader.setTranslationY(deltaY);
    }

    /**
     * Required by ObservableScrollView.Callbacks; touch down and up need no handling here.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Avatar and name both open the author's profile, but only after an item is bound and only
        // for an active author.
        if (_spotlight != null && (id == R.id.imgAvatar || id == R.id.txtFullName) && _spotlight.author.isActive) {
            PeopleDetailActivity.startActivity(this, _spotlight.author.getId());
        }
    }
}
