/*
 * Combines a password field with four requirement indicators: a capital letter, a special
 * character, a digit and a minimum length. After each edit the checks run again and each
 * indicator's icon and label are recolored, white when the rule is met and light blue when it is
 * not. Whether all four rules pass is stored and read through isValidate, and getPasswordText
 * returns the current text.
 */
package drataren.workmates.people.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.StringHelper;

public class SetPasswordView extends LinearLayout {
    private TransformImage _imgOneCapital;
    private TransformImage _imgOneSpecialChar;
    private TransformImage _imgOneNumber;
    private TransformImage _imgNumberChars;
    private TextView _txtOneCapital;
    private TextView _txtOneSpecialChar;
    private TextView _txtOneNumber;
    private TextView _txtNumberChars;
    private TextView _txtPassword;

    /**
     * This stays false until the first edit, because the checks run only from afterTextChanged.
     */
    private boolean _isValidate;

    /**
     * Only the attribute constructor exists, so this view is built by inflation from XML.
     */
    public SetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context);
    }

    public String getPasswordText(){
        return _txtPassword.getText().toString();
    }

    public boolean isValidate() {
        return _isValidate;
    }

    private void _init(Context context){
        View rootView = LayoutInflater.from(context).inflate(R.layout.set_password_view, this);

        _txtPassword = (TextView) rootView.findViewById(R.id.txtPassword);
        _txtPassword.addTextChangedListener(_passwordTextChanged);

        // These calls search this view. Because inflate with a root returns that root, they search
        // the same tree as rootView.
        _imgOneCapital = (TransformImage) findViewById(R.id.imgOneCapital);
        _imgOneSpecialChar = (TransformImage) findViewById(R.id.imgOneSpecialChar);
        _imgOneNumber = (TransformImage) findViewById(R.id.imgOneNumber);
        _imgNumberChars = (TransformImage) findViewById(R.id.imgNumberChars);

        _txtOneCapital = (TextView) rootView.findViewById(R.id.txtOneCapital);
        _txtOneSpecialChar = (TextView) rootView.findViewById(R.id.txtOneSpecialChar);
        _txtOneNumber = (TextView) rootView.findViewById(R.id.txtOneNumber);
        _txtNumberChars = (TextView) rootView.findViewById(R.id.txtNumberChars);        
    }

    private void _bindPasswordView(String password){
        boolean isValidLength = false;
        boolean isValidCapital = false;
        boolean isValidNumber = false;
        boolean isValidSpecialChar = false;

        // For a null or empty password every flag stays false, so all indicators turn blue and the
        // password is invalid.
        if(!StringHelper.isEmpty(password)) {
            // More than 7 means at least 8: "Abcdefg1" passes, while the 7-character "Abcdef1"
            // fails.
            isValidLength = password.length() > 7;

            // Which characters count as special is decided by StringHelper.
            isValidSpecialChar = StringHelper.containSpecialCharacter(password);

            char[] chrs = password.toCharArray();
            for (char letter : chrs) {
                // The string is scanned one char at a time. Example: "abc1" sets the digit flag
                // but leaves the capital flag false.
                if(!isValidCapital && Character.isUpperCase(letter)) isValidCapital = true;
                if(!isValidNumber && Character.isDigit(letter)) isValidNumber = true;
            }
        }

        int blueColor = getResources().getColor(R.color.lightBlue);
        int whiteColor = getResources().getColor(R.color.white);

        _imgOneCapital.setTransformColor(isValidCapital ? whiteColor : blueColor);
        _imgOneSpecialChar.setTransformColor(isValidSpecialChar ? whiteColor : blueColor);
        _imgOneNumber.setTransformColor(isValidNumber ? whiteColor : blueColor);
        _imgNumberChars.setTransformColor(isValidLength ? whiteColor : blueColor);

        _txtOneCapital.setTextColor(isValidCapital ? whiteColor : blueColor);
        _txtOneSpecialChar.setTextColor(isValidSpecialChar ? whiteColor : blueColor);
        _txtOneNumber.setTextColor(isValidNumber ? whiteColor : blueColor);
        _txtNumberChars.setTextColor(isValidLength ? whiteColor : blueColor);

        // Example: "Password1!" meets all four rules, assuming StringHelper counts '!' as special.
        _isValidate = isValidCapital && isValidSpecialChar && isValidNumber && isValidLength;
    }

    private TextWatcher _passwordTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String password = s.toString();
            _bindPasswordView(password);
        }
    };
}
