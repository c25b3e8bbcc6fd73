/*
 * Provides a horizontal status picker: a row of icons in a StoppedHandlerScrollView above a
 * ViewPager of per-status pages, with _currentIndex as the shared selection. Dragging the row
 * recomputes the index from scrollX. When the scroll stops, a page is swiped or an icon is tapped,
 * _animationToIndex snaps the row to that index, syncs the pager and reports the LeaveStatusType
 * and title through the delegate. setSize and setMargin must come before setInitialize, which
 * builds the icons and pages and must run before any selection method.
 */
package drataren.workmates.social.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.LeaveStatusUIModel;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;
import drataren.workmates.social.models.constants.LeaveStatusType;

/**
 * Interface Definition
 * ====================
 * The OnInitialize interface provides the icons, covers and colors arrays.
 * The icons, covers and colors arrays should have the same size
 * Otherwise the index could be out of bounds and result to crash
 * <p>
 * The icons array is shown as the small menu on the top of the screen,
 * the covers array holds the cover pictures of the pager.
 * <p>
 * Example:
 * <p>
 * private int[] icons = \{ R.drawable.ic_circle, R.drawable.ic_circle \};
 * private int covers = \{ R.drawable.bg_hi_1, R.drawable.bg_hi_2 \};
 **/

public class StatusMenu extends RelativeLayout {
    /**
     * Icon edge length and per-side gap in dp, converted to pixels in the constructor; one step
     * between icons is size plus two margins, e.g. 24 + 2 * 16 = 56 dp.
     */
    private final int DEFAULT_SIZE = 24;
    private final int DEFAULT_MARGIN = 16;
    private Context _context;
    private View _mainView;
    private LayoutInflater _inflater;
    private LinearLayout _viewBox;
    private int _size;
    private int _margin;
    /**
     * Display width in pixels, read once; setInitialize uses it to pad the icon row so an icon can
     * be scrolled to the middle of the screen.
     */
    private int _width;
    private StoppedHandlerScrollView _scrollView;
    private int[] _icons;
    private int[] _colors;
    /**
     * Called with the LeaveStatusType and title when a selection is committed; while it is null,
     * notifications are skipped.
     */
    private Delegate _onSelectionChanged;
    private ImageView _imgPointer;
    private LinearLayout _viewCoverPictureContainer;
    private ViewPager _viewPage;
    private LinearLayout _viewCoverGroup;
    private LinearLayout _viewMenuWrapper;
    /**
     * One ImageView per icon in creation order, so a list position equals the menu index held in
     * _currentIndex.
     */
    private ArrayList<ImageView> _imgData;
    /**
     * Set as a side effect of _getStatusResult and passed to the delegate right after that call.
     */
    private String _title;
    private int _currentIndex = 0;
    private StatusMenuAdapter _adapter = new StatusMenuAdapter();
    /**
     * Guards setDisplayCover so a second slide cannot start until the running one ends.
     */
    private boolean _isAnimating = false;
    private int _height;
    /**
     * Last index already reported to the delegate; starting at -1 means the first snap always
     * differs from it and gets reported.
     */
    private int _previousIndex = -1;

    public StatusMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._context = context;
        this._inflater = LayoutInflater.from(getContext());
        this._mainView = this._inflater.inflate(R.layout.status_menu_view, this);
        this._viewBox = _mainView.findViewById(R.id.viewBox);
        this._imgPointer = findViewById(R.id.imgPointer);
        this._viewCoverPictureContainer = findViewById(R.id.viewCoverPictureContainer);
        this._viewCoverGroup = findViewById(R.id.viewCoverGroup);

        // Keeps _height in step with the cover group after every layout pass.
        this._viewCoverGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                _height = _viewCoverGroup.getHeight();
            }
        });

        this._size = _getPixels(DEFAULT_SIZE);
        this._margin = _getPixels(DEFAULT_MARGIN);
        this._imgData = new ArrayList<>();
        this._width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        _scrollView = _mainView.findViewById(R.id.scrollView);
        // Fires for every scroll change, including those made by the snap animation, so icon
        // highlighting follows the row continuously.
        _scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollX = _scrollView.getScrollX();
                _scrollView.requestFocus();
                _updateSelected(scrollX);
            }
        });

        // Set the listener
        _scrollView.setOnScrollStoppedListener(new StoppedHandlerScrollView.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                // Once a drag or fling has settled, snap to the index chosen while scrolling; the
                // Scroll type makes the animation run even if the index did not change, which
                // re-centres a partly scrolled row.
                _animationToIndex(_currentIndex, ChangeType.Scroll);
            }
        });

        _viewPage = findViewById(R.id.viewPager);
        _viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe on the pager drives the menu the other way: the index is set first so
                // _animationToIndex sees the change and reports it.
                _updateIndex(position);
                _animationToIndex(position, ChangeType.Scroll);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        _viewMenuWrapper = findViewById(R.id.viewMenuWrapper);
    }

    private void _updateSelected(int scrollX) {
        // Maps a scroll offset to an icon by step = size + 2 * margin, biased by one icon width.
        // With size 24 and margin 16 (step 56), scrollX 31 gives (31 + 24) / 56 = 0 and scrollX 32
        // gives 1, so the next icon takes over once the row is within one icon width of its snap
        // point. Requires setInitialize to have filled _imgData.
        int index = (scrollX + _size) / (_size + (_margin * 2));
        if (index != this._currentIndex) {
            // Dim the old icon and light the new one, so only the selected icon is at full alpha.
            _imgData.get(this._currentIndex).setAlpha(.3f);
            _updateIndex(index);
            _imgData.get(this._currentIndex).setAlpha(1.0f);
            String index_value = String.valueOf(index);
            Log.i("Index", index_value);
        }
    }

    private void _setActiveSelection(int index) {
        _imgData.get(index).setAlpha(1.0f);
    }

    private void _updateIndex(int index) {
        this._currentIndex = index;
    }

    /**
     * Commits the current selection and scrolls the row over 500 ms to index * step, the offset at
     * which that icon is snapped. Callers set _currentIndex first. A click that leaves it equal to
     * the last reported index does nothing, while a Scroll still re-snaps.
     */
    private void _animationToIndex(int index, ChangeType changeType) {
        // If changed action is click, it is no need to check if old index is different
        if (_previousIndex == _currentIndex && changeType == ChangeType.Click)
            return;

        // Record before notifying and paging, so the page-selected callback that setCurrentItem
        // triggers finds no new index and does not report again.
        if (_previousIndex != _currentIndex) {
            this._previousIndex = this._currentIndex;
            if (this._onSelectionChanged != null) {
                // Java evaluates _getStatusResult() before reading _title, so the title passed
                // matches the returned type.
                this._onSelectionChanged.execute(_getStatusResult(), _title);
            }
            this._viewPage.setCurrentItem(this._currentIndex);
        }

        ObjectAnimator anim = ObjectAnimator.ofInt(_scrollView, "scrollX", (index * (_size + (_margin * 2))));
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Inverse of the mapping in _getStatusResult; any other type, including OutOfOffice, maps to
     * index 0.
     */
    private int _convertStatusTypeToMenuIndex(LeaveStatusType statusType) {
        int index = 0;

        switch (statusType) {
            case Sick:
                index = 1;
                break;
            case Remote:
                index = 2;
                break;
            case Vacation:
                index = 3;
                break;
            case BusinessTrip:
                index = 4;
                break;
            case Parental:
                index = 5;
                break;
        }

        return index;
    }

    /**
     * Converts dp to pixels for the current display density and truncates to int, e.g. 24 dp at
     * density 3 is 72 px.
     */
    private int _getPixels(int size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, this._context.getResources().getDisplayMetrics());
    }

    /**
     * Maps _currentIndex 0 to 5 to a status and sets _title to match; any other index falls back
     * to Parental. It also tints the pointer and the cover container with that status's primary
     * color, so calling it changes the UI as well as returning the result.
     */
    private LeaveStatusType _getStatusResult() {
        LeaveStatusType statusType = LeaveStatusType.Parental;
        _title = "Parental Leave";

        switch (_currentIndex) {
            case 0:
                statusType = LeaveStatusType.OutOfOffice;
                _title = "Out Of Office";
                break;
            case 1:
                statusType = LeaveStatusType.Sick;
                _title = "Sick";
                break;
            case 2:
                statusType = LeaveStatusType.Remote;
                _title = "Remote";
                break;
            case 3:
                statusType = LeaveStatusType.Vacation;
                _title = "Vacation";
                break;
            case 4:
                statusType = LeaveStatusType.BusinessTrip;
                _title = "Business Trip";
                break;
            case 5:
                statusType = LeaveStatusType.Parental;
                _title = "Parental Leave";
                break;
        }

        LeaveTypeDisplayConfig config = SocialItemUIHelper.getLeaveDisplayConfig(statusType);
        _imgPointer.setColorFilter(config.iconPrimaryColor);
        _viewCoverPictureContainer.setBackgroundColor(config.iconPrimaryColor);

        return statusType;
    }

    /**
     * Builds one icon and one pager page per entry of setIcons(). Covers and colors are read at
     * the same positions, so each must have at least as many entries as there are icons. Size and
     * margins are fixed into each icon here, so later setSize or setMargin calls do not affect it.
     */
    public void setInitialize(OnInitialize initListener) {
        this._icons = initListener.setIcons();
        this._colors = initListener.getColors();
        int[] coverList = initListener.setCovers();

        int position = 0;
        for (int item : _icons) {
            ImageView img = new ImageView(_context);
            img.setImageDrawable(_context.getResources().getDrawable(item, null));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(_size, _size);

            // Only inner edges get margins, so icon i starts at i * (size + 2 * margin), which is
            // exactly the scroll value used to snap to it.
            int left = position == 0 ? 0 : _margin;
            int right = position == _icons.length - 1 ? 0 : _margin;
            int top = 0;
            int bottom = 0;

            // Set different margins each icon
            params.setMargins(left, top, right, bottom);
            // Index 0 starts highlighted, matching the initial _currentIndex.
            if (position >= 1)
                img.setAlpha(.3f);
            img.setLayoutParams(params);
            // The tag carries the menu index for the click listener below.
            img.setTag(position);

            LeaveStatusUIModel model = new LeaveStatusUIModel();
            model.imgIcon = item;
            // With showImage false the pager page shows the icon on a colored background instead
            // of the cover picture.
            model.showImage = false;
            model.bgImage = coverList[position];
            // Colors arrive as resource ids and are resolved to color values here.
            model.bgColor = getResources().getColor(_colors[position], null);

            _adapter.addImageResource(model, position);

            img.setOnClickListener(param -> {
                int index = (int) param.getTag();
                // Only changing index if different
                if (index != _currentIndex) {
                    _updateIndex(index);
                    _animationToIndex(index, ChangeType.Click);
                }
            });

            _viewBox.addView(img);
            _imgData.add(img);
            position++;
        }

        _viewPage.setAdapter(_adapter);

        // Set Margins of View
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _viewBox.getLayoutParams();
        // Pads both ends by half the screen minus half an icon so the first and last icons can
        // reach the middle; e.g. width 1080 and size 72 give 504 px on each side.
        int dynamicWidth = (_width / 2) - (_size / 2);
        params.setMargins(dynamicWidth, 0, dynamicWidth, 0);
    }

    public void setSelectionChange(Delegate statusResultDelegate) {
        this._onSelectionChanged = statusResultDelegate;
    }

    // Note that size should be set before init interface
    public void setSize(int size) {
        this._size = _getPixels(size);
    }

    // Note that margin should be set before init interface
    public void setMargin(int margin) {
        this._margin = _getPixels(margin);
    }

    /**
     * Selects an index without animation. The scroll is posted to run later on the UI thread,
     * while the selection, the delegate call and the pager update happen at once from the computed
     * offset.
     */
    public void _setMenuByIndex(int index) {
        int scrollValue = (index * (_size + (_margin * 2)));

        _scrollView.post(new Runnable() {
            @Override
            public void run() {
                _scrollView.scrollTo(scrollValue, 0);
            }
        });

        // Reuses the offset-to-index formula on the target offset: index 3 with step 56 gives (168
        // + 24) / 56 = 3, so _currentIndex lands on index as long as size is smaller than the
        // step.
        _updateSelected(scrollValue);
        // Marks the index as reported so the stop and page callbacks caused by this change do not
        // notify again; the delegate below is called even if the index did not change.
        _previousIndex = _currentIndex;

        if (_onSelectionChanged != null)
            _onSelectionChanged.execute(_getStatusResult(), _title);
        _viewPage.setCurrentItem(_currentIndex);
    }

    public void setMenuByType(LeaveStatusType statusType) {
        int index = _convertStatusTypeToMenuIndex(statusType);
        _setMenuByIndex(index);
    }

    // Ignore calls while the animation is still running
    public void setDisplayCover(final boolean display) {
        if (_isAnimating)
            return;
        _isAnimating = true;
        // The cast requires the wrapper's parent to be a FrameLayout; the slide works by animating
        // its top margin.
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _viewMenuWrapper.getLayoutParams();

        // 2dp margin
        int startValue = _viewMenuWrapper.getHeight() - _getPixels(2);
        // Convert to negative value
        startValue = startValue * -1;

        // Animation value
        ValueAnimator slideAnimation = null;
        // With display true the top margin runs from the hidden offset to 0, otherwise from 0 back
        // to it. For a 200 px wrapper at density 3 the offset is -(200 - 6) = -194, which leaves 6
        // px showing when hidden.
        if (display) {
            slideAnimation = ValueAnimator.ofInt(startValue, 0);
        } else {
            slideAnimation = ValueAnimator.ofInt(0, startValue);
        }
        slideAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animationValue = (int) animation.getAnimatedValue();
                // The params are set again on each frame so the new margin is applied.
                params.topMargin = animationValue;
                _viewMenuWrapper.setLayoutParams(params);
            }
        });

        slideAnimation.setDuration(250);
        slideAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only here can the next slide start; onAnimationEnd also runs when the animation
                // is cancelled.
                _isAnimating = false;
            }
        });
        slideAnimation.start();
        if (display) {
            UIHelper.hideKeyboard(this._context, this._mainView);
        }
    }

    public void showCoverPicture(boolean show) {
        if (show)
            UIHelper.hideKeyboard(this._context, this._mainView);
        _viewCoverGroup.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Supplies arrays indexed by menu position: icon drawables, cover drawables and color resource
     * ids.
     */
    public interface OnInitialize {
        int[] setIcons();

        int[] setCovers();

        int[] getColors();
    }

    /**
     * Pages are built on demand from _list, one per menu index. Each page's View is also its key
     * object, which is why isViewFromObject compares by identity and destroyItem removes it
     * directly.
     */
    public class StatusMenuAdapter extends PagerAdapter {
        private List<LeaveStatusUIModel> _list;

        public StatusMenuAdapter() {
            this._list = new ArrayList<>();
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LeaveStatusUIModel model = this._list.get(position);
            if (model.showImage) {
                ImageView imgStatusCoverPicture = new ImageView(_context);
                imgStatusCoverPicture.setAdjustViewBounds(true);
                imgStatusCoverPicture.setScaleType(ImageView.ScaleType.FIT_XY);
                imgStatusCoverPicture.setBackgroundResource(model.bgImage);
                container.addView(imgStatusCoverPicture);
                return imgStatusCoverPicture;
            } else {
                // Inflated with attachToRoot false and then added, so the view is placed in the
                // container exactly once.
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_leave_status_item, container, false);
                ImageView imgStatus = view.findViewById(R.id.imgStatus);
                imgStatus.setBackgroundResource(model.imgIcon);
                view.setBackgroundColor(model.bgColor);
                container.addView(view);
                return view;
            }
        }

        @Override
        public int getCount() {
            return this._list.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        public void addImageResource(LeaveStatusUIModel model, int position) {
            // Inserting at position requires positions to arrive in order from 0 with no gaps, as
            // setInitialize supplies them; notifyDataSetChanged lets the pager pick up the new
            // count.
            this._list.add(position, model);
            this.notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Click skips re-snapping when the index is unchanged; Scroll always animates.
     */
    private enum ChangeType {
        Scroll,
        Click,
    }
}
