/*
 * A DialogForResult that reports true from the main button and false from the secondary button,
 * above an icon, a content text and an optional sub-content line. Two constructors use the default
 * confimmation_dialog layout and two take a caller's layout. Each pair has a short form that
 * labels the secondary button with R.string.cancel. A custom layout must contain every view id
 * looked up here. The fluent setters return this, so they can be chained after construction.
 */
package drataren.workmates.shared.ui.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.dialog.DialogForResult;
import drataren.workmates.R;
import drataren.workmates.shared.ui.RoundButton;
import drataren.workmates.shared.utilities.StringHelper;

public class ConfirmDialog extends DialogForResult<Boolean> {

    private final ImageView _imgIcon;
    private final ImageView _imgIconSmall;
    private TextView _txtContent;
    private TextView _txtSubContent;
    private RoundButton _btnMain;
    private TextView _subBtn;

    public ConfirmDialog(@NonNull Context context, @DrawableRes int resId, CharSequence content, String mainBtnText) {
        // The short form fills in the localized cancel string for the secondary label.
        this(context, resId, content, mainBtnText, context.getString(R.string.cancel));
    }

    public ConfirmDialog(@NonNull Context context, int layoutResID, @DrawableRes int resId, CharSequence content, String mainBtnText) {
        this(context, layoutResID, resId, content, mainBtnText, context.getString(R.string.cancel));
    }

    public ConfirmDialog(@NonNull Context context, @DrawableRes int resId, CharSequence content, String mainBtnText, String subBtnText) {
        super(context, R.layout.confimmation_dialog);

        _imgIcon = findViewById(R.id.imgIcon);
        // Both image views get the same drawable. smallIcon() later chooses which one is shown.
        _imgIcon.setImageDrawable(context.getResources().getDrawable(resId));
        _imgIconSmall = findViewById(R.id.imgIconSmall);
        _imgIconSmall.setImageDrawable(context.getResources().getDrawable(resId));

        _txtContent = findViewById(R.id.txtContent);
        _txtContent.setText(content);

        // The sub-content keeps the layout's own visibility and text until subMsg or hideSubMsg
        // changes it.
        _txtSubContent = findViewById(R.id.txtSubContent);

        _btnMain = findViewById(R.id.btnMain);
        _btnMain.setText(mainBtnText);
        _btnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The true result goes through DialogForResult's dismiss-with-result path. The
                // secondary button does the same with false.
                dismissForResult(true);
            }
        });

        _subBtn = findViewById(R.id.txtSub);
        _subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissForResult(false);
            }
        });
        // A null or empty label falls back to the literal "Cancel", not the localized string.
        _subBtn.setText(StringHelper.isEmpty(subBtnText) ? "Cancel" : subBtnText);
    }

    /**
     * Same steps as the constructor above, but with the caller's layout. findViewById returns null
     * for any id that layout lacks, and the call that follows would then throw.
     */
    public ConfirmDialog(@NonNull Context context, int layoutResID, @DrawableRes int resId, CharSequence content, String mainBtnText, String subBtnText) {
        super(context, layoutResID);

        _imgIcon = findViewById(R.id.imgIcon);
        _imgIcon.setImageDrawable(context.getResources().getDrawable(resId));
        _imgIconSmall = findViewById(R.id.imgIconSmall);
        _imgIconSmall.setImageDrawable(context.getResources().getDrawable(resId));

        _txtContent = findViewById(R.id.txtContent);
        _txtContent.setText(content);

        _txtSubContent = findViewById(R.id.txtSubContent);

        _btnMain = findViewById(R.id.btnMain);
        _btnMain.setText(mainBtnText);
        _btnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissForResult(true);
            }
        });

        _subBtn = findViewById(R.id.txtSub);
        _subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissForResult(false);
            }
        });
        _subBtn.setText(StringHelper.isEmpty(subBtnText) ? "Cancel" : subBtnText);
    }
    public ConfirmDialog msg(CharSequence msg) {
        _txtContent.setText(msg);
        return this;
    }

    public ConfirmDialog subMsg(CharSequence msg) {
        // A null or empty message changes nothing, so it does not hide sub-content that is already
        // shown. Use hideSubMsg for that.
        if(!StringHelper.isEmpty(msg)) {
            _txtSubContent.setText(msg);
            _txtSubContent.setVisibility(View.VISIBLE);
        }
        return this;
    }
    public ConfirmDialog hideSubMsg() {
        _txtSubContent.setVisibility(View.GONE);
        return this;
    }

    /**
     * Swaps in the small icon view for the large one. Both already hold the same drawable.
     */
    public ConfirmDialog smallIcon() {
        _imgIconSmall.setVisibility(View.VISIBLE);
        _imgIcon.setVisibility(View.GONE);
        return this;
    }

    public ConfirmDialog subBtnLabel(String text) {
        _subBtn.setText(text);
        return this;
    }

    public ConfirmDialog mainBtnLabel(String text) {
        _btnMain.setText(text);
        return this;
    }

    public ConfirmDialog hideSubBtn() {
        _subBtn.setVisibility(View.GONE);
        return this;
    }

    /**
     * Returns void, so it cannot be chained like the other setters.
     */
    public void boldContent() {
        _txtContent.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {return new SubscriptionInfo[0];}

    @Override
    protected boolean isFullScreen() {return true;}
}
