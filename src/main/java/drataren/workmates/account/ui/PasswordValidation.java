/*
 * A layout that checks a password against four rules: at least eight characters, an uppercase
 * letter, a digit and a special character. Each rule has an icon and a label that are coloured by
 * whether it passes. updateValidation recomputes the flags and the overall result, then asks Anvil
 * to re-render. Each mounted renderable reads its flag through a Func0 and applies the active or
 * inactive colour taken from styled attributes. isValid reports whether all four rules held at the
 * last check.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.helpers.AnvilHelper;

import rx.functions.Func0;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

public class PasswordValidation extends RelativeLayout {
    private boolean _oneCapital;
    private boolean _oneSpecialCharacter;
    private boolean _oneNumber;
    private boolean _eightChars;
    /**
     * All four flags combined, recomputed on every updateValidation. It starts false, and the
     * constructor's empty-password check keeps it false.
     */
    private boolean _result = false;

    private int _activeColor;
    private int _nonColor;

    public PasswordValidation(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PasswordValidation);
        _activeColor = a.getColor(R.styleable.PasswordValidation_activeColor, Color.BLACK);
        // Both colours fall back to black when the attribute is missing, so an unstyled view shows
        // passing and failing rules alike.
        _nonColor = a.getColor(R.styleable.PasswordValidation_nonColor, Color.BLACK);
        a.recycle();

        View view = LayoutInflater.from(getContext()).inflate(R.layout.password_validation_view, this);
        _initAnvil(view);
        // Checking an empty string sets every flag to false and draws the starting inactive state.
        updateValidation("");
    }

    public void updateValidation(String password){
        // The flags are reset first so that a rule satisfied by an earlier password cannot stay
        // satisfied after the text changes.
        _oneNumber = false;
        _oneCapital = false;
        _eightChars = false;
        _oneSpecialCharacter = false;
        if (!StringHelper.isEmpty(password)){
            // length > 7 means eight or more: "abc1234" (7 characters) fails and "abc12345"
            // passes.
            _eightChars = password.length() > 7;
            _oneSpecialCharacter = StringHelper.containSpecialCharacter(password);

            char[] chars = password.toCharArray();
            // Checks every character for case and digits. For "aB3", 'B' sets the capital flag and
            // '3' sets the number flag.
            for(char c : chars){
                if (!_oneCapital && Character.isUpperCase(c))
                    _oneCapital = true;
                if (!_oneNumber && Character.isDigit(c))
                    _oneNumber = true;
            }
        }

        // For "secret12" the capital flag is false, so the result is false whatever the other
        // rules give.
        _result = _oneCapital && _oneSpecialCharacter && _oneNumber && _eightChars;
        // Re-runs the mounted renderables, so each indicator reads its flag again and updates its
        // colour.
        Anvil.render();
    }

    private void _initAnvil(View view){
        // Each rule gets two indicators, an image and a text label, bound to the same flag.
        mountImageIndicator(view.findViewById(R.id.imgOneCapital), new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return _oneCapital;
            }
        });
        mountTextIndicator(view.findViewById(R.id.txtOneCapital), new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return _oneCapital;
            }
        });
        mountImageIndicator(view.findViewById(R.id.imgOneSpecialChar), new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return _oneSpecialCharacter;
            }
        });
        mountTextIndicator(view.findViewById(R.id.txtOneSpecialChar), new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return _oneSpecialCharacter;
            }
        });
        mountImageIndicator(view.findViewById(R.id.imgOneNumber), new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return _oneNumber;
            }
        });
        mountTextIndicator(view.findViewById(R.id.txtOneNumber), new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return _oneNumber;
            }
        });
        mountImageIndicator(view.findViewById(R.id.imgNumberChars), new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return _eightChars;
            }
        });
        mountTextIndicator(view.findViewById(R.id.txtNumberChars), new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return _eightChars;
            }
        });
    }

    /**
     * boolRule is called on every render, so the colour follows the flag's value at that moment.
     * Anvil hands that value to the AttrFunc as newValue.
     */
    private void mountImageIndicator(final View view, final Func0<Boolean> boolRule) {
        AnvilHelper.mount(view, new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<Boolean>() {
                    @Override
                    public void apply(View view, Boolean newValue, Boolean oldValue) {
                        ImageHelper.setFilterColor((ImageView)view,newValue ? _activeColor : _nonColor);
                    }
                }, boolRule.call());
            }
        });
    }

    private void mountTextIndicator(final View view, final Func0<Boolean> boolRule) {
        // Works like mountImageIndicator but sets the label's text colour instead of tinting an
        // image.
        AnvilHelper.mount(view, new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<Boolean>() {
                    @Override
                    public void apply(View view, Boolean newValue, Boolean oldValue) {
                        ((TextView)view).setTextColor(newValue ? _activeColor : _nonColor);
                    }
                }, boolRule.call());
            }
        });
    }

    public boolean isValid(){
        return _result;
    }
}
