/*
 * Shows a bar of up to six reaction icons that the user picks by dragging, and animates the pick
 * using shared views supplied by the host. setShareElement must come first, because startReact,
 * exitReact, touchMoveEvent and react all use the hint text, the flying icon and its placeholder.
 * A typical run is bindReaction, then startReact, then repeated touchMoveEvent calls that track
 * one child in _selectedReactView, then react. react plays the exit animations and reports the
 * chosen reaction key to a callback. With more than six entries, the sixth slot opens a
 * ReactionDialog with the whole list instead.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import kotlin.Pair;

import drataren.workmates.R;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.share.dialog.ReactionDialog;
import drataren.workmates.shared.ui.ReverseInterpolator;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialUIHelper;

import rx.functions.Action0;
import rx.functions.Action1;

public class ReactionView extends LinearLayout {
    /**
     * Holds the full list, including entries past the sixth, so the dialog behind the "more" slot
     * can show them all.
     */
    private List<String> _reactList;
    private int _reactSize;
    private int _marginReact;
    private int _reactHeight;
    private TextView _txtReactHint;
    private ImageView _shareReactView;
    private ImageView _shareReactViewHolder;
    /**
     * The child under the finger during a drag, or null; a ReactModel tag marks a reaction, and no
     * tag marks the "more" slot.
     */
    private View _selectedReactView;
    private Context _context;

    public ReactionView(Context context) {
        super(context);
        _init();
    }

    public ReactionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public ReactionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _init();
    }

    private void _init() {
        _context = getContext();
        // Icon size 24dp, first margin 8dp and a 48dp band used by _isInReact, each converted to
        // pixels once.
        _reactSize = UIHelper.convertDpToPx(this, 24);
        _marginReact = UIHelper.convertDpToPx(this, 8);
        _reactHeight = UIHelper.convertDpToPx(this, 48);
    }

    private boolean _isInReact(float x, float y, int compensate, int shareRight) {
        // Accepts x strictly between the flying icon's width and shareRight, and y strictly
        // between -(bar height + 48dp) and 48dp, in the frame the caller used for touchMoveEvent.
        return x > compensate && x < shareRight && y < _reactHeight && y > -(getHeight() + _reactHeight);
    }

    private void _setAnimation(boolean animIn) {
        _setAnimation(animIn, null);
    }

    /**
     * Plays the highlight on the selected child, reversed when animIn is false, and runs
     * actionAnimationEnd when it ends; with no selection, nothing plays and the action never runs.
     */
    private void _setAnimation(boolean animIn, Action0 actionAnimationEnd) {
        if (_selectedReactView == null) {
            return;
        }

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.reaction_bar_item_highlight);

        if (!animIn) {
            anim.setInterpolator(new ReverseInterpolator());
        }

        if (actionAnimationEnd != null) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    actionAnimationEnd.call();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        _selectedReactView.startAnimation(anim);
    }

    /**
     * Undoes startReact. It hides the hint, then shows the placeholder and runs the begin
     * animation reversed, hiding the placeholder at the end. Meanwhile the bar runs its enter
     * animation reversed and turns INVISIBLE when done.
     */
    public void exitReact() {
        AnimationSet animSet = getBeginReactAnimation();
        animSet.setInterpolator(new ReverseInterpolator());
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _shareReactViewHolder.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        _txtReactHint.setVisibility(View.INVISIBLE);
        _shareReactViewHolder.setVisibility(View.VISIBLE);
        _shareReactViewHolder.startAnimation(animSet);

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.reaction_bar_enter);
        anim.setInterpolator(new ReverseInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(anim);
    }

    /**
     * Shows the placeholder and moves it with the begin animation. Only when that ends does the
     * bar become visible and play its enter animation, while the placeholder is hidden.
     */
    public void startReact() {
        AnimationSet animSet = getBeginReactAnimation();
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.VISIBLE);
                _shareReactViewHolder.setVisibility(View.INVISIBLE);
                startAnimation(AnimationUtils.loadAnimation(_context, R.anim.reaction_bar_enter));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        _shareReactViewHolder.setVisibility(View.VISIBLE);
        _shareReactViewHolder.startAnimation(animSet);
    }

    public void bindReaction(List<String> reactList) {
        // Old icons go first; a null list leaves the bar empty and _reactList null.
        removeAllViews();

        _reactList = reactList;
        if (reactList == null) {
            return;
        }
        int index = 0;
        int left = _marginReact;
        int halfMargin = UIHelper.convertDpToPx(this, 4);
        int size = reactList.size();

        for (String react : reactList) {
            // At most six slots are added: nine reactions give five icons plus the "more" slot,
            // and exactly six give six icons.
            if (index > 5) {
                break;
            }
            ImageView reactImageView;

            // With more than six reactions the sixth slot becomes a "more" button
            if ((size > 6) && (index == 5)) {
                Pair<String, Integer> pair = new Pair<>(null, R.drawable.ic_more_horiz);
                // The "more" icon is 4dp smaller (20dp against 24dp) and carries no tag, which is
                // how touchMoveEvent and _animationReact recognise it.
                reactImageView = SocialUIHelper.getReactImageView(_context, pair.getSecond(), _reactSize - halfMargin, left, _marginReact);
                reactImageView.setBackgroundResource(R.drawable.bg_selected_round);
            } else {
                Pair<String, Integer> reactPair = FeedHelper.INSTANCE.getReactInfo(_context, react);
                reactImageView = SocialUIHelper.getReactImageView(_context, reactPair.getSecond(), _reactSize, left, _marginReact);
                // The tag keeps the hint text, the icon resource and the raw reaction key that the
                // callback receives.
                reactImageView.setTag(new ReactModel(reactPair.getFirst(), reactPair.getSecond(), react));
            }

            index++;
            addView(reactImageView);
            left = 0;
        }
    }

    public AnimationSet getBeginReactAnimation() {
        // Horizontal travel is half the bar width, minus its left, plus one margin per pair of
        // children, with integer division. For a bar from 0 to 600 with 7 children and a 24px
        // margin: 300 - 0 + 24 * 3 = 372.
        float shareDistanceX = ((getRight() - getLeft()) / 2) - getLeft() + (float) _marginReact * (getChildCount() / 2);
        // Vertical travel is the gap from the bar's bottom to the placeholder's top plus half the
        // bar height, negated.
        float shareDistanceY = ((_shareReactViewHolder.getTop() - getBottom()) + (getBottom() - getTop()) / 2f) * -1f;

        // The first 50ms leg covers half the X and a quarter of the Y distance. The second starts
        // at 25ms and covers the full distance. The set applies both legs, and fillAfter holds
        // each at its end.
        TranslateAnimation translate1 = new TranslateAnimation(0, shareDistanceX / 2f, 0, shareDistanceY / 4f);
        translate1.setDuration(50);
        translate1.setFillAfter(true);

        TranslateAnimation translate2 = new TranslateAnimation(0, shareDistanceX, 0, shareDistanceY);
        translate2.setDuration(50);
        translate2.setStartOffset(25);
        translate2.setFillAfter(true);

        AnimationSet animSet = new AnimationSet(getContext(), null);
        animSet.addAnimation(translate1);
        animSet.addAnimation(translate2);
        return animSet;
    }

    public void touchMoveEvent(float x, float y) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        int shareViewWidth = _shareReactView.getRight() - _shareReactView.getLeft();
        // The flying icon's width is the left bound, and the bar's right minus the icon's left is
        // the right bound.
        if (!_isInReact(x, y, shareViewWidth, getRight() - (_shareReactView.getLeft()))) {
            // Leaving the area reverses any highlight, drops the selection and hides the hint.
            _setAnimation(false);
            _selectedReactView = null;
            _txtReactHint.setVisibility(GONE);
            return;
        }

        // Shifts child bounds into the touch frame. With the bar at left 10 and the flying icon at
        // left 30, a child spanning 40 to 70 matches x from 20 to 50.
        int offsetX = -(_shareReactView.getLeft()) + getLeft();
        for (int i = 0; i < childCount; i++) {
            View reactView = getChildAt(i);
            if (reactView == _selectedReactView) {
                // Skipping the current selection keeps its highlight from restarting while the
                // finger stays on one icon.
                continue;
            }

            if (reactView.getLeft() + offsetX <= x && reactView.getRight() + offsetX >= x) {
                _setAnimation(false);
                _selectedReactView = reactView;
                _setAnimation(true);
                if (_selectedReactView.getTag() instanceof ReactModel) {
                    ReactModel model = (ReactModel) _selectedReactView.getTag();
                    // The hint moves by the child's left so it sits over the hovered icon; the
                    // "more" slot has no ReactModel and hides it.
                    _txtReactHint.setX(_txtReactHint.getLeft() + reactView.getLeft());
                    _txtReactHint.setVisibility(VISIBLE);
                    _txtReactHint.setText(model.text);
                } else {
                    _txtReactHint.setVisibility(GONE);
                }
            }
        }
    }

    public void react(Action1<String> actionComplete) {
        // Releasing with nothing selected only closes the bar, and the callback is not called.
        if (_selectedReactView == null) {
            exitReact();
            return;
        }
        // The highlight is reversed first, and the exit and fly animations start only after it
        // ends.
        _setAnimation(false, () -> {
            exitReact();
            _animationReact(actionComplete);
        });
    }

    public void setShareElement(TextView txtReactHint, ImageView shareReactView, ImageView shareReactViewHolder) {
        _txtReactHint = txtReactHint;
        _shareReactView = shareReactView;
        _shareReactViewHolder = shareReactViewHolder;
    }

    private void _animationReact(Action1<String> actionComplete) {
        // The model is read before _selectedReactView is cleared below, and the listener uses this
        // copy.
        ReactModel model = (_selectedReactView.getTag() instanceof ReactModel) ? (ReactModel) _selectedReactView.getTag() : null;
        float shareDistanceX = _selectedReactView.getX();
        float shareDistanceY = _selectedReactView.getY();
        _shareReactView.setVisibility(VISIBLE);

        // With the child at x=100 and y=10, the first leg runs from (100, -50) to (50, -100) over
        // 300ms. The second leg starts at 200ms and moves a further (-50, 100).
        TranslateAnimation translate1 = new TranslateAnimation(shareDistanceX, shareDistanceX * .5f, shareDistanceY * -5f, shareDistanceY * -10.f);
        translate1.setDuration(300);
        translate1.setFillAfter(true);

        TranslateAnimation translate2 = new TranslateAnimation(0, shareDistanceX * -.5f, 0, shareDistanceY * 10f);
        translate2.setDuration(300);
        translate2.setStartOffset(200);
        translate2.setFillAfter(true);

        final AnimationSet animSet = new AnimationSet(getContext(), null);
        animSet.addAnimation(translate1);
        animSet.addAnimation(translate2);

        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _shareReactView.setVisibility(View.INVISIBLE);
                // No model means the "more" button was chosen, so show the full reaction list
                if (model == null) {
                    ReactionDialog dialog = new ReactionDialog(_context);
                    dialog.setSelectAction(pair -> {
                        // A null pair or a null callback skips the report; otherwise the callback
                        // gets the pair's first value.
                        if (pair != null && actionComplete != null) {
                            actionComplete.call(pair.getFirst());
                        }
                    });
                    dialog.bindData(_reactList);
                    dialog.show();
                } else {
                    if (actionComplete != null) {
                        actionComplete.call(model.reactType);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        _selectedReactView = null;
        if (model != null) {
            _shareReactView.setImageResource(model.resourceId);
        } else {
            // The "more" slot has no reaction icon, so the image is cleared with 0.
            _shareReactView.setImageResource(0);
        }
        _shareReactView.startAnimation(animSet);
    }

    private static class ReactModel {
        public int resourceId;
        public String reactType;
        public String text;

        public ReactModel(String text, int resourceId, String reactType) {
            this.resourceId = resourceId;
            this.reactType = reactType;
            this.text = text;
        }
    }
}
