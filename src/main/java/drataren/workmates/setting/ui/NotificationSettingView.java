/*
 * Shows a title and a subtitle that lists the enabled notification channels (in-app, push, email).
 * XML attributes set both texts, and the subtitle falls back to listing all three channels.
 * updateSubText later rebuilds the subtitle from three flags and hides it when none are set.
 */
package drataren.workmates.setting.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.utilities.StringHelper;

public class NotificationSettingView extends FrameLayout {


    private final TextView _txtText;
    private final TextView _txtSubText;

    public NotificationSettingView(Context context) {
        this(context, null);
    }

    public NotificationSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.notification_setting_view, this);

        _txtSubText =  findViewById(R.id.txtSubText);
        _txtText = findViewById(R.id.txtText);

        // Without attributes, the title and subtitle keep whatever the inflated layout holds.
        if (attrs == null)
            return;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NotificationSettingView);

        String subText = typedArray.getString(R.styleable.NotificationSettingView_att_sub_text);
        String text = typedArray.getString(R.styleable.NotificationSettingView_att_text);

        // With no subtitle attribute, the default lists all three channels, matching updateSubText
        // with every flag true.
        if(subText != null){
            _txtSubText.setText(subText);
        }else{
            String strInBox = context.getString(R.string.In_App);
            String strPush = context.getString(R.string.Push);
            String strEmail = context.getString(R.string.email);
            _txtSubText.setText(String.format("%s, %s, %s",strInBox, strPush, strEmail));
        }

        _txtText.setText(text);

        // The TypedArray is recycled only after both strings have been read from it.
        typedArray.recycle();
    }

    /**
     * Channels are joined in a fixed order: in-app, push, email. For example, push and email
     * without in-app give "Push, email", using the localized strings.
     */
    public void updateSubText(boolean isPush, boolean isEmail, boolean isInBox){
        StringBuilder stringBuilder = new StringBuilder();

        if(isInBox) stringBuilder.append(getContext().getString(R.string.In_App));
        if(isPush) {
            if(isInBox) stringBuilder.append(", ");
            stringBuilder.append(getContext().getString(R.string.Push));
        }

        if(isEmail) {
            // A comma goes before email only when some earlier channel was appended, so the text
            // never starts with a separator.
            if(isInBox || isPush) stringBuilder.append(", ");
            stringBuilder.append(getContext().getString(R.string.email));
        }

        String strSubText = stringBuilder.toString();
        _txtSubText.setText(strSubText);
        // With all three flags false the string is empty, so the subtitle is hidden instead of
        // showing blank.
        ShareHelper.INSTANCE.visibleView(_txtSubText,!StringHelper.isEmpty(strSubText));
    }
}
