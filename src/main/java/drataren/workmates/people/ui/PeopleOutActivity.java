/*
 * Shows the leave states that apply to a channel. They appear as a horizontal strip of round icons
 * above a pager that holds one PeopleOutFragment per state, and the screen and status bar take the
 * selected state's color. Status strings arrive in the launch intent and are parsed through the
 * SubscriptionInfo data source; the first delivery builds the icons, pages and colors and then
 * runs the entry animations. _icons, _backgroundColors, _lstImageContainers and the adapter's
 * pages are filled together, so one index means the same state in all of them. Taps on an icon,
 * pager swipes and the strip coming to rest all lead into _pageChanged, which keeps the icon,
 * color, scroll and pager in step, and closing plays the entry animations in reverse before
 * finishing.
 */
package drataren.workmates.people.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.transition.Fade;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.shared.ui.AdjacentPagerAdapter;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.constants.LeaveStatusType;
import drataren.workmates.social.ui.widget.StoppedHandlerScrollView;

import rx.Observable;

public class PeopleOutActivity extends ProcessActivity {

    /**
     * Index-aligned with _backgroundColors and _lstImageContainers; entries are appended only
     * while binding data, one per shown state.
     */
    private final List<Integer> _icons = new ArrayList<>();
    private final List<Integer> _backgroundColors = new ArrayList<>();

    private LinearLayout _peopleOutContainer;
    private ImageView _imgClose;
    private TextView _txtEmpty;
    private ViewPager _viewPager;
    private AdjacentPagerAdapter _adjacentPagerAdapter;
    private StoppedHandlerScrollView _menuScrollView;
    private LinearLayout _viewBox;

    private String _channelId;
    /**
     * Page that is highlighted now; it starts at 0, which the entry animation selects, and
     * _pageChanged updates it last so the next change can dim it.
     */
    private int _previousPosition = 0;
    /**
     * Index targeted by the latest page change; _exit uses it to pick the icon to zoom out.
     */
    private int _currentPosition = 0;
    private int _windowWidth = 0;
    private int _windowHeight = 0;
    /**
     * These three sizes start as raw numbers and are rescaled once by _initValues before any
     * layout or animation reads them.
     */
    private int _margin = 10;
    private int _imgSize = 20;
    private int _containerSize = 40;
    /**
     * Delay in ms at which the pager slides in or out; _setMenuAnimation sets it to 50 past the
     * last icon's start.
     */
    private int _animOffset = 0;
    private int _animDuration = 500;
    /**
     * Alpha of an unselected icon; _startOpacity is where icons fade in from and out to, and
     * _endOpacity is used for the selected icon and the pager.
     */
    private float _opacity = 0.3f;
    private float _startOpacity = 0.1f;
    private float _endOpacity = 1f;
    private ArrayList<String> _types = new ArrayList<>();
    /**
     * Positions whose container has already been pushed down by a top margin of _containerSize, so
     * the margin is added only once per position.
     */
    private final List<Integer> _lstMarginIndex = new ArrayList<>();
    private ViewGroup _leaveContentView;
    private final List<RelativeLayout> _lstImageContainers = new ArrayList<>();
    private SubscriptionInfo<Collection<LeaveStatusType>> _dataView;
    /**
     * Guards the data source and onDataChanging so that the strip and the pages are built a single
     * time.
     */
    private boolean _hasFirstBindData;

    /**
     * Fires when the icon strip settles, whether the user flung it or _scrollToMenuPage animated
     * it there.
     */
    private final StoppedHandlerScrollView.OnScrollStoppedListener _onScrollStoppedListener = new StoppedHandlerScrollView.OnScrollStoppedListener() {
        @Override
        public void onScrollStopped() {
            int offset = _menuScrollView.getScrollX();
            // Each icon takes _containerSize plus a margin on both sides, so that sum is the
            // stride. Adding _margin before the integer division picks the icon whose center is
            // nearest. With 40 and 10 the stride is 60: offsets 0..49 give 0, 50..109 give 1,
            // 110..169 give 2.
            int position = (offset + _margin) / (_containerSize + _margin * 2);

            // Scrolling past the last icon would give an index with no container, so the index is
            // clamped to the last one.
            if (position >= _lstImageContainers.size()) {
                position = _lstImageContainers.size() - 1;
            }

            _currentPosition = position;

            _pageChanged(position);
        }
    };

    /**
     * Swipes on the pager take the same path as taps on icons and scrolling of the strip.
     */
    private ViewPager.OnPageChangeListener _onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            _pageChanged(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener _onCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _exit();
        }
    };

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.people_out_activity);

        // Keys must match those written by startActivity; a missing type list becomes empty, which
        // leads to the empty-state screen.
        _channelId = getIntent().getStringExtra("$channelId");
        _types = getIntent().getStringArrayListExtra("#leaveStatus");

        if (_types == null) {
            _types = new ArrayList<>();
        }

        // Must run before the sizing below, because it turns the raw defaults into the values that
        // every layout and animation reads.
        _initValues();

        _peopleOutContainer = (LinearLayout) this.findViewById(R.id.peopleOutContainer);
        _menuScrollView = (StoppedHandlerScrollView) this.findViewById(R.id.scrollView);
        _menuScrollView.setOnScrollStoppedListener(_onScrollStoppedListener);
        _leaveContentView = (ViewGroup) findViewById(R.id.leaveContentView);
        _txtEmpty = (TextView) findViewById(R.id.txtLeaveEmpty);

        _viewBox = (LinearLayout) this.findViewById(R.id.viewBox);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) _viewBox.getLayoutParams();
        // Height of 2.5 containers, so a container lowered by a top margin of one container height
        // still fits; with 40 this gives 100.
        layoutParams.height = (int) (_containerSize * 2.5f);
        // Side margins of about half the window width let every icon, including the first and
        // last, be scrolled toward the middle of the screen.
        int padding = (_windowWidth / 2 - _imgSize / 2);
        layoutParams.setMargins(padding, 0, padding, 0);
        _viewBox.setLayoutParams(layoutParams);

        _viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        _adjacentPagerAdapter = new AdjacentPagerAdapter(getSupportFragmentManager());
        _viewPager.addOnPageChangeListener(_onPageChangeListener);
        // With clipToPadding off and a 30 px gap between pages, neighbouring pages can show at the
        // edges.
        _viewPager.setClipToPadding(false);
        _viewPager.setPageMargin(30);

        _imgClose = (ImageView) this.findViewById(R.id.btnCancel);
        _imgClose.setOnClickListener(_onCloseListener);

        // Turns the status strings into LeaveStatusType values and drops any string that
        // PeopleHelper.parseLeaveStatus maps to null. Duplicates survive here but collapse later,
        // because _initBindData only checks whether each type is contained.
        _dataView = new SubscriptionInfo<Collection<LeaveStatusType>>() {

            @Override
            protected Observable<Collection<LeaveStatusType>> createDataSource() {
                // Once the first binding has happened, no new source is built.
                if (_hasFirstBindData) {
                    return null;
                }
                return Observable.just(_types).map(list -> {
                    List<LeaveStatusType> leaveStatusTypes = new ArrayList<>();

                    for (String status : list) {
                        if (PeopleHelper.parseLeaveStatus(status) == null) {
                            continue;
                        }

                        leaveStatusTypes.add(PeopleHelper.parseLeaveStatus(status));
                    }

                    return leaveStatusTypes;
                });
            }

            @Override
            protected void onDataChanging(Collection<LeaveStatusType> leaveStatusTypes) {
                // Only the first delivery builds views; later ones are ignored so that icons and
                // pages are not added twice.
                if (!_hasFirstBindData) {
                    _hasFirstBindData = true;
                    _initBindData(leaveStatusTypes);
                    _initAnimations();
                }
            }
        };
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // _dataView is the only subscription handed to the base class.
        return new SubscriptionInfo[]{_dataView};
    }

    /**
     * Rescales the three size fields in place, so a second call would scale them twice; it also
     * caches the window size, which is used for centering and as the pager's off-screen start.
     */
    private void _initValues() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        _margin = UIHelper.convertPxToDp(metrics, _margin);
        _imgSize = UIHelper.convertPxToDp(metrics, _imgSize);
        _containerSize = UIHelper.convertPxToDp(metrics, _containerSize);

        Point windowSize = UIHelper.getWindowSize(this);
        _windowWidth = windowSize.x;
        _windowHeight = windowSize.y;
    }

    /**
     * Empty input shows the empty message on the time-off header color. Otherwise the loop walks
     * LeaveStatusType.values(), so pages follow enum order rather than input order; for input
     * [Sick, Sick] only one Sick page is made.
     */
    private void _initBindData(Collection<LeaveStatusType> leaveStatusTypes) {
        if (leaveStatusTypes == null || leaveStatusTypes.isEmpty()) {
            int color = getResources().getColor(R.color.bg_time_off_header_color);
            UIHelper.updateStatusBarColor(getWindow(), color);
            _peopleOutContainer.setBackgroundColor(color);
            _txtEmpty.setVisibility(View.VISIBLE);
            _leaveContentView.setVisibility(View.GONE);
        } else {
            _txtEmpty.setVisibility(View.GONE);
            _leaveContentView.setVisibility(View.VISIBLE);
            int count = 0;
            for (LeaveStatusType leaveStatusType : LeaveStatusType.values()) {
                if (!leaveStatusTypes.contains(leaveStatusType)) continue;

                _addBackGroundAndIconByStatusType(leaveStatusType);

                // A type with no case in the switch adds no icon, so the size stays equal to count
                // and that type gets neither a page nor an icon.
                if (_icons.size() > count) {
                    PeopleOutFragment fragment = PeopleOutFragment.buildFragment(leaveStatusType, _channelId);
                    _adjacentPagerAdapter.addFragment(fragment);
                    _createImageView(count, _icons.get(count));
                    count++;
                }
            }
        }

        // The adapter is attached even in the empty case.
        _viewPager.setAdapter(_adjacentPagerAdapter);
    }

    /**
     * Appends one icon and one color together so the two lists stay index-aligned; a type not
     * listed here appends nothing.
     */
    private void _addBackGroundAndIconByStatusType(LeaveStatusType type) {
        Resources res = getResources();
        switch (type) {
            case Vacation: {
                _icons.add(R.drawable.status_vacation);
                _backgroundColors.add(res.getColor(R.color.background_vacation));
                break;
            }
            case Remote: {
                _icons.add(R.drawable.status_remote);
                _backgroundColors.add(res.getColor(R.color.background_remote));
                break;
            }
            case Parental: {
                _icons.add(R.drawable.status_maternity);
                _backgroundColors.add(res.getColor(R.color.background_matenity));
                break;
            }
            case Sick: {
                _icons.add(R.drawable.status_sick);
                _backgroundColors.add(res.getColor(R.color.background_social_sick));
                break;
            }
            case OutOfOffice: {
                _icons.add(R.drawable.status_ooo);
                _backgroundColors.add(res.getColor(R.color.background_out_of_office));
                break;
            }
            case BusinessTrip: {
                _icons.add(R.drawable.status_business);
                _backgroundColors.add(res.getColor(R.color.background_social_business));
                break;
            }
        }
    }

    /**
     * Returning early with no icons covers the empty state. Otherwise the first color comes from
     * _currentPosition, which is still 0 at this point.
     */
    private void _initAnimations() {
        if (CollectionHelper.isEmpty(_lstImageContainers)) {
            return;
        }

        _setBackgroundColor(_currentPosition);
        _setWindowAnimation();
        _setMenuAnimation();
        _setViewPagerAnimation();
    }

    /**
     * A 100 ms fade becomes the window's enter transition.
     */
    private void _setWindowAnimation() {
        Fade fade = new Fade();
        fade.setDuration(100);
        getWindow().setEnterTransition(fade);
    }

    /**
     * Drops each icon from one container height above to one below with a bounce, starting 50 ms
     * apart, while all icons fade together from 0.1 to 0.3. With three icons the drops start at
     * 50, 100 and 150 ms, and _animOffset ends at 200.
     */
    private void _setMenuAnimation() {
        int index = 0;
        int offset = 50;
        int size = _lstImageContainers.size();
        for (RelativeLayout relativeLayout : _lstImageContainers) {
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.setFillAfter(true);

            Animation alphaAnimation = _getAlphaAnimation(_startOpacity, _opacity, 0, _animDuration);
            animationSet.addAnimation(alphaAnimation);

            Animation translateAnimation = _getTranslateAnimation(-_containerSize, _containerSize, offset, _animDuration, new BounceInterpolator());
            animationSet.addAnimation(translateAnimation);

            // Only the last icon's drop, which starts latest, triggers the settle step.
            if (index == size - 1) {
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Each icon gets a real top margin of one container height, plus an
                        // identity scale animation that replaces the filled translation, so it
                        // stays where the drop left it.
                        for (int i = size - 1; i >= 0; i--) {
                            _scaleAnimation(i);
                        }

                        // Highlights the page recorded in _previousPosition and scrolls the strip
                        // to it.
                        _setMenuPageSelected(_previousPosition);
                        _scrollToMenuPage(_previousPosition);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            relativeLayout.startAnimation(animationSet);

            index++;
            offset += 50;
        }

        _animOffset = offset;
    }

    /**
     * Slides the pager up from one window height below and fades it from 0.1 to 1, starting
     * _animOffset ms in, which is 50 ms after the last icon begins its drop.
     */
    private void _setViewPagerAnimation() {
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(true);
        Animation animation = _getAlphaAnimation(_startOpacity, _endOpacity, _animOffset, _animDuration);
        set.addAnimation(animation);
        animation = _getTranslateAnimation(_windowHeight, 0, _animOffset, _animDuration, null);
        set.addAnimation(animation);
        _viewPager.startAnimation(set);
    }

    /**
     * With no icons the activity finishes at once; otherwise the selected icon zooms out first,
     * and the rest of the exit waits for that animation to end.
     */
    private void _exit() {
        if (CollectionHelper.isEmpty(_lstImageContainers)) {
            _exitWindowAnimation();
            return;
        }

        final View imageContainer = _lstImageContainers.get(_currentPosition);
        // Dims it to the unselected alpha so it matches the others before they leave.
        imageContainer.setAlpha(_opacity);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.people_out_zoom_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Margins are cleared before the upward move, which starts one container height
                // down, so the icons begin from where they were resting.
                _setMenuMargin();

                _setExitMenuAnimation();

                _setExitViewPagerAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        imageContainer.startAnimation(animation);
    }

    /**
     * Mirrors the entry drop: each icon moves from one container height below to one above,
     * starting 50 ms apart, and fades from 0.3 to 0.1.
     */
    private void _setExitMenuAnimation() {
        int offset = 50;
        for (RelativeLayout relativeLayout : _lstImageContainers) {
            AnimationSet set = new AnimationSet(false);
            set.setFillAfter(true);

            Animation animation = _getTranslateAnimation(_containerSize, -_containerSize, offset, _animDuration, new BounceInterpolator());
            set.addAnimation(animation);

            animation = _getAlphaAnimation(_opacity, _startOpacity, 0, _animDuration);
            set.addAnimation(animation);

            relativeLayout.startAnimation(set);

            offset += 50;
        }
    }

    /**
     * Fades the pager to 0.3 and slides it down a full window height after _animOffset; when this
     * ends the activity finishes, making it the last exit step.
     */
    private void _setExitViewPagerAnimation() {
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(true);

        Animation animation = _getAlphaAnimation(_endOpacity, _opacity, 0, _animDuration);
        set.addAnimation(animation);
        animation = _getTranslateAnimation(0, _windowHeight, _animOffset, _animDuration, null);
        set.addAnimation(animation);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _exitWindowAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        _viewPager.startAnimation(set);
    }

    private Animation _getAlphaAnimation(float fromAlpha, float toAlpha, int startOffSet, int duration) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setStartOffset(startOffSet);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Moves only vertically; a null interpolator keeps the animation's default one.
     */
    private Animation _getTranslateAnimation(int fromY, int toY, int startOffSet, int duration, Interpolator interpolator) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, fromY, toY);
        translateAnimation.setStartOffset(startOffSet);
        translateAnimation.setDuration(duration);

        if (interpolator != null) {
            translateAnimation.setInterpolator(interpolator);
        }

        return translateAnimation;
    }

    /**
     * Builds one icon container of _containerSize with side margins of _margin, which matches the
     * stride used by the scroll listener and _scrollToMenuPage, and tags it with its page index.
     */
    private void _createImageView(int position, int resource) {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundResource(R.drawable.people_status_out_shape);

        LinearLayout.LayoutParams aLayoutParams = new LinearLayout.LayoutParams(_containerSize, _containerSize);
        aLayoutParams.setMargins(_margin, 0, _margin, 0);
        relativeLayout.setLayoutParams(aLayoutParams);
        relativeLayout.setTag(position);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(resource);

        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(_imgSize, _imgSize);
        // The rule value -1 equals RelativeLayout.TRUE, which centers the icon in its container.
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        imageView.setLayoutParams(rlParams);

        relativeLayout.setOnClickListener(view -> {
            // The tag holds the index set above; a tag that cannot be read gives -1, and the tap
            // is then ignored.
            int i = StringHelper.parseInteger(view.getTag(), -1);

            if (i > -1) {
                _pageChanged(i);
            }
        });


        relativeLayout.addView(imageView);
        _viewBox.addView(relativeLayout);
        _lstImageContainers.add(relativeLayout);
    }

    /**
     * Records the target even when it is unchanged and stops there if it is already selected.
     * Otherwise it dims the old icon, recolors the screen, scrolls to and highlights the new icon,
     * and moves the pager.
     */
    private void _pageChanged(int position) {
        _currentPosition = position;
        if (_previousPosition == position) {
            return;
        }

        if (_previousPosition > -1) {
            _setMenuPageUnSelected(_previousPosition);
        }

        _setBackgroundColor(_currentPosition);
        _scrollToMenuPage(_currentPosition);
        _setMenuPageSelected(_currentPosition);

        _viewPager.setCurrentItem(_currentPosition);
        // Updated last so that the next call can dim this icon.
        _previousPosition = _currentPosition;
    }

    /**
     * Dims and zooms out the icon; its lowered top margin is kept.
     */
    private void _setMenuPageUnSelected(int position) {
        final View imageContainer = _lstImageContainers.get(position);
        imageContainer.setAlpha(_opacity);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.people_out_zoom_out);
        imageContainer.startAnimation(animation);
    }

    /**
     * Gives full opacity to the icon, makes sure it is lowered, and zooms it in.
     */
    private void _setMenuPageSelected(int position) {
        final View imageContainer = _lstImageContainers.get(position);
        imageContainer.setAlpha(_endOpacity);

        _addMarginIndex(position, imageContainer);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.people_out_zoom_in);
        imageContainer.startAnimation(animation);
    }

    private void _scaleAnimation(int position) {
        final View imageContainer = _lstImageContainers.get(position);
        imageContainer.setAlpha(_opacity);

        _addMarginIndex(position, imageContainer);

        ScaleAnimation tempAnimation = new ScaleAnimation(1, 1, 1, 1);
        imageContainer.startAnimation(tempAnimation);
    }

    /**
     * Pushes the container down by one container height the first time a position is seen; later
     * calls leave the layout untouched.
     */
    private void _addMarginIndex(int position, View container) {
        if (_lstMarginIndex.contains(position)) {
            return;
        }

        LinearLayout.LayoutParams selectedParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        selectedParams.topMargin = _containerSize;
        container.setLayoutParams(selectedParams);

        _lstMarginIndex.add(position);
    }

    /**
     * The color list is indexed like the pages, so position must be within the shown states.
     */
    private void _setBackgroundColor(int position) {
        _peopleOutContainer.setBackgroundColor(_backgroundColors.get(position));
        UIHelper.updateStatusBarColor(getWindow(), _backgroundColors.get(position));
    }

    private void _scrollToMenuPage(int position) {
        // Scroll offset for the icon at position. With 40 and 10, position 2 gives 20 + 2 * 60 =
        // 140. When the strip stops there, the listener computes (140 + 10) / 60 = 2, the same
        // page, so _pageChanged returns early.
        int x = (_containerSize / 2) + position * (_containerSize + _margin * 2);
        ObjectAnimator anim = ObjectAnimator.ofInt(_menuScrollView, "scrollX", x);
        anim.setDuration(_animDuration).start();
    }

    /**
     * Resets the top margin of every lowered container to 0; the indices stay in _lstMarginIndex.
     */
    private void _setMenuMargin() {
        for (Integer i : _lstMarginIndex) {
            if (i == null) {
                continue;
            }

            View view = _lstImageContainers.get(i);
            LinearLayout.LayoutParams tmpLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            tmpLayoutParams.topMargin = 0;
            view.setLayoutParams(tmpLayoutParams);
        }
    }

    /**
     * Finishes through finishAfterTransition so that the window's transitions can run before the
     * activity closes.
     */
    private void _exitWindowAnimation() {
        finishAfterTransition();
    }

    /**
     * Launch helper; its extra keys must match the ones read in onCreateContentView.
     */
    public static void startActivity(final Context context, String channelId, final ArrayList<String> types) {
        Intent intent = new Intent(context, PeopleOutActivity.class);
        intent.putExtra("$channelId", channelId);
        intent.putExtra("#leaveStatus", types);
        context.startActivity(intent);
    }
}
