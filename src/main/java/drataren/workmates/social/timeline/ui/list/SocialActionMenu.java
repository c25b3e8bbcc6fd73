/*
 * A floating action menu for a social feed: a main button expands into rows of actions (post,
 * poll, kudos, status or photo, new hire, promotion, announcement), and each row opens the
 * matching composer screen. The host configures it through setGroupId, setPostingInfo,
 * setTimeOffEnabled, setActionType and then updateMenuVisible, which decides which rows and
 * whether the whole menu appear. The isShow field is shared state: click listeners flip it, and
 * the animation helpers and their end callbacks read it when they run to decide whether views
 * become visible or gone. Every action click first collapses the menu, then routes through
 * _openCreatePost or _openCreateStatus when postingInfo carries a channel, or falls back to
 * groupId. The class also implements IDetectScrollRecyclerView so a scrolling list can animate the
 * main button.
 */
package drataren.workmates.social.timeline.ui.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupPostRestriction;
import drataren.workmates.kotlin.feed.model.PostingInfo;
import drataren.workmates.kotlin.kudos.ui.KudosRecipientActivity;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.ui.ReverseInterpolator;
import drataren.workmates.shared.ui.scrolling.IDetectScrollRecyclerView;
import drataren.workmates.shared.utilities.Animation.AnimationHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.social.leaveStatus.ui.CreateStatusActivity;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.socialPost.ui.CreatePostActivity;

public class SocialActionMenu extends LinearLayout implements IDetectScrollRecyclerView {

    /**
     * Delay in milliseconds given to setStartOffset for every row animation; all rows share the
     * same 10 ms, so they start together rather than staggered.
     */
    protected int startOffset = 10;

    /**
     * Row containers; their visibility, set in updateMenuVisible, decides which txt/fab pairs get
     * animated in and out, while the pairs inside them are what actually animate.
     */
    protected View mnPost;
    protected View mnPoll;
    protected View mnLeave;
    protected View mnKudos;
    protected View mnNewHire;
    protected View mnPromotion;
    protected View mnAnnouncement;

    /**
     * Returned by allowScrollChanged; true until setScrollChanged changes it.
     */
    protected boolean allowScroll = true;
    /**
     * Switches the status row between a photo post and a leave status, and changes which
     * restriction flag gates that row in updateMenuVisible.
     */
    protected boolean isTimeOffEnabled;
    /**
     * Optional host views that fade with the menu; tapping any of them collapses it. Null entries
     * are skipped everywhere they are used.
     */
    protected ViewGroup[] overlayViews;
    /**
     * ALL makes the main button expand the menu; KUDOS and ANNOUNCEMENT turn it into a direct
     * shortcut for that single action.
     */
    protected ActionType actionType = ActionType.ALL;

    protected TextView txtMain;
    protected TextView txtPost;
    protected TextView txtPoll;
    protected TextView txtKudos;
    protected TextView txtStatus;
    protected TextView txtNewHire;
    protected TextView txtPromotion;
    protected TextView txtAnnouncement;
    protected FloatingActionButton fabMain;
    protected FloatingActionButton fabPost;
    protected FloatingActionButton fabPoll;
    protected FloatingActionButton fabKudos;
    protected FloatingActionButton fabStatus;
    protected FloatingActionButton fabNewHire;
    protected FloatingActionButton fabPromotion;
    protected FloatingActionButton fabAnnouncement;

    /**
     * Fallback target for actions when postingInfo has no channel; replaced by null when
     * isCompanyFeed is true.
     */
    protected String groupId;
    /**
     * When non-null with a non-null channel id, actions go through _openCreatePost or
     * _openCreateStatus instead of using groupId.
     */
    protected PostingInfo postingInfo;

    protected boolean isCompanyFeed;
    /**
     * True while the menu is expanded. Animation end callbacks read this field when they fire, not
     * when they were scheduled, so changing it mid-animation changes what those callbacks do.
     */
    protected boolean isShow;

    public SocialActionMenu(Context context) {
        this(context, null);
    }

    public SocialActionMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view, caches every row view and starts collapsed: all labels
     * and action buttons are GONE so only fabMain is on screen. Each row's label and button get
     * the same listener, so tapping either behaves the same.
     */
    public SocialActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.social_action_menu_view, this);

        mnPost = layout.findViewById(R.id.mnPost);
        mnPoll = layout.findViewById(R.id.mnPoll);
        mnLeave = layout.findViewById(R.id.mnLeave);
        mnKudos = layout.findViewById(R.id.mnKudos);
        mnNewHire = layout.findViewById(R.id.mnNewHire);
        mnPromotion = layout.findViewById(R.id.mnPromotion);
        mnAnnouncement = layout.findViewById(R.id.mnAnnouncement);

        txtMain = layout.findViewById(R.id.txtMain);
        txtPost = layout.findViewById(R.id.txtPost);
        txtPoll = layout.findViewById(R.id.txtPoll);
        txtKudos = layout.findViewById(R.id.txtKudos);
        txtStatus = layout.findViewById(R.id.txtStatus);
        txtNewHire = layout.findViewById(R.id.txtNewHire);
        txtPromotion = layout.findViewById(R.id.txtPromotion);
        txtAnnouncement = layout.findViewById(R.id.txtAnnouncement);
        fabMain = layout.findViewById(R.id.fabMain);
        fabPost = layout.findViewById(R.id.fabPost);
        fabPoll = layout.findViewById(R.id.fabPoll);
        fabKudos = layout.findViewById(R.id.fabKudos);
        fabStatus = layout.findViewById(R.id.fabStatus);
        fabNewHire = layout.findViewById(R.id.fabNewHire);
        fabPromotion = layout.findViewById(R.id.fabPromotion);
        fabAnnouncement = layout.findViewById(R.id.fabAnnouncement);

        txtMain.setVisibility(View.GONE);
        txtPoll.setVisibility(View.GONE);
        txtPost.setVisibility(View.GONE);
        txtKudos.setVisibility(View.GONE);
        txtStatus.setVisibility(View.GONE);
        txtNewHire.setVisibility(View.GONE);
        txtPromotion.setVisibility(View.GONE);
        txtAnnouncement.setVisibility(View.GONE);
        fabPost.setVisibility(View.GONE);
        fabPoll.setVisibility(View.GONE);
        fabKudos.setVisibility(View.GONE);
        fabStatus.setVisibility(View.GONE);
        fabNewHire.setVisibility(View.GONE);
        fabPromotion.setVisibility(View.GONE);
        fabAnnouncement.setVisibility(View.GONE);

        fabMain.setOnClickListener(onMainClickListener);
        fabPost.setOnClickListener(onPostClickListener);
        fabPoll.setOnClickListener(onPollClickListener);
        fabKudos.setOnClickListener(onKudosClickListener);
        fabStatus.setOnClickListener(onStatusClickListener);
        fabNewHire.setOnClickListener(onNewHireClickListener);
        fabPromotion.setOnClickListener(onPromotionClickListener);
        fabAnnouncement.setOnClickListener(onAnnouncementClickListener);

        txtMain.setOnClickListener(onMainClickListener);
        txtPost.setOnClickListener(onPostClickListener);
        txtPoll.setOnClickListener(onPollClickListener);
        txtKudos.setOnClickListener(onKudosClickListener);
        txtStatus.setOnClickListener(onStatusClickListener);
        txtNewHire.setOnClickListener(onNewHireClickListener);
        txtPromotion.setOnClickListener(onPromotionClickListener);
        txtAnnouncement.setOnClickListener(onAnnouncementClickListener);
    }

    /**
     * In KUDOS or ANNOUNCEMENT mode the click is forwarded to that action button's listener; its
     * hideAnimatedViews call does nothing there because isShow is false. In ALL mode it toggles
     * between expanding with animation and collapsing at once.
     */
    protected View.OnClickListener onMainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionType == ActionType.ANNOUNCEMENT) {
                fabAnnouncement.callOnClick();
                return;
            } else if (actionType == ActionType.KUDOS) {
                fabKudos.callOnClick();
                return;
            }
            // isShow must be set before _startAnimations because the helpers it calls read the
            // field, not the parameter.
            if (!isShow) {
                isShow = true;
                _startAnimations(isShow);
            } else {
                hideAnimatedViews();
            }
        }
    };

    /**
     * Collapses first so the menu is closed when the user returns from the composer.
     */
    protected View.OnClickListener onPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAnimatedViews();

            if (_hasPostingTo()) {
                _openCreatePost(postingInfo, false, false, null, false);
            } else {
                // On the company feed the composer is opened with a null id rather than groupId;
                // the last two flags are false,false here, while poll passes false,true and photo
                // passes true,false.
                String companyId = isCompanyFeed ? null : groupId;
                CreatePostActivity.startActivity(getContext(), companyId, null, isCompanyFeed, false, false);
            }
        }
    };

    /**
     * Same routing as the post action, with isPoll set to true.
     */
    protected View.OnClickListener onPollClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAnimatedViews();

            if (_hasPostingTo()) {
                _openCreatePost(postingInfo, false, true, null, false);
            } else {
                String companyId = isCompanyFeed ? null : groupId;
                CreatePostActivity.startActivity(getContext(), companyId, null, isCompanyFeed, false, true);
            }
        }
    };

    /**
     * Kudos always uses groupId and ignores postingInfo and isCompanyFeed.
     */
    protected View.OnClickListener onKudosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAnimatedViews();
            KudosRecipientActivity.Companion.startActivity(getContext(), groupId, null);
        }
    };

    protected View.OnClickListener onStatusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAnimatedViews();
            // With time off enabled this row is a photo post, opened through the post composer
            // with its isTimeOff flag set to true; otherwise it opens the leave status screen.
            if (isTimeOffEnabled) { // photo post
                if (_hasPostingTo()) {
                    _openCreatePost(postingInfo, true, false, null, false);
                } else {
                    String companyId = isCompanyFeed ? null : groupId;
                    CreatePostActivity.startActivity(getContext(), companyId, null, isCompanyFeed, true, false);
                }
            } else { // leave status
                if (_hasPostingTo()) {
                    _openCreateStatus(postingInfo);
                } else {
                    String companyId = isCompanyFeed ? null : groupId;
                    // The fourth argument is true when companyId is null (company feed) or when
                    // GroupHelper reports groupId itself as a company feed.
                    CreateStatusActivity.startActivity(getContext(), companyId, isCompanyFeed, (companyId == null || GroupHelper.isCompanyFeed(companyId)), null);
                }
            }
        }
    };

    /**
     * Collapses with an animation rather than instantly: with isShow false the rows play reversed
     * and each one is set GONE by _hideView when its animation ends.
     */
    protected View.OnClickListener onOverlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isShow = false;
            _startAnimations(isShow);
        }
    };

    /**
     * Passes the new hire content type; the fallback uses an overload that takes the content type
     * where other actions pass isCompanyFeed.
     */
    protected View.OnClickListener onNewHireClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAnimatedViews();

            if (_hasPostingTo()) {
                _openCreatePost(postingInfo, false, false, ContentType.AnnounceHirePost, false);
            } else {
                String companyId = isCompanyFeed ? null : groupId;
                CreatePostActivity.startActivity(getContext(), companyId, null, ContentType.AnnounceHirePost, false, null);
            }
        }
    };

    /**
     * Same as the new hire action but with the promotion content type.
     */
    protected View.OnClickListener onPromotionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAnimatedViews();

            if (_hasPostingTo()) {
                _openCreatePost(postingInfo, false, false, ContentType.PromotionPost, false);
            } else {
                String companyId = isCompanyFeed ? null : groupId;
                CreatePostActivity.startActivity(getContext(), companyId, null, ContentType.PromotionPost, false, null);
            }
        }
    };

    /**
     * Passes isAnnouncement true; the fallback passes null content type and true for the
     * announcement flag.
     */
    protected View.OnClickListener onAnnouncementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAnimatedViews();

            if (_hasPostingTo()) {
                _openCreatePost(postingInfo, false, false, null, true);
            } else {
                String companyId = isCompanyFeed ? null : groupId;
                CreatePostActivity.startActivity(getContext(), companyId, null, null, true, null);
            }
        }
    };

    /**
     * Both checks are needed: postingInfo with a null channel id still falls back to the groupId
     * path.
     */
    private boolean _hasPostingTo() {
        return postingInfo != null && postingInfo.getChannelId() != null;
    }

    /**
     * Clears any running or filled animation before setting GONE, so a fillAfter animation from
     * expanding does not keep the overlay drawn.
     */
    private void _hideOverlayViews() {
        if (overlayViews != null) {
            for (ViewGroup overlayView : overlayViews) {
                if (overlayView != null) {
                    overlayView.setAnimation(null);
                    overlayView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only acts while expanded, so a collapse animation's start cannot make a view visible again.
     */
    private void _showView(View view) {
        if (isShow) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only acts while collapsed: if the user reopens the menu before a collapse animation ends,
     * its end callback leaves the view visible instead of hiding it.
     */
    private void _hideView(View view) {
        if (!isShow) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Plays each visible row's animation reversed with fillAfter false; _showView leaves
     * visibility alone because isShow is false, and each view is set GONE when its animation ends.
     * Returns at once when expanding, which is how _startAnimations(true) skips it.
     */
    private void _hideAnimationViews() {
        if (isShow) {
            return;
        }

        ShareHelper.INSTANCE.invisibleView(txtMain, false);
        if (ShareHelper.INSTANCE.isVisibleView(mnPost)) {
            _animateActionView(txtPost, startOffset, true, false);
            _animateActionView(fabPost, startOffset, true, false);
        }
        if (ShareHelper.INSTANCE.isVisibleView(mnPoll)) {
            _animateActionView(txtPoll, startOffset, true, false);
            _animateActionView(fabPoll, startOffset, true, false);
        }
        if (ShareHelper.INSTANCE.isVisibleView(mnKudos)) {
            _animateActionView(txtKudos, startOffset, true, false);
            _animateActionView(fabKudos, startOffset, true, false);
        }
        if (ShareHelper.INSTANCE.isVisibleView(mnLeave)) {
            _animateActionView(txtStatus, startOffset, true, false);
            _animateActionView(fabStatus, startOffset, true, false);
        }
        if (ShareHelper.INSTANCE.isVisibleView(mnNewHire)) {
            _animateActionView(txtNewHire, startOffset, true, false);
            _animateActionView(fabNewHire, startOffset, true, false);
        }
        if (ShareHelper.INSTANCE.isVisibleView(mnPromotion)) {
            _animateActionView(txtPromotion, startOffset, true, false);
            _animateActionView(fabPromotion, startOffset, true, false);
        }
        if (ShareHelper.INSTANCE.isVisibleView(mnAnnouncement)) {
            _animateActionView(txtAnnouncement, startOffset, true, false);
            _animateActionView(fabAnnouncement, startOffset, true, false);
        }
    }

    /**
     * Plays each visible row's animation forward with fillAfter true; _showView first makes the
     * view VISIBLE since isShow is true, and the filled end state keeps it in place. Returns at
     * once when collapsing.
     */
    private void _showAnimationActionViews() {
        if (!isShow) {
            return;
        }

        ShareHelper.INSTANCE.invisibleView(txtMain, false);
        if (ShareHelper.INSTANCE.isVisibleView(mnPost)) {
            _animateActionView(txtPost, startOffset, false, true);
            _animateActionView(fabPost, startOffset, false, true);
        }
        if (ShareHelper.INSTANCE.isVisibleView(mnPoll)) {
            _animateActionView(txtPoll, startOffset, false, true);
            _animateActionView(fabPoll, startOffset, false, true);
        }
        if (ShareHelper.INSTANCE.isVisibleView(mnKudos)) {
            _animateActionView(txtKudos, startOffset, false, true);
            _animateActionView(fabKudos, startOffset, false, true);
        }
        if (ShareHelper.INSTANCE.isVisibleView(mnLeave)) {
            _animateActionView(txtStatus, startOffset, false, true);
            _animateActionView(fabStatus, startOffset, false, true);
        }
        if (ShareHelper.INSTANCE.isVisibleView(mnNewHire)) {
            _animateActionView(txtNewHire, startOffset, false, true);
            _animateActionView(fabNewHire, startOffset, false, true);
        }
        if (ShareHelper.INSTANCE.isVisibleView(mnPromotion)) {
            _animateActionView(txtPromotion, startOffset, false, true);
            _animateActionView(fabPromotion, startOffset, false, true);
        }
        if (ShareHelper.INSTANCE.isVisibleView(mnAnnouncement)) {
            _animateActionView(txtAnnouncement, startOffset, false, true);
            _animateActionView(fabAnnouncement, startOffset, false, true);
        }
    }

    /**
     * Uses the same flag for both roles: collapsing plays reversed without fill, expanding plays
     * forward and keeps the end state. A separate Animation is loaded for each overlay with no
     * start offset.
     */
    private void _animateOverlayViews(boolean isShow) {
        if (overlayViews != null) {
            for (ViewGroup overlayView : overlayViews) {
                if (overlayView != null) {
                    _animateView(AnimationUtils.loadAnimation(getContext(), R.anim.action_content_anim), overlayView, 0, !isShow, isShow);
                }
            }
        }
    }

    /**
     * Close icon with blue tint while expanded, pencil with lime tint while collapsed.
     */
    private void _changeMainActionView(boolean isShow) {
        fabMain.setImageResource(isShow ? R.drawable.ic_close : R.drawable.pencil);
        fabMain.setBackgroundTintList(ColorStateList.valueOf(isShow ? getResources().getColor(R.color.action_fab_blue_color) : getResources().getColor(R.color.lime500)));
    }

    /**
     * Sequence: rows animate out if collapsing, overlays animate, then the main button plays
     * action_main_button_anim with its icon cleared. When that ends the icon and tint are swapped,
     * the same resource plays again reversed, and rows animate in if expanding. The parameter
     * shadows the field and is captured by the listener.
     */
    private void _startAnimations(boolean isShow) {
        _hideAnimationViews();
        _animateOverlayViews(isShow);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.action_main_button_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                fabMain.setImageDrawable(null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _changeMainActionView(isShow);

                Animation reverseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.action_main_button_anim);
                reverseAnimation.setInterpolator(new ReverseInterpolator());
                fabMain.startAnimation(reverseAnimation);

                _showAnimationActionViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fabMain.startAnimation(animation);
    }

    /**
     * Loads a fresh action_button_anim for every view, so each view has its own Animation instance
     * and listener.
     */
    private void _animateActionView(View view, int startOffset, boolean reverse, boolean fillAfter) {
        _animateView(AnimationUtils.loadAnimation(getContext(), R.anim.action_button_anim), view, startOffset, reverse, fillAfter);
    }

    /**
     * Shows the view up front only when expanding and hides it at the end only when collapsing,
     * both judged by the current isShow field.
     */
    private void _animateView(Animation animation, View view, int startOffset, boolean reverse, boolean fillAfter) {
        _showView(view);

        animation.setFillAfter(fillAfter);
        animation.setStartOffset(startOffset);
        if (reverse) {
            animation.setInterpolator(new ReverseInterpolator());
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _hideView(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Three cases: on the company feed with a non-company channel, the composer opens at the
     * company id with no posting scopes; an announcement on a group channel by someone who is
     * neither admin nor moderator opens at the company id with an empty scope map; otherwise it
     * opens at the channel with the scopes from _getPosting.
     */
    private void _openCreatePost(PostingInfo postingInfo, boolean isTimeOff, boolean isPoll, ContentType contentType, boolean isAnnouncement) {
        String channelId = postingInfo.getChannelId();
        if (isCompanyFeed && !GroupHelper.isCompanyFeed(channelId)) {
            CreatePostActivity.startActivity(getContext(), GroupHelper.getCompanyId(), null, null, null, null, null, null, false, true, true, isTimeOff, isPoll, contentType, isAnnouncement, null);
        } else if (channelId != null && !GroupHelper.isCompanyFeed(channelId) && isAnnouncement && !postingInfo.isChannelAdminOrModerator()) {
            CreatePostActivity.startActivity(getContext(), GroupHelper.getCompanyId(), null, null, null, null, new HashMap<PostingType, ArrayList<String>>(), null, false, true, isCompanyFeed, isTimeOff, isPoll, contentType, isAnnouncement, null);
        } else {
            HashMap<PostingType, ArrayList<String>> posting = _getPosting(postingInfo);
            CreatePostActivity.startActivity(getContext(), postingInfo.getChannelId(), null, null, null, null, posting, null, false, true, isCompanyFeed, isTimeOff, isPoll, contentType, isAnnouncement, null);
        }
    }

    /**
     * Uses the same company-feed rule as _openCreatePost; the third argument is always true here.
     */
    private void _openCreateStatus(PostingInfo postingInfo) {
        String channelId = postingInfo.getChannelId();
        if (isCompanyFeed && !GroupHelper.isCompanyFeed(channelId)) {
            CreateStatusActivity.startActivity(getContext(), GroupHelper.getCompanyId(), true, true, null);
        } else {
            HashMap<PostingType, ArrayList<String>> posting = _getPosting(postingInfo);
            CreateStatusActivity.startActivity(getContext(), postingInfo.getChannelId(), isCompanyFeed, true, posting);
        }
    }

    /**
     * Adds only the non-empty lists. Example: two location ids, an empty division list and one
     * department id give a map with LOCATION and DEPARTMENT keys and no DIVISION key.
     */
    private HashMap<PostingType, ArrayList<String>> _getPosting(PostingInfo postingInfo) {
        ArrayList<String> locations = postingInfo.getLocationIds();
        ArrayList<String> divisions = postingInfo.getDivisionIds();
        ArrayList<String> departments = postingInfo.getDepartmentIds();

        HashMap<PostingType, ArrayList<String>> posting = new HashMap<>();

        if (!CollectionHelper.isEmpty(locations)) {
            posting.put(PostingType.LOCATION, locations);
        }

        if (!CollectionHelper.isEmpty(divisions)) {
            posting.put(PostingType.DIVISION, divisions);
        }

        if (!CollectionHelper.isEmpty(departments)) {
            posting.put(PostingType.DEPARTMENT, departments);
        }

        return posting;
    }

    /**
     * Only fabMain is animated on scroll; the rows and overlays are left as they are.
     */
    @Override
    public void scrollChanged(boolean isScrollToBottom) {
        AnimationHelper.animateScrollFAB(fabMain, isScrollToBottom);
    }

    @Override
    public boolean allowScrollChanged() {
        return allowScroll;
    }

    /**
     * Collapses instantly with no animation and does nothing when already collapsed. Animations
     * are cleared before the views go GONE so filled end states from expanding do not keep them
     * drawn; then overlays are hidden and the main icon reset. Every action listener calls this
     * before opening a screen.
     */
    public void hideAnimatedViews() {
        if (isShow) {
            isShow = false;

            txtPost.setAnimation(null);
            txtPoll.setAnimation(null);
            txtKudos.setAnimation(null);
            txtStatus.setAnimation(null);
            txtNewHire.setAnimation(null);
            txtPromotion.setAnimation(null);
            txtAnnouncement.setAnimation(null);
            fabMain.setAnimation(null);
            fabPoll.setAnimation(null);
            fabPost.setAnimation(null);
            fabKudos.setAnimation(null);
            fabStatus.setAnimation(null);
            fabNewHire.setAnimation(null);
            fabPromotion.setAnimation(null);
            fabAnnouncement.setAnimation(null);

            txtPost.setVisibility(View.GONE);
            txtPoll.setVisibility(View.GONE);
            txtKudos.setVisibility(View.GONE);
            txtStatus.setVisibility(View.GONE);
            txtNewHire.setVisibility(View.GONE);
            txtPromotion.setVisibility(View.GONE);
            txtAnnouncement.setVisibility(View.GONE);
            fabPost.setVisibility(View.GONE);
            fabPoll.setVisibility(View.GONE);
            fabKudos.setVisibility(View.GONE);
            fabStatus.setVisibility(View.GONE);
            fabNewHire.setVisibility(View.GONE);
            fabPromotion.setVisibility(View.GONE);
            fabAnnouncement.setVisibility(View.GONE);

            _hideOverlayViews();
            _changeMainActionView(isShow);
        }
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Sets the value later returned by allowScrollChanged.
     */
    public void setScrollChanged(boolean allowScroll) {
        this.allowScroll = allowScroll;
    }

    /**
     * Attaches the collapse listener to each non-null overlay. Passing null only clears the stored
     * array; overlays set earlier keep their listener.
     */
    public void setOverlayViews(ViewGroup[] overlayViews) {
        this.overlayViews = overlayViews;

        if (overlayViews == null) {
            return;
        }

        for (ViewGroup overlayView : overlayViews) {
            if (overlayView != null) {
                overlayView.setOnClickListener(onOverlayClickListener);
            }
        }
    }

    /**
     * Relabels the status row and changes its icon; call it before updateMenuVisible, which reads
     * isTimeOffEnabled to pick the restriction flag for that row.
     */
    public void setTimeOffEnabled(boolean timeOffEnabled) {
        isTimeOffEnabled = timeOffEnabled;
        txtStatus.setText(getResources().getString(isTimeOffEnabled ? R.string.photo : R.string.leave_status));
        fabStatus.setImageResource(isTimeOffEnabled ? R.drawable.ic_camera : R.drawable.ic_status);
    }

    /**
     * Repeated calls with the same type return early; only KUDOS and ANNOUNCEMENT set a main
     * button icon here.
     */
    public void setActionType(ActionType actionType) {
        if (this.actionType == actionType) {
            return;
        }

        this.actionType = actionType;
        if (this.actionType == ActionType.KUDOS) {
            fabMain.setImageResource(R.drawable.ic_white_kudos);
        } else if (this.actionType == ActionType.ANNOUNCEMENT) {
            fabMain.setImageResource(R.drawable.ic_add);
        }
    }

    /**
     * Stored together because isCompanyFeed decides both the fallback id and which branch
     * _openCreatePost and _openCreateStatus take.
     */
    public void setPostingInfo(PostingInfo postingInfo, boolean isCompanyFeed) {
        this.postingInfo = postingInfo;
        this.isCompanyFeed = isCompanyFeed;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * In ALL mode each row is shown from its restriction flag and, where used, a setting or the
     * announcement flags, and a null restriction hides the whole menu. KUDOS mode shows the menu
     * when the restriction is null or allows kudos. ANNOUNCEMENT mode shows it for admins,
     * otherwise needs isAnnouncementEnabled plus a null restriction or canPostAnnouncements.
     */
    public void updateMenuVisible(GroupPostRestriction groupPostRestriction, boolean isAnnouncementEnabled, boolean isAnnouncementAdmin) {
        if (actionType == ActionType.ALL) {
            if (groupPostRestriction != null) {
                // Announcement admins see this row whatever the restriction or enabled flag says.
                ShareHelper.INSTANCE.visibleView(mnAnnouncement, isAnnouncementAdmin || (groupPostRestriction.canPostAnnouncements && isAnnouncementEnabled));
                ShareHelper.INSTANCE.visibleView(mnPoll, groupPostRestriction.canPostPolls);
                // With time off enabled this row is a photo post, so it follows
                // canPostSimplePosts; otherwise it follows canPostTimeOff.
                ShareHelper.INSTANCE.visibleView(mnLeave, isTimeOffEnabled ? groupPostRestriction.canPostSimplePosts : groupPostRestriction.canPostTimeOff);
                ShareHelper.INSTANCE.visibleView(mnPost, groupPostRestriction.canPostSimplePosts);
                ShareHelper.INSTANCE.visibleView(mnNewHire, groupPostRestriction.canPostNewHires && SettingHelper.INSTANCE.canCreateNewHirePost());
                ShareHelper.INSTANCE.visibleView(mnPromotion, groupPostRestriction.canPostPromotions && SettingHelper.INSTANCE.canCreatePromotionPost());
                ShareHelper.INSTANCE.visibleView(mnKudos, groupPostRestriction.canPostKudos && drataren.workmates.setting.business.SettingHelper.isKudosEnabled());
                // the menu stays visible while at least one action is available
                boolean isVisible = ShareHelper.INSTANCE.isVisibleView(mnPost) || ShareHelper.INSTANCE.isVisibleView(mnPoll)
                        || ShareHelper.INSTANCE.isVisibleView(mnKudos)
                        || ShareHelper.INSTANCE.isVisibleView(mnLeave)
                        || ShareHelper.INSTANCE.isVisibleView(mnNewHire)
                        || ShareHelper.INSTANCE.isVisibleView(mnPromotion)
                        || ShareHelper.INSTANCE.isVisibleView(mnAnnouncement);
                ShareHelper.INSTANCE.visibleView(this, isVisible);
            } else {
                ShareHelper.INSTANCE.visibleView(this, false);
            }
        } else if (actionType == ActionType.KUDOS) {
            boolean isVisible = groupPostRestriction == null || groupPostRestriction.canPostKudos;
            ShareHelper.INSTANCE.visibleView(this, isVisible);
        } else if (actionType == ActionType.ANNOUNCEMENT) {
            // && binds tighter than ||, so an admin always sees it. Example: not admin,
            // announcements enabled, null restriction gives visible; not admin with announcements
            // disabled gives hidden.
            boolean isVisible = isAnnouncementAdmin || isAnnouncementEnabled && (groupPostRestriction == null || groupPostRestriction.canPostAnnouncements);
            ShareHelper.INSTANCE.visibleView(this, isVisible);
        }
    }

    /**
     * Mode chosen through setActionType; it decides how the main button reacts and how
     * updateMenuVisible computes visibility.
     */
    public enum ActionType {
        ALL,
        KUDOS,
        ANNOUNCEMENT
    }
}
