/*
 * Clips the image to a rectangle with rounded top and bottom corners, rebuilding the path at the
 * current size on every draw.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CornerImageView extends ImageView {
	private float _topRadius;
	private float _bottomRadius;

	public CornerImageView(Context context) {
		super(context);
	}

	public CornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path path = getPath();

		if(path != null)
			canvas.clipPath(path);

		super.onDraw(canvas);
	}

	private Path getPath() {
		// With no positive radius, nothing is clipped.
		if(_topRadius <= 0 && _bottomRadius <= 0) return null;

		Path path = new Path();
		// Eight values give an x and a y radius for each corner, in the order top-left, top-right,
		// bottom-right, bottom-left; zeros leave a corner square.
		float[] radii = new float[8];

		if(_topRadius > 0) {
			radii[0] = _topRadius;
			radii[1] = _topRadius;
			radii[2] = _topRadius;
			radii[3] = _topRadius;
		}

		if(_bottomRadius > 0) {
			radii[4] = _bottomRadius;
			radii[5] = _bottomRadius;
			radii[6] = _bottomRadius;
			radii[7] = _bottomRadius;
		}
		RectF l = new RectF(0, 0, getWidth(), getHeight());
		path.addRoundRect(l, radii, Path.Direction.CW);

		return path;
	}

	/**
	 * Only the top radius can be set from outside the class.
	 */
	public void setTopRadius(int radius) {
		_topRadius = radius;
	}
}
