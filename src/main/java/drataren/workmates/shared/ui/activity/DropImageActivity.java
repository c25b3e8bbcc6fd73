/*
 * Lets the user position an image inside a crop frame of a given aspect ratio and returns the
 * chosen position to the caller. startActivityResult packs the ratio and a starting drop point
 * into the intent, and onCreateContentView sizes the frame from them. The image itself comes from
 * DropImageHelper rather than from the intent. Close finishes without setting a result, so the
 * caller sees RESULT_CANCELED.
 */
package drataren.workmates.shared.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.workmates.R;
import drataren.workmates.shared.business.DropImageHelper;
import drataren.workmates.shared.ui.view.DropImageView;
import drataren.workmates.shared.ui.view.RatioView;
import drataren.workmates.shared.utilities.UIHelper;

public class DropImageActivity extends ActivityBase
{
	public static final String RATIO_WIDTH = "$ratioWidth";
	public static final String DROP_POINT = "$dropPoint";
	public static final int HEADER_REQUEST_CODE = 998;
	public static final int LIST_REQUEST_CODE = 999;
	private RatioView _dropView;
	private DropImageView _dropImageView;
	private View _imgClose;
	private View _imgSave;
	private View.OnClickListener onCloseClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};
	/**
	 * Returns RESULT_OK plus the float array from the view; the caller reads it back with the same
	 * DROP_POINT key it sent.
	 */
	private View.OnClickListener onSaveClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.putExtra(DROP_POINT, _dropImageView.getDropPoint());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	@Override
	protected void onCreateContentView(Bundle savedInstanceState)
	{
		super.onCreateContentView(savedInstanceState);
		setContentView(R.layout.drop_image_activity);

		float[] dropPoint = getIntent().getFloatArrayExtra(DROP_POINT);
		// The ratio is height over width and defaults to 1, which gives a square frame.
		float ratioWidth = getIntent().getFloatExtra(RATIO_WIDTH, 1);

		int pWidth = UIHelper.getWindowWidthSize(this);
		// For a window 1080 px wide and a ratio of 0.75, this gives 810; the cast drops any
		// fraction.
		int pHeight = (int)(pWidth * ratioWidth);

		_imgSave = findViewById(R.id.imgSave);
		_imgClose = findViewById(R.id.imgClose);

		_dropView = findViewById(R.id.dropView);
		_dropView.setRatioWidth(ratioWidth);

		_dropImageView = findViewById(R.id.dropImageView);
		_dropImageView.setDropSize(pWidth, pHeight);
		_dropImageView.enableScaleGestureDetector();
		_dropImageView.setDropImage(DropImageHelper.getDecodeInfo(), dropPoint, 0);

		_imgClose.setOnClickListener(onCloseClickListener);
		_imgSave.setOnClickListener(onSaveClickListener);
	}

	public static void startActivityResult(Activity activity, float mWidth, float[] mDropPoint, int requestCode)
	{
		Intent intent = new Intent(activity, DropImageActivity.class);
		intent.putExtra(RATIO_WIDTH, mWidth);
		intent.putExtra(DROP_POINT, mDropPoint);
		activity.startActivityForResult(intent, requestCode);
	}
}
