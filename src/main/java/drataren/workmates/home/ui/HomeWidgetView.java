/*
 * Shows a home screen card that pages through social items in a looping ViewPager, with a dot
 * indicator, a header, add buttons, an empty state and a loading animation. setViewPagerAdapter
 * must supply the InfinitePagerAdapter before data arrives or a page is selected, because
 * setDataSource and the page listener use it without a null check. setDataSource uses
 * _isSameSource to compare post ids and decides whether to rebuild the pager or only refresh its
 * items. Header and create taps report the type set with setWidgetType to the registered
 * callbacks.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.listener.PageChangeListener;
import drataren.workmates.shared.ui.recyclerView.InfinitePagerAdapter;
import drataren.workmates.shared.ui.view.IndicatorDotBar;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.item.SocialItem;

import rx.functions.Action1;

public class HomeWidgetView extends LinearLayout {

    private final View _headerView;
    private final TextView _txtTitle;
    private final TextView _txtEmpty;
    private final TextView _txtEmptyDesc;
    private final ViewPager _viewPager;
    private final IndicatorDotBar _indDotBar;
    private final ImageView _imgIcon;
    private final ImageView _imgAdd;
    private final ImageView _imgBottomAdd;
    private final ImageView _imgMore;
    private final ImageView _imgEmpty;
    private final TextView _txtAction;
    private final TextView _txtBottomAction;
    private final View _addView;
    private final View _actionView;
    private final View _emptyView;
    private final LoadingLayout _loadingView;
    /**
     * Maps pager positions to data indices, both for the indicator and for the starting page.
     */
    private InfinitePagerAdapter<SocialItem> _adapter;
    private Action1<WidgetActionType> _headerAction;
    private Action1<WidgetActionType> _createAction;
    /**
     * Stored so that setDataSource can reapply showAdd once it knows whether there is data.
     */
    private boolean _hasAdd;
    private WidgetActionType _actionType;

    /**
     * Passed to the header and create callbacks so that one handler can serve several cards.
     */
    public enum WidgetActionType {
        Post,
        Kudos,
        Event,
        Announce
    }

    /**
     * The last list given to setDataSource, or null until the first non-null list arrives.
     */
    private List<SocialItem> _data;

    public HomeWidgetView(Context context) {
        this(context, null);
    }

    public HomeWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_home_widget, this);

        _addView = findViewById(R.id.addView);
        _imgIcon = findViewById(R.id.imgIcon);
        _txtTitle = findViewById(R.id.txtTitle);
        _txtEmpty = findViewById(R.id.txtEmpty);
        _txtAction = findViewById(R.id.txtAction);
        _actionView = findViewById(R.id.actionView);
        _txtEmptyDesc = findViewById(R.id.txtEmptyDesc);
        _txtBottomAction = findViewById(R.id.txtBottomAction);
        _imgAdd = findViewById(R.id.imgAdd);
        _imgMore = findViewById(R.id.imgMore);
        _imgEmpty = findViewById(R.id.imgEmpty);
        _emptyView = findViewById(R.id.emptyView);
        _indDotBar = findViewById(R.id.indDotBar);
        _viewPager = findViewById(R.id.viewPager);
        _headerView = findViewById(R.id.headerView);
        _loadingView = findViewById(R.id.loadingView);
        _imgBottomAdd = findViewById(R.id.imgBottomAdd);

        // Title, empty-state texts and empty image come from XML attributes, and a missing image
        // attribute gives resource id 0. The TypedArray is recycled once it has been read.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeWidgetView);
            _txtTitle.setText(a.getString(R.styleable.HomeWidgetView_wg_title));
            _txtEmpty.setText(a.getString(R.styleable.HomeWidgetView_wg_empty));
            _txtEmptyDesc.setText(a.getString(R.styleable.HomeWidgetView_wg_empty_desc));
            _imgEmpty.setImageResource(a.getResourceId(R.styleable.HomeWidgetView_wg_empty_image, 0));
            a.recycle();
        }

        _viewPager.addOnPageChangeListener(new PageChangeListener(_viewPager) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // The adapter converts the pager's position into the data index that the dot
                // indicator uses.
                _indDotBar.setCurrentItem(_adapter.getRealPosition(position));
            }
        });

        _headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_headerAction != null) {
                    _headerAction.call(_actionType);
                }
            }
        });

        // The action view and the add view run the same create callback, and showAdd decides which
        // of the two is visible.
        _actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_createAction != null) {
                    _createAction.call(_actionType);
                }
            }
        });

        _addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_createAction != null) {
                    _createAction.call(_actionType);
                }
            }
        });

        // The animation keeps running until setDataSource receives a list that differs from the
        // current one.
        _loadingView.startAnimation();
    }

    /**
     * Two lists count as the same when their sizes match and every postId in original appears in
     * update, in any order: [a,b] matches [b,a], but [a,b] does not match [a,c]. A null list on
     * either side counts as different, so the first call always takes the rebuild path. Repeated
     * ids are not counted, so [a,a] matches [a,b].
     */
    private boolean _isSameSource(List<SocialItem> original, List<SocialItem> update) {
        if (original == null || update == null || original.size() != update.size()) {
            return false;
        }

        for (SocialItem u : original) {
            boolean exists = false;
            for (SocialItem o : update) {
                if (StringHelper.equals(o.postId, u.postId)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                return false;
            }
        }
        return true;
    }

    /**
     * The header add icon and the bottom action icon share the same image. The text and background
     * setters below likewise update both views.
     */
    public void setActionIcon(int resId) {
        _imgAdd.setImageResource(resId);
        _imgBottomAdd.setImageResource(resId);
    }

    public void setActionText(String text) {
        _txtAction.setText(text);
        _txtBottomAction.setText(text);
    }

    public void setActionBackground(int resId) {
        _addView.setBackgroundResource(resId);
        _actionView.setBackgroundResource(resId);
    }

    public ViewPager getViewPager() {
        return _viewPager;
    }

    public void setTitleIcon(int resId) {
        _imgIcon.setImageResource(resId);
    }

    public void setDataSource(List<SocialItem> items){
        // A null list is ignored, so the loading animation keeps running.
        if (items == null) {
            return;
        }

        if (!_isSameSource(_data, items)) {

            int newCount = items.size();
            int oldCount = _data != null ? _data.size() : 0;
            _data = items;
            int count = items.size();

            _adapter.setDataSource(items);

            // The pager jumps to the adapter's middle position, without animation, only when the
            // item count changes, for example from 3 to 4 items. A list of the same size with new
            // ids keeps the current page.
            if (oldCount != newCount) {
                _viewPager.setCurrentItem(_adapter.getMiddlePosition(), false);
            }

            // showAdd depends on _data, which has just been replaced.
            showAdd(_hasAdd);

            _indDotBar.refresh(count);
            // Read after any jump, so the indicator marks the page that is actually shown.
            _indDotBar.setCurrentItem(_adapter.getRealPosition(_viewPager.getCurrentItem()));

            _loadingView.finishAnimation();

            _loadingView.setVisibility(GONE);
            _headerView.setVisibility(VISIBLE);
            // Visibility follows the count. With 0 items only the empty view shows, with 1 the
            // pager shows without dots, and with 2 or more both the pager and the dots show.
            UIHelper.setVisibility(_imgMore, count > 0);
            UIHelper.setVisibility(_viewPager, count > 0);
            UIHelper.setVisibility(_indDotBar, count > 1);
            UIHelper.setVisibility(_emptyView, count == 0);
        }
        else {
            // For the same post ids, the data is updated in place and the current page is rebound,
            // so the pager position and the indicator stay unchanged.
            _data = items;
            _adapter.updateDataSource(items);
            _adapter.bindDataPosition(_viewPager.getCurrentItem());
        }
    }

    public void showAdd(boolean hasAdd){
        _hasAdd = hasAdd;
        // With data the header add view appears, and with none the larger action view appears.
        // Both stay hidden when hasAdd is false.
        boolean hasData = !CollectionHelper.isEmpty(_data);
        UIHelper.setVisibility(_addView, _hasAdd && hasData);
        UIHelper.setVisibility(_actionView, _hasAdd && !hasData);
    }

    public void setTitle(String title) {
        _txtTitle.setText(title);
    }

    public void setWidgetType(WidgetActionType actionType) {
        this._actionType = actionType;
    }

    public void setViewPagerAdapter(InfinitePagerAdapter<SocialItem> adapter) {
        _adapter = adapter;
        _viewPager.setAdapter(adapter);
    }

    public void setCreateAction(Action1<WidgetActionType> action) {
        _createAction = action;
    }

    public void setHeaderAction(Action1<WidgetActionType> action) {
        _headerAction = action;
    }

    public void setViewPagerHeight(int height) {
        // Changes the existing layout params in place, and the height is in pixels.
        _viewPager.getLayoutParams().height = height;
    }
}
