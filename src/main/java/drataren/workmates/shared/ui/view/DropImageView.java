/*
 * Crop view that draws a bitmap through a matrix so it covers a drop rectangle of dropWidth by
 * dropHeight centred in the view, and reports the covered area in bitmap pixels. The remain fields
 * hold how far the scaled image reaches past each edge of that rectangle. Drags and pinches update
 * them together with the matrix. Call setDropSize before setDropImage, because the scale limits
 * depend on both sizes. Gestures work only after enableScaleGestureDetector.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import drataren.workmates.shared.utilities.Image.ImageHelper;

public class DropImageView extends ImageView {
	private PointF last = new PointF();
	private enum State {NONE, DRAG, ZOOM, FLING}

	private Matrix matrix;
	private State state = State.NONE;
	private float minScale = 1f;
	private float maxScale = 15f;
	private float currScale = 1f;
	/**
	 * Zoom restored from a saved crop, relative to minScale; the next _scaleImage resets it to 1.
	 */
	private float dropScale = 1f;
	private float remainTop;
	private float remainBottom;
	private float remainLeft;
	private float remainRight;
	private float ratioWidth;
	private int contentWidth;
	private int contentHeight;
	private int imgWidth;
	private int imgHeight;
	private int dropWidth;
	private int dropHeight;
	private boolean isDrop;
	private boolean isReady;
	private Bitmap cacheBitmap;

	public DropImageView(Context context) {
		this(context, null);
	}

	public DropImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		matrix = new Matrix();
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		contentWidth = MeasureSpec.getSize(widthMeasureSpec);
		contentHeight = MeasureSpec.getSize(heightMeasureSpec);

		if(ratioWidth != 0) {
			// The ratio fixes height from width: width 1000 with ratio 0.5 measures 500 tall.
			contentHeight = (int)(contentWidth * ratioWidth);
		}

		setMeasuredDimension(contentWidth, contentHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Applies a bitmap that arrived before layout, once the content size needed to centre it
		// is known.
		if(!isReady) {
			if (cacheBitmap != null) {
				setImageBitmap(cacheBitmap);
				cacheBitmap = null;
			}
		}

		isReady = true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);

		float scaleX = 1f;
		if(imgWidth != dropWidth)
			scaleX = dropWidth / (float)imgWidth;

		float scaleY = 1f;
		if(imgHeight != dropHeight)
			scaleY = dropHeight / (float)imgHeight;

		// The larger ratio makes the image cover the rectangle in both directions. 2000x1000 into
		// 500x500 gives 0.25 and 0.5, so minScale is 0.5.
		minScale = Math.max(scaleX, scaleY);
		// A saved crop zoom only ever raises the starting scale, never the minimum.
		currScale = Math.max(minScale, minScale * dropScale);
		// The ceiling is 15 unless a restored zoom already starts higher.
		maxScale = Math.max(currScale, 15);
		_scaleImage(currScale, currScale);
	}

	private float _moveX(float moveVal) {
		// A positive move shifts the image right and uses up the slack on the left. With
		// remainLeft 30, a move of 50 is cut to 30, remainLeft becomes 0 and remainRight grows by
		// 30. The caller translates by the cut value.
		if(moveVal > 0) {
			if(remainLeft - moveVal < 0) {
				moveVal = remainLeft;
				remainLeft = 0;
			} else remainLeft -= moveVal;
			remainRight += moveVal;
		} else if(moveVal < 0) {
			if(remainRight + moveVal < 0) {
				moveVal = -remainRight;
				remainRight = 0;
			} else remainRight += moveVal;
			remainLeft -= moveVal;
		}

		return moveVal;
	}

	private float _moveY(float moveVal) {
		if(moveVal > 0) {
			if(remainTop - moveVal < 0) {
				moveVal = remainTop;
				remainTop = 0;
			} else remainTop -= moveVal;
			remainBottom += moveVal;
		} else if(moveVal < 0) {
			if(remainBottom + moveVal < 0) {
				moveVal = -remainBottom;
				remainBottom = 0;
			} else remainBottom += moveVal;
			remainTop -= moveVal;
		}

		return moveVal;
	}

	private void _scaleImage(float scale, float newScale) {
		float clientWidth = imgWidth * scale;
		float clientHeight = imgHeight * scale;

		if(!isDrop) {
			// For a fresh image, the overflow is split evenly: a 1000 px scaled width over a 500
			// px rectangle leaves 250 on each side.
			remainLeft = remainRight = (clientWidth - dropWidth) * 0.5f;
			remainTop = remainBottom = (clientHeight - dropHeight) * 0.5f;
		} else {
			// newScale converts the kept offsets. On a restore they are in bitmap pixels and
			// newScale is the whole scale; during a pinch it is the new-to-old ratio. Any negative
			// right or bottom overflow is moved back onto left or top.
			remainTop *= newScale;
			remainLeft *= newScale;
			remainRight = clientWidth - remainLeft - dropWidth;
			remainBottom = clientHeight - remainTop - dropHeight;
			if(remainRight < 0) {
				remainLeft += remainRight;
				remainRight = 0;
			}
			if(remainBottom < 0) {
				remainTop += remainBottom;
				remainBottom = 0;
			}
		}

		// Puts the rectangle's left edge remainLeft pixels into the scaled image.
		float left = (contentWidth - dropWidth) * 0.5f - remainLeft;
		float top = (contentHeight - dropHeight) * 0.5f - remainTop;

		matrix.setScale(scale, scale);
		matrix.postTranslate(left, top);
		setImageMatrix(matrix);
		dropScale = 1f;
	}

	public void clearDrop() {
		isDrop = false;
		maxScale = 15f;
		dropScale = 1f;
		minScale = 1f;
		currScale = 1f;

		setImageBitmap(null);
	}

	public float[] getDropPoint() {
		// This undoes the scale. At currScale 0.5, remainLeft 100 and dropWidth 500 give left 200
		// and right 1200 in bitmap pixels; the result is left, top, right, bottom.
		float cx = 1 / currScale;
		float top = remainTop * cx;
		float left = remainLeft * cx;

		return new float[]{ left, top, dropWidth * cx + left, dropHeight * cx + top };
	}

	public void setRatioWidth(float ratio) {
		if(ratio > 0)
			this.ratioWidth = ratio;
	}

	public void enableScaleGestureDetector() {

		final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				state = State.ZOOM;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float origScale = currScale;
				isDrop = true;
				currScale *= detector.getScaleFactor();
				currScale = Math.max(minScale, Math.min(currScale, maxScale));
				if (origScale != currScale) _scaleImage(currScale, currScale / origScale);

				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				state = State.NONE;
			}
		});

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scaleDetector.onTouchEvent(event);

				if (state == State.NONE || state == State.DRAG) {
					PointF curr = new PointF(event.getX(), event.getY());
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							last.set(curr);
							state = State.DRAG;
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_POINTER_UP:
							state = State.NONE;
							break;
						case MotionEvent.ACTION_MOVE:
							if (state == State.DRAG) {
								// Clamped deltas stop the image edge at the rectangle.
								float deltaX = _moveX(curr.x - last.x);
								float deltaY = _moveY(curr.y - last.y);
								matrix.postTranslate(deltaX, deltaY);
								setImageMatrix(matrix);

								last.set(curr.x, curr.y);
							}
							break;
					}
				}
				return true;
			}
		});
	}

	public void setDropSize(int dropWidth, int dropHeight) {
		this.dropWidth = dropWidth;
		this.dropHeight = dropHeight;
	}

	public void setDropImage(ImageHelper.DecodeInfo bitmap, float[] dropRect, float raito) {
		isDrop = false;
		if(bitmap == null) return;

		if(dropRect != null) {
			if(dropRect.length == 4) {
				// dropRect holds left, top, right, bottom in bitmap pixels. When the ratio is
				// positive and the width disagrees with height / ratio, the width is replaced and
				// the area is centred horizontally by offset.
				float width = dropRect[2] - dropRect[0];
				float height = dropRect[3] - dropRect[1];
				float offset = 0;

				if(raito > 0 && ((int) (height / raito) != width)) {
					width = (int) (height / raito);
					offset = (dropRect[2] - dropRect[0] - width) * 0.5f;
				}

				if(width > 0 && height > 0) {
					float scaleX = bitmap.width / width;
					float scaleY = bitmap.height / height;

					// On a 2000x1000 bitmap with a 500x500 rectangle (minScale 0.5), a saved 500
					// px square gives 4 and 2. So dropScale is 2 and currScale 1, and the saved
					// area fills the rectangle exactly.
					dropScale = Math.min(scaleX, scaleY);
					remainLeft = dropRect[0] + offset;
					remainTop = dropRect[1];
					isDrop = true;
				}
			}
		}

		imgWidth = bitmap.width;
		imgHeight = bitmap.height;

		if(!isReady) cacheBitmap = bitmap.bitmap;
		else setImageBitmap(bitmap.bitmap);
	}
}
