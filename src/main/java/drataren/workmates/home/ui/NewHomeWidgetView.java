/*
 * Shows a home-screen widget card that pages through social items in an endlessly cycling pager,
 * with a dot indicator, a header, an add button and an empty state. Before any data arrives it
 * shows a loading animation. The first new data source hides the loading view and switches between
 * the pager and the empty view. The caller must supply an InfinitePagerAdapter through setAdapter
 * before data arrives or pages change, because setDataSource and the page listener both call it.
 * Header and add clicks are passed to caller-supplied callbacks together with the widget's action
 * type.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.listener.PageChangeListener;
import drataren.workmates.shared.ui.recyclerView.InfinitePagerAdapter;
import drataren.workmates.shared.ui.view.IndicatorDotBar;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.SocialItem;

import rx.functions.Action1;

public class NewHomeWidgetView extends FrameLayout {

    private final ViewPager _viewPager;
    private final PageChangeListener _pageChangeListener;
    private final IndicatorDotBar _indDotBar;
    private final View _emptyView, _headerView;
    private final View _addView;
    private final LoadingLayout _loadingView;
    private final TextView _txtEmpty, _txtTitle;
    private final View _bgHeaderView, _addActionView;
    private final ImageView _imgIcon, _imgEmpty, _imgAction;
    private final TextView _txtAction;
    private final TextView _txtEmptyDesc, _txtEmptyAction;

    /**
     * Passed unchanged to both click callbacks; it stays null until setWidgetType is called.
     */
    private HomeWidgetView.WidgetActionType _actionType;
    private Action1<HomeWidgetView.WidgetActionType> _action, _headerAction;
    /**
     * Kept so that setDataSource can reapply the add-button choice whenever the data switches
     * between empty and non-empty.
     */
    private boolean _hasAdd;
    private InfinitePagerAdapter<SocialItem> _adapter;
    private List<SocialItem> _data;

    private final Path _path;
    /**
     * Corner radius in pixels for the rounded clip, converted from 8dp so it looks the same on any
     * screen density.
     */
    private final float _radius;

    public NewHomeWidgetView(Context context) {
        this(context, null);
    }

    public NewHomeWidgetView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public NewHomeWidgetView(Context context, AttributeSet attr, int defStyleAttr) {
        this(context, attr, defStyleAttr, 0);
    }

    public NewHomeWidgetView(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
        // FrameLayout, like other ViewGroups, skips onDraw by default. Without this call the
        // rounded-corner clip in onDraw would never run.
        setWillNotDraw(false);
        LayoutInflater.from(context).inflate(R.layout.view_new_home_widget, this);
        _addView = findViewById(R.id.addView);
        _imgIcon = findViewById(R.id.imgIcon);
        _emptyView = findViewById(R.id.emptyView);
        _indDotBar = findViewById(R.id.indDotBar);
        _viewPager = findViewById(R.id.viewPager);
        _headerView = findViewById(R.id.headerView);
        _loadingView = findViewById(R.id.loadingView);
        _bgHeaderView = findViewById(R.id.bgHeaderView);
        _addActionView = findViewById(R.id.addActionView);
        _txtTitle = findViewById(R.id.txtTitle);
        _txtEmpty = findViewById(R.id.txtEmpty);
        _imgEmpty = findViewById(R.id.imgEmpty);
        _txtAction = findViewById(R.id.txtAction);
        _imgAction = findViewById(R.id.imgAction);
        _txtEmptyDesc = findViewById(R.id.txtEmptyDesc);
        _txtEmptyAction = findViewById(R.id.txtEmptyAction);
        _path = new Path();
        _radius = UIHelper.convertDpToPx(getResources(), 8F);

        // The title, empty text, empty description and empty image come only from XML attributes.
        // A view created in code with no AttributeSet keeps the layout's defaults.
        if (attr != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.NewHomeWidgetView);
            _txtTitle.setText(typedArray.getString(R.styleable.NewHomeWidgetView_nwg_title));
            _txtEmpty.setText(typedArray.getString(R.styleable.NewHomeWidgetView_nwg_empty));
            _txtEmptyDesc.setText(typedArray.getString(R.styleable.NewHomeWidgetView_nwg_empty_desc));
            _imgEmpty.setImageResource(typedArray.getResourceId(R.styleable.NewHomeWidgetView_nwg_empty_image, 0));
            typedArray.recycle();
        }
        // Converts the pager's virtual position into an index into the real data so the dot bar
        // highlights the right dot. This needs _adapter to be set already.
        _pageChangeListener = new PageChangeListener(_viewPager) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                _indDotBar.setCurrentItem(_adapter.getRealPosition(getCurrentPosition()));
            }
        };
        _viewPager.addOnPageChangeListener(_pageChangeListener);

        // Header taps go to the header callback and are ignored while none is set.
        _headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_headerAction != null) _headerAction.call(_actionType);
            }
        });

        // The add button and the add action view share the same callback, so both report the same
        // action type.
        _addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_action != null) _action.call(_actionType);
            }
        });

        _addActionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_action != null) _action.call(_actionType);
            }
        });

        // The animation keeps running until setDataSource receives a data source that differs from
        // the current one.
        _loadingView.startAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clip the widget to a rounded rectangle
        if (_path != null) {
            _path.reset();
            // Eight radii are needed, an x and a y value for each of the four corners, and all of
            // them use the same 8dp radius.
            _path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), new float[]{_radius, _radius, _radius, _radius, _radius, _radius, _radius, _radius}, Path.Direction.CW);
            canvas.clipPath(_path);
        }
        super.onDraw(canvas);
    }

    public void setIconTintColor(int color) {
        _imgIcon.setColorFilter(color);
    }

    public void setIcon(int iconId) {
        _imgIcon.setImageResource(iconId);
    }

    public ViewPager getViewPager() {
        return _viewPager;
    }

    public void setActionText(String text) {
        _txtAction.setText(text);
        _txtEmptyAction.setText(text);
    }

    /**
     * Shows at most one add control. With data, the small _addView is shown; with no data, the
     * larger _addActionView is shown. For example, hasAdd true with an empty list shows only
     * _addActionView.
     */
    public void showAddView(boolean hasAdd) {
        _hasAdd = hasAdd;
        boolean isEmpty = CollectionHelper.isEmpty(_data);
        UIHelper.setVisibility(_addView, _hasAdd && !isEmpty);
        UIHelper.setVisibility(_addActionView, _hasAdd && isEmpty);
    }

    /**
     * A null list is ignored, so the loading state stays as it is.
     */
    public void setDataSource(List<SocialItem> data) {
        if (data == null) return;
        // For the same source, only the adapter's items are swapped and the current page is
        // rebound. Visibility and the pager position stay as they are.
        if (SocialItemHelper.isSameSource(_data, data)) {
            _data = data;
            _adapter.updateDataSource(data);
            _adapter.bindDataPosition(_viewPager.getCurrentItem());
        } else {
            // The item counts before and after are compared. The pager jumps to the adapter's
            // middle position only when the count changes, for example from 0 to 3, and keeps its
            // position when the count stays the same.
            int currentCount = data.size();
            int beforeCount = _data != null ? _data.size() : 0;
            _data = data;
            int count = data.size();
            _adapter.setDataSource(data);
            _pageChangeListener.resetScroll();
            if (beforeCount != currentCount) {
                _viewPager.setCurrentItem(_adapter.getMiddlePosition(), false);
            }
            _indDotBar.refresh(count);
            // The dot bar follows the pager, which is on the first item after a jump.
            _indDotBar.setCurrentItem(_adapter.getRealPosition(_viewPager.getCurrentItem()));

            _loadingView.finishAnimation();
            // The title is white when shown over the colored header background, which appears only
            // for a count above 0, and uses the primary text color on the empty view.
            _txtTitle.setTextColor(getResources().getColor(count == 0 ? R.color.text_primary_color : R.color.white));
            _loadingView.setVisibility(GONE);
            _headerView.setVisibility(VISIBLE);
            showAddView(_hasAdd);
            UIHelper.setVisibility(_imgAction, count > 0);
            UIHelper.setVisibility(_viewPager, count > 0);
            // The dots appear only for two or more items, because a single page has nothing to
            // page to.
            UIHelper.setVisibility(_indDotBar, count > 1);
            UIHelper.setVisibility(_emptyView, count == 0);
            UIHelper.setVisibility(_bgHeaderView, count > 0);
        }
    }

    /**
     * This must be called before setDataSource, because both setDataSource branches use _adapter
     * without a null check.
     */
    public void setAdapter(InfinitePagerAdapter<SocialItem> adapter) {
        _adapter = adapter;
        _viewPager.setAdapter(adapter);
    }

    public void setHeaderAction(Action1<HomeWidgetView.WidgetActionType> action) {
        _headerAction = action;
    }

    public void setWidgetType(HomeWidgetView.WidgetActionType actionType) {
        _actionType = actionType;
    }

    /**
     * This sets the visibility directly, but the next showAddView call, including the one made
     * inside setDataSource, overrides it.
     */
    public void showAction(boolean visible) {
        UIHelper.setVisibility(_addActionView, visible);
    }

    public void setAction(Action1<HomeWidgetView.WidgetActionType> action) {
        _action = action;
    }
}
