/*
 * Shows a searchable, paged grid of active kudos badges and lets the user pick one, then either
 * opens GiveKudosActivity with the choice or returns it to the calling screen. Each store emission
 * keeps the active badges, sorts them by localized name, resets the per-badge loaded flags and
 * calls _bindData. _bindData filters the list by the search text and rebuilds pages of twelve
 * items (three columns, four rows) along with one indicator dot per page. Badge images load in
 * chains: five start at once, and each finished load starts the item five positions further along.
 */
package drataren.workmates.kudos.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.kudos.action.SyncKudosBadgeAction;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.infrastructure.dataStructure.FilterCondition;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action3;

public class GiveKudosBadgeActivity extends SettingsObserverActivity {
    /**
     * Request code for GiveKudosActivity; when that screen returns RESULT_OK, this one also
     * finishes with RESULT_OK.
     */
    private final int CLOSE_KUDOS_REQUEST_CODE = 999;
    /**
     * Number of image-load chains started per binding, and also the step between consecutive loads
     * within one chain.
     */
    private final int NUMBER_BADGE_LOADED = 5;

    /**
     * Carries only the people ids, so onCreateContentView reads null for the post, group,
     * share-post and badge extras, and false for "fromResult".
     */
    public static Intent buildIntent(Context context, ArrayList<String> selectedIds) {
        Intent intent = new Intent(context, GiveKudosBadgeActivity.class);
        intent.putExtra("peopleIds", selectedIds);
        return intent;
    }

    /**
     * The group, post and share-post ids are not used here except to be forwarded to
     * GiveKudosActivity on a badge click.
     */
    public static Intent buildIntent(Context context, ArrayList<String> selectedIds, String groupId, String id, String sharePostId) {
        Intent intent = new Intent(context, GiveKudosBadgeActivity.class);
        intent.putExtra("$groupId", groupId);
        intent.putExtra("sharePostId", sharePostId);
        intent.putExtra("peopleIds", selectedIds);
        intent.putExtra("postId", id);
        return intent;
    }

    /**
     * Setting "fromResult" makes a badge click return the choice to the caller; the preset badge's
     * name fills the search box on resume.
     */
    public static Intent buildIntent(Context context, ArrayList<String> selectedIds, KudosBadge badge) {
        Intent intent = buildIntent(context, selectedIds);
        intent.putExtra("kudosBadge", badge);
        intent.putExtra("fromResult", true);
        return intent;
    }

    private String _postId;
    private String _groupId;
    private String _sharePostId;
    private ArrayList<String> _selectedIds;
    /**
     * Current search text; an empty value shows every active badge.
     */
    private String _filter;
    /**
     * Set on a badge click so that the afterTextChanged fired by onResume's setText is skipped
     * once.
     */
    private boolean _isSearching;
    private boolean _fromResult;
    private KudosBadge _kudosBadge;

    // region UI
    private LinearLayout _kudosContainer;
    private LinearLayout _pagingView;
    private ViewPager _viewPager;
    private TextView _txtNoMatchesFound;
    private ImageView _btnBack;
    private EditText _txtSearch;
    private ImageView _btnClear;
    // endregion

    private KudosBadgePageAdapter _pageAdapter;
    private List<KudosBadge> _lstKudosBadge;//list data bind on UI
    /**
     * Kept in the same order as _lstKudosBadgeImage, so an index into one list identifies the same
     * item in the other.
     */
    private List<KudosBadgeItemView> _lstKudosBadgeItemView;
    private List<ImageView> _lstKudosBadgeImage;//total data need to load

    /**
     * Pixel sizes computed once in _initLayout and reused on every rebuild.
     */
    private int _pagingViewSize;
    private int _badgeWidth;
    private int _badgeHeight;
    private int _badgeMargin;
    private int _badgeImageSize;
    /**
     * One flag per entry of the sorted full list, not the filtered list; true means the image has
     * loaded once, so the cached load path is used.
     */
    private boolean[] _arrLoadedBadge;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.give_kudos_badge_activity);
        UIHelper.updateStatusBarColor(getWindow(), getResources().getColor(R.color.background_kudos_color));

        _postId = getIntent().getStringExtra("postId");
        _sharePostId = getIntent().getStringExtra("sharePostId");
        _fromResult = getIntent().getBooleanExtra("fromResult", false);
        _groupId = getIntent().getStringExtra("$groupId");
        _kudosBadge = (KudosBadge) getIntent().getSerializableExtra("kudosBadge");
        _selectedIds = (ArrayList<String>) getIntent().getSerializableExtra("peopleIds");

        // Left empty until data arrives, so the bounds check in _loadImageBadge skips all loads
        // before the first emission.
        _arrLoadedBadge = new boolean[]{};
        _lstKudosBadge = new ArrayList<>();
        _lstKudosBadgeImage = new ArrayList<>();
        _lstKudosBadgeItemView = new ArrayList<>();

        _btnBack = findViewById(R.id.btnBack);
        _btnBack.setOnClickListener(_onBackListener);

        _txtSearch = findViewById(R.id.txtSearch);
        _txtSearch.addTextChangedListener(_onSearchListener);

        _btnClear = findViewById(R.id.btnClear);
        _btnClear.setOnClickListener(_onClearListener);

        _pageAdapter = new KudosBadgePageAdapter();
        _viewPager = findViewById(R.id.viewPager);
        _viewPager.addOnPageChangeListener(_onPageChangeListener);

        _pagingView = findViewById(R.id.pagingView);

        _kudosContainer = findViewById(R.id.kudosContainer);
        _txtNoMatchesFound = findViewById(R.id.txtNoMatchesFound);

        // Must run after _kudosContainer is found, because _initLayout uses it for unit conversion
        // and sets its width.
        _initLayout();
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle cycle) {
        cycle.addOnResume(_onResume());
        cycle.addOnActivityResult(_onActivityResult());
    }

    private Action0 _onResume() {
        return new Action0() {
            @Override
            public void call() {
                // The filter is cleared on every resume and restored only when a badge has been
                // chosen or preset.
                _filter = "";

                if (_kudosBadge != null) {
                    _filter = _kudosBadge.name;
                    // This fires afterTextChanged; after a badge click, _isSearching makes it
                    // return early, which is why _bindData is called explicitly below.
                    _txtSearch.setText(_kudosBadge.name);
                    _txtSearch.setSelection(_txtSearch.getText().length());
                    _btnClear.setVisibility(View.VISIBLE);
                    _bindData();
                }
            }
        };
    }

    private Action3<Integer, Integer, Intent> _onActivityResult() {
        return new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent intent) {
                // Finishing here closes this screen once the kudos flow has completed on the next
                // screen.
                if (resultCode == RESULT_OK && requestCode == CLOSE_KUDOS_REQUEST_CODE) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        };
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<ImmutableSet<KudosBadge>>() {
                    private KudosStore _kudosStore = StoreFactory.get(KudosStore.class);

                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncKudosBadgeAction();
                    }

                    @Override
                    protected Observable<ImmutableSet<KudosBadge>> createDataSource() {
                        return _kudosStore.kudosBadgeSource();
                    }

                    @Override
                    protected void onDataChanging(ImmutableSet<KudosBadge> result) {
                        // A null or empty emission keeps the previously shown list instead of
                        // clearing the grid.
                        if (CollectionHelper.isEmpty(result)) {
                            return;
                        }
                        List<KudosBadge> lstBadge = new ArrayList<>();
                        for (KudosBadge kudosBadge : result) {
                            if (kudosBadge.isActive) {
                                lstBadge.add(kudosBadge);
                            }
                        }
                        _lstKudosBadge = lstBadge;
                        // The sorted order defines the index space used by _arrLoadedBadge.
                        Collections.sort(_lstKudosBadge, new Comparator<KudosBadge>() {
                            @Override
                            public int compare(KudosBadge o1, KudosBadge o2) {
                                return LocalizeUtil.compare(o1.name, o2.name);
                            }
                        });
                        // A fresh all-false array sends every image of the new data through the
                        // refresh load path first.
                        _arrLoadedBadge = new boolean[_lstKudosBadge.size()];
                        _bindData();
                    }
                }, settingsSubscriber
        };
    }

    private void _initLayout() {
        Point point = UIHelper.getWindowSize(this);
        // The width and height left for the grid after subtracting fixed space; the width is also
        // applied to the container.
        int width = point.x - UIHelper.convertPxToDp(_kudosContainer, 30);
        int height = point.y - UIHelper.convertPxToDp(_kudosContainer, 168);
        //2 is margin between badge Image
        _badgeMargin = UIHelper.convertPxToDp(_kudosContainer, 2);

        _pagingViewSize = UIHelper.convertPxToDp(_kudosContainer, 8);
        //height and width of badge Image, 3 and 4 is number max column, row in screen
        _badgeWidth = (width - _badgeMargin * 2) / 3;//2 for margin
        _badgeHeight = (height - _badgeMargin * 3) / 4;//3 for margin
        // The badge image is a square half the cell height.
        _badgeImageSize = _badgeHeight / 2;
        _kudosContainer.getLayoutParams().width = width;
    }

    private void _bindData() {
        // Old pages are dropped first; setting the adapter again below makes the ViewPager
        // re-query the rebuilt pages.
        _pageAdapter.clearViewPager();

        if (StringHelper.isEmpty(_filter)) {
            _bindView(_lstKudosBadge);
        } else {
            final String finalFilter = _filter.toLowerCase();
            List<KudosBadge> list = CollectionHelper.filter(_lstKudosBadge, new FilterCondition<KudosBadge>() {
                @Override
                public boolean isTrue(KudosBadge item) {
                    // Matching is a case-insensitive substring test, and null items are compared
                    // as an empty name.
                    String s = item == null ? "" : item.name.toLowerCase();
                    return s.contains(finalFilter);
                }
            });
            _bindView(list);
        }

        _viewPager.setAdapter(_pageAdapter);
        // Every rebind jumps back to the first page, which matches the dot marked active in
        // _bindView.
        _viewPager.setCurrentItem(0);
    }

    private void _bindView(List<KudosBadge> list) {
        // Clearing these lists means load callbacks from the previous binding no longer find their
        // image and end their chain.
        _lstKudosBadgeImage.clear();
        _lstKudosBadgeItemView.clear();
        _pagingView.removeAllViews();

        // An empty result shows the "no matches" text and builds no pages or dots.
        _txtNoMatchesFound.setVisibility(CollectionHelper.isEmpty(list) ? View.VISIBLE : View.GONE);
        if (CollectionHelper.isEmpty(list)) {
            return;
        }

        KudosBadgeView kudosBadgeView = null;
        LinearLayout llGroup = null;
        KudosBadgeItemView homeView;
        KudosBadge kudosBadge;
        for (int i = 0; i < list.size(); i++) {
            kudosBadge = list.get(i);
            //number 12 is max items per page (3 columns * 4 rows = 12)
            if (i % 12 == 0) {
                kudosBadgeView = new KudosBadgeView(this);
                // Every twelfth item starts a new page; for example, i = 12 begins page two.
                _pageAdapter.addViewPager(kudosBadgeView);

                ImageView imgPage = new ImageView(this);
                //first page
                imgPage.setImageResource((i == 0) ? R.drawable.kudos_active_page : R.drawable.kudos_inactive_page);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(_pagingViewSize, _pagingViewSize);
                // Each dot except the first gets a left gap equal to its own size.
                lp.setMargins((i > 0) ? _pagingViewSize : 0, 0, 0, 0);
                imgPage.setLayoutParams(lp);
                _pagingView.addView(imgPage);
            }
            if (kudosBadgeView != null) {
                //number 3 is max column in screen
                if (i % 3 == 0) {
                    llGroup = new LinearLayout(this);
                    ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    marginParams.setMargins(0, 0, 0, _badgeMargin);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(marginParams);
                    llGroup.setLayoutParams(lp);
                    llGroup.setOrientation(LinearLayout.HORIZONTAL);
                    kudosBadgeView.addGroupView(llGroup);
                }
                if (llGroup != null) {
                    homeView = new KudosBadgeItemView(this, _badgeImageSize, _badgeImageSize);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(_badgeWidth, _badgeHeight);
                    // Only the first two columns get a right margin, so three cells and two
                    // margins fit the width computed in _initLayout.
                    if (i % 3 == 0 || i % 3 == 1) {
                        lp.setMargins(0, 0, _badgeMargin, 0);
                    }
                    homeView.setLayoutParams(lp);
                    homeView.setOnClickListener(_onBadgeClickListener);
                    homeView.bindData(kudosBadge);
                    llGroup.addView(homeView);

                    // Both lists are filled at the same step to keep their indices aligned.
                    _lstKudosBadgeItemView.add(homeView);
                    _lstKudosBadgeImage.add(homeView.getImageBadge());
                }
            }
        }
        // A single page hides its only indicator dot.
        if (_pagingView.getChildCount() == 1) _pagingView.getChildAt(0).setVisibility(View.GONE);

        // Starts the chains at positions 0 to 4; positions beyond the item count are ignored, so
        // fewer than five badges is fine.
        for (int i = 0; i < NUMBER_BADGE_LOADED; i++) {
            _loadImageBadge(i);
        }
    }

    private void _loadImageBadge(int position) {
        // Position indexes the displayed (filtered) items, and the model's index in the full list
        // selects its loaded flag.
        if (position < _lstKudosBadgeItemView.size()) {
            KudosBadgeItemView homeView = _lstKudosBadgeItemView.get(position);
            ImageView img = homeView.getImageBadge();
            KudosBadge model = homeView.getModel();
            int index = _lstKudosBadge.indexOf(model);
            if (index > -1 && index < _arrLoadedBadge.length) {
                //region load image and cache
                String url = WebApiUrl.getKudosBadgeImageUrl(model.id);
                // A badge already loaded once uses the plain loader; a first load uses the refresh
                // loader.
                if (_arrLoadedBadge[index]) {
                    ImageHelper.loadImageFromApi(img, url, _onLoadingImageCompleted);
                } else {
                    ImageHelper.loadRefreshImageFromApi(img, url, _onLoadingImageCompleted);
                }
                //endregion
            }
        }
    }

    private View.OnClickListener _onBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private TextWatcher _onSearchListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Consumes the one-time skip set by a badge click; a null Editable also resets the
            // flag.
            if (_isSearching || s == null) {
                _isSearching = false;
                return;
            }
            _filter = s.toString();
            boolean isEmpty = StringHelper.isEmpty(_filter);
            // The clear button is shown only while there is text to clear.
            _btnClear.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            _bindData();
        }
    };

    private ViewPager.OnPageChangeListener _onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            // Positions without a matching dot are ignored; otherwise exactly one dot is marked
            // active.
            if (_pagingView.getChildCount() > position) {
                for (int i = 0; i < _pagingView.getChildCount(); i++) {
                    ((ImageView) _pagingView.getChildAt(i)).setImageResource((i == position) ? R.drawable.kudos_active_page : R.drawable.kudos_inactive_page);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    private View.OnClickListener _onClearListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Emptying the text fires afterTextChanged, which hides the clear button and rebinds
            // all badges.
            _txtSearch.setText("");
        }
    };

    private View.OnClickListener _onBadgeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Suppresses the rebind caused by setText when onResume later restores the badge name
            // into the search box.
            _isSearching = true;
            _kudosBadge = ((KudosBadgeItemView) view).getModel();

            // Opens GiveKudosActivity for the result; a RESULT_OK there makes _onActivityResult
            // close this screen too.
            if (!_fromResult) {
                Intent intent = GiveKudosActivity.buildIntent(GiveKudosBadgeActivity.this, _selectedIds, _kudosBadge, _postId, _sharePostId, false);
                intent.putExtra("$groupId", _groupId);
                startActivityForResult(intent, CLOSE_KUDOS_REQUEST_CODE);
            } else {
                // In result mode, the chosen badge and the original people ids go back to the
                // caller.
                Intent intent = new Intent();
                intent.putExtra("peopleIds", _selectedIds);
                intent.putExtra("kudosBadge", _kudosBadge);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    @SuppressWarnings("Convert2Diamond")
    private Delegate<Object> _onLoadingImageCompleted = new Delegate<Object>() {
        @Override
        public void execute(Object sender, Object e) {
            // The sender is the badge ImageView; -1 means it belongs to a previous binding, so its
            // chain stops.
            int index = _lstKudosBadgeImage.indexOf(sender);
            if (index < 0) return;
            if (index < _lstKudosBadgeItemView.size()) {
                KudosBadgeItemView homeView = _lstKudosBadgeItemView.get(index);
                homeView.hideLoadingIndicator();
                KudosBadge model = homeView.getModel();
                int i = _lstKudosBadge.indexOf(model);
                if (i > -1 && i < _arrLoadedBadge.length) {
                    _arrLoadedBadge[i] = true;
                }
            }
            // Continues the chain; for example, the completion for item 2 starts item 7, and a
            // position past the end does nothing.
            _loadImageBadge(index + NUMBER_BADGE_LOADED);
        }
    };

    /**
     * Serves page views built beforehand by _bindView; it never creates views itself.
     */
    public static class KudosBadgePageAdapter extends PagerAdapter {
        private List<View> _lstView;

        public KudosBadgePageAdapter() {
            super();
            _lstView = new ArrayList<View>();
        }

        @Override
        public int getCount() {
            return _lstView.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt page to the pager container and uses the view itself as the page
            // key.
            View v = _lstView.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view when the pager discards it; the view stays in the list and can
            // be added again later.
            container.removeView((View) object);
        }

        public void addViewPager(View v) {
            _lstView.add(v);
        }

        /**
         * Does not notify the pager; _bindData sets the adapter again after rebuilding.
         */
        public void clearViewPager() {
            _lstView.clear();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Valid because instantiateItem returns the page view itself as its key.
            return view == object;
        }
    }
}
