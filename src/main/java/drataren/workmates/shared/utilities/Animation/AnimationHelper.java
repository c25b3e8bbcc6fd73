/*
 * Builds the view animations behind a button-to-progress swap and a few one-off effects. fadeIn
 * and fadeOutAndHide return unstarted alpha animators that also switch visibility.
 * animatePercentageProgress and animateShowButton combine them in AnimatorSets to swap a button
 * for a progress bar and percentage label and back. animateProgress returns an unstarted progress
 * animator, so the caller must start it. animateScrollFAB and click instead play view animations
 * loaded from animation resources.
 */
package drataren.workmates.shared.utilities.Animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.shared.ui.CustomButton;
import drataren.workmates.shared.ui.ReverseInterpolator;

import rx.functions.Action0;

public class AnimationHelper
{
    /**
     * Visibility becomes VISIBLE only when the animator starts, not when it is created, so a view
     * queued later in an AnimatorSet stays hidden until its turn. The caller sets the duration and
     * starts it.
     */
    public static Animator fadeIn(final View view) {
        Animator anim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation) { }
            @Override
            public void onAnimationCancel(Animator animation) { }
            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
        return anim;
    }

    /**
     * The view is set to GONE only at the end, so it keeps its space while fading. A cancelled
     * animator also reports onAnimationEnd, so a cancelled fade still hides the view.
     */
    public static Animator fadeOutAndHide(final View view) {
        Animator anim = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationCancel(Animator animation) { }
            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
        return anim;
    }

    /**
     * A null button is ignored. When hiding, the zoom resource runs with ReverseInterpolator and
     * the button goes GONE when it finishes. When showing, the button is made visible before the
     * animation starts.
     */
    public static void animateScrollFAB(final FloatingActionButton view, final boolean bIsShow)
    {
        if(view == null) return;

        Animation zoomAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.action_button_anim);
        if(!bIsShow)
        {
            // Without fill-after, the transformed end state is dropped once the animation ends,
            // and GONE takes over.
            zoomAnimation.setFillAfter(false);
            zoomAnimation.setInterpolator(new ReverseInterpolator());
            zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
        }
        else  view.setVisibility(View.VISIBLE);

        view.startAnimation(zoomAnimation);
    }

    /**
     * The button width shrinks from its current width to 45dp over duration. After that, the
     * button fades out while the bar and label fade in, all lasting 200ms. For example, with
     * duration 300 the width changes from 0 to 300ms and the fades run from 300 to 500ms. The
     * width is read at call time, so an unlaid-out button (width 0) would grow to 45dp instead.
     */
    public static void animatePercentageProgress(final CustomButton btnStart, TextView percentage, ProgressBar progressBar, int duration)
    {
        // The label is cleared first so its text is not squeezed while the button narrows.
        btnStart.setText("");

        int endWidth = (int)(UIHelper.dp2Px( 45));
        // ofInt here has no target property, so it only produces numbers, and the update listener
        // below applies them.
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(btnStart.getWidth(), endWidth );
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                int val = (Integer) a.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = btnStart.getLayoutParams();
                // Each frame writes the width into the existing params and sets them back, which
                // triggers a relayout.
                layoutParams.width = val;
                btnStart.setLayoutParams(layoutParams);
            }
        });

        Animator btnStartAnimation = AnimationHelper.fadeOutAndHide(btnStart).setDuration(200);
        Animator progressAnimation = AnimationHelper.fadeIn(progressBar).setDuration(200);
        Animator percentageAnimation = AnimationHelper.fadeIn(percentage).setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(btnStartAnimation, progressAnimation, percentageAnimation);
        // The three fades were grouped with playTogether, so scheduling the width animator before
        // one of them delays all three until it ends.
        animatorSet.play(valueAnimator).before(btnStartAnimation);
        animatorSet.start();
    }

    /**
     * Reverses animatePercentageProgress. The label is restored and the width jumps to 220dp
     * without animating. The progress views fade out over 200ms, and the button then appears at
     * once through a 0ms fade.
     */
    public static void animateShowButton(CustomButton showBtn, TextView percentage, ProgressBar progressBar)
    {
        showBtn.setText(showBtn.getContext().getString(R.string.upload_document_btn));
        ViewGroup.LayoutParams layoutParams = showBtn.getLayoutParams();
        // The fully qualified name is needed because the imported UIHelper is a different class.
        layoutParams.width = drataren.workmates.shared.utilities.UIHelper.convertDpToPx(showBtn, 220);
        showBtn.setLayoutParams(layoutParams);

        Animator showBtnAnimator = AnimationHelper.fadeIn(showBtn).setDuration(0);
        Animator progressAnimation = AnimationHelper.fadeOutAndHide(progressBar).setDuration(200);
        Animator percentageAnimation = AnimationHelper.fadeOutAndHide(percentage).setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(progressAnimation, percentageAnimation);
        animatorSet.play(showBtnAnimator).after(percentageAnimation);
        animatorSet.start();
    }

    /**
     * The label shows the target immediately (40 gives "40%"), while the bar animates from its
     * current progress to 40 over 400ms. The callback runs at the end, including after a cancel,
     * and is skipped when null.
     */
    public static ObjectAnimator animateProgress(int progress, TextView percentage, ProgressBar progressBar, final Action0 callback)
    {
        percentage.setText(String.valueOf(progress).concat("%"));
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progress);
        objectAnimator.setDuration(400);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) callback.call();
            }
            @Override
            public void onAnimationCancel(Animator animation) { }
            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
        return objectAnimator;
    }

    /**
     * Does nothing for a null or disabled view or a null action. Otherwise it plays click_anim and
     * runs the action only after the animation ends, so the action is delayed by the animation's
     * length.
     */
    public static void click(final View view, final Action0 action0)
    {
        if(view == null || !view.isEnabled() || action0 == null) return;
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.click_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation1) {
                // The listener is detached before the action runs, so this Animation no longer
                // refers to the action.
                animation1.setAnimationListener(null);
                action0.call();
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        view.startAnimation(animation);
    }
}
