package drataren.workmates.shared.ui;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Maps input t to inner(1 - t), so an animation plays its curve backwards. With the linear
 * default, 0.25 gives 0.75.
 */
public class ReverseInterpolator implements Interpolator
  {
    private final Interpolator mInterpolator;

    /**
     * Creates a new ReverseInterpolator which reverses the given interpolator
     *
     * @param interpolator The interpolator to reverse
     */
    public ReverseInterpolator(final Interpolator interpolator)
      {
        mInterpolator = interpolator;
      }

    /**
     * Creates a new ReverseInterpolator which reverses a LinearInterpolator
     */
    public ReverseInterpolator()
      {
        this(new LinearInterpolator());
      }

    /**
     * Input 0 returns inner(1), and input 1 returns inner(0).
     */
    public float getInterpolation(final float input)
      {
        return mInterpolator.getInterpolation(reverseInput(input));
      }

    private float reverseInput(final float input)
      {
        return 1.0f - input;
      }
  }
