/*
 * Base fragment for screens with a face graphic and a group of lines around it. Subclasses supply
 * both view groups, which onViewCreated stores. executeGeneralAimation then plays two timed
 * effects. The lines group is scheduled with offset 400: it becomes visible and its four images
 * slide outward. The face uses offset 100, also its animation start offset in milliseconds: it
 * dips and rises, its mouth squashes and stretches, and its eyes swap images. Runs only after
 * onViewCreated, with a context attached, because sizes are converted through getContext.
 */
package drataren.workmates.shared.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.ScheduledTimer;

public abstract class DialogFragmentBase extends Fragment {
    protected ViewGroup viewFace;
    protected ViewGroup viewLines;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The subclass getters run here, so both groups must already exist in the created view;
        // until this point the fields are null, and executeGeneralAimation needs them set.
        viewLines = getLinesView();
        viewFace = getViewFace();
        super.onViewCreated(view, savedInstanceState);
    }

    protected abstract ViewGroup getLinesView();

    protected abstract ViewGroup getViewFace();

    protected void executeGeneralAimation() {
        // The face uses the smaller offset, so it starts moving before the lines appear.
        _executeLightAnimation(viewLines, 400);
        _executeFaceAnimation(viewFace, 100);
    }

    private void _executeLightAnimation(ViewGroup view, int startOffset) {
        final ImageView imgLeft = (ImageView)view.findViewById(R.id.imgLeft);
        final ImageView imgRight = (ImageView)view.findViewById(R.id.imgRight);
        final ImageView imgTop = (ImageView)view.findViewById(R.id.imgTop);
        final ImageView imgBottom = (ImageView)view.findViewById(R.id.imgBottom);

        // Each image moves 80 dp away from the centre along its own axis in 120 ms; fillAfter
        // holds it at the end position instead of letting it snap back.
        final TranslateAnimation leftAnimation = new TranslateAnimation(0, _getPixels(80) * -1, 0, 0 );
        leftAnimation.setDuration(120);
        leftAnimation.setFillAfter(true);

        final TranslateAnimation rightAnimation = new TranslateAnimation(0, _getPixels(80), 0, 0 );
        rightAnimation.setDuration(120);
        rightAnimation.setFillAfter(true);

        final TranslateAnimation topAnimation = new TranslateAnimation(0, 0, 0, _getPixels(80) * -1);
        topAnimation.setDuration(120);
        topAnimation.setFillAfter(true);

        final TranslateAnimation bottomAnimation = new TranslateAnimation(0, 0, 0, _getPixels(80));
        bottomAnimation.setDuration(120);
        bottomAnimation.setFillAfter(true);

        // The visibility change and all four animations happen together when the timer fires; the
        // callback reveals the viewLines field, not the view parameter.
        new ScheduledTimer().schedule(startOffset, new ScheduledTimer.TimerExecution() {
            @Override
            public void execute() {
                viewLines.setVisibility(View.VISIBLE);
                imgLeft.startAnimation(leftAnimation);
                imgRight.startAnimation(rightAnimation);
                imgTop.startAnimation(topAnimation);
                imgBottom.startAnimation(bottomAnimation);
            }
        }).start();
    }

    private void _executeFaceAnimation(ViewGroup view, int startOffset) {
        final ImageView imgMouth = (ImageView)view.findViewById(R.id.imgMouth);
        final ImageView imgEyes = (ImageView)view.findViewById(R.id.imgEyes);

        // Both scales go into one set, so their effects multiply. With startOffset 100, the
        // mouth's height halves between 100 and 300 ms, then doubles between 300 and 500 ms,
        // ending at 0.5 × 2 = 1, its full height.
        AnimationSet mouthAnimationSet = new AnimationSet(getContext(), null);
        ScaleAnimation scale = new ScaleAnimation(1, 1, 1, 0.5f);
        scale.setDuration(200);
        scale.setStartOffset(startOffset);
        scale.setFillAfter(true);
        mouthAnimationSet.addAnimation(scale);

        scale = new ScaleAnimation(1, 1, 1, 2f);
        scale.setDuration(200);
        scale.setStartOffset(startOffset + 200);
        scale.setFillAfter(true);
        mouthAnimationSet.addAnimation(scale);

        AnimationSet faceAnimationSet = new AnimationSet(getContext(), null);
        // The face moves down 10 dp and then back up 10 dp on the same timing, so it ends where it
        // started.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, _getPixels(10));
        translateAnimation.setDuration(200);
        translateAnimation.setStartOffset(startOffset);
        translateAnimation.setFillAfter(true);
        faceAnimationSet.addAnimation(translateAnimation);

        translateAnimation = new TranslateAnimation(0, 0, 0, _getPixels(10) * -1);
        translateAnimation.setDuration(200);
        translateAnimation.setStartOffset(startOffset + 200);
        translateAnimation.setFillAfter(true);
        faceAnimationSet.addAnimation(translateAnimation);

        // The eyes switch to eyes_2 when the timer fires at startOffset and back to eyes_1 when
        // the mouth set ends, so the other eyes show while the mouth moves.
        mouthAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                imgEyes.setImageResource(R.drawable.flow_onboarding_jc_eyes_1);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        new ScheduledTimer().schedule(startOffset, new ScheduledTimer.TimerExecution() {
            @Override
            public void execute() {
                imgEyes.setImageResource(R.drawable.flow_onboarding_jc_eyes_2);
            }
        }).start();

        // Both sets start at once; the start offsets inside them provide the delays.
        imgMouth.startAnimation(mouthAnimationSet);
        view.startAnimation(faceAnimationSet);
    }

    /**
     * Converts dp to pixels using the display density and truncates to an int; for example, 80 dp
     * at density 2.0 gives 160 px.
     */
    private int _getPixels(int dp) {
        Resources r = getContext().getResources();
        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                r.getDisplayMetrics());
        return px;
    }
}
