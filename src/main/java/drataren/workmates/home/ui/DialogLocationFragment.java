/*
 * Dialog whose location view pops in with a scale animation while the base class animates the
 * shared light and face views. onResume waits 200 ms and then starts both animations, and
 * getLinesView and getViewFace supply the base class with its views.
 */
package drataren.workmates.home.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import drataren.workmates.R;
import drataren.workmates.shared.ui.DialogFragmentBase;
import drataren.workmates.shared.utilities.ScheduledTimer;

public class DialogLocationFragment extends DialogFragmentBase {
    private FrameLayout _viewLocation;
    private FrameLayout _viewLight, _viewFace;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_fragment_view, container, false);
        _viewLight = view.findViewById(R.id.viewLight);
        _viewFace = view.findViewById(R.id.viewFace);

        _viewLocation = view.findViewById(R.id.viewLocation);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scheduled on every resume, so returning to the dialog replays the pop-in.
        new ScheduledTimer().schedule(200, () -> {
            _executeAnimation();
            executeGeneralAimation();
        }).start();
    }

    private void _executeAnimation() {
        // Made visible just before the scale starts, so it appears at scale 0.
        _viewLocation.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(getContext(), null);


        //grow past full size, then shrink back
        ScaleAnimation scale = new ScaleAnimation(0f, 1.2f, 0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(300);
        scale.setFillAfter(true);
        animationSet.addAnimation(scale);

        // Starts at 300 ms, when the first scale ends, and pivots on the centre. The set
        // concatenates both transforms and fillAfter keeps them, so the view settles at about 1.2
        // × 0.84 ≈ 1.008 of full size.
        scale = new ScaleAnimation(1f, 0.84f, 1f, 0.84f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(150);
        scale.setStartOffset(300);
        scale.setFillAfter(true);
        animationSet.addAnimation(scale);

        _viewLocation.startAnimation(animationSet);

    }

    /**
     * View the base class uses for its light animation.
     */
    @Override
    protected ViewGroup getLinesView() {
        return _viewLight;
    }

    @Override
    protected ViewGroup getViewFace() {
        return _viewFace;
    }
}
