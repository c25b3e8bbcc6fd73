/*
 * A clickable text span that runs either a Delegate or an rx Action0 when tapped, and draws its
 * text without an underline, in an optional typeface and color.
 */
package drataren.workmates.shared.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import drataren.workmates.shared.infrastructure.dataStructure.Delegate;

import rx.functions.Action0;

public class CustomClickableSpan extends ClickableSpan {
    private Delegate _onClick_D;
    private Action0 _onClick_A;
    private Typeface _typeFace;
    private Integer _txtColor;


    public CustomClickableSpan(Delegate onClick_D, Typeface typeFace, Integer txtColor) {
        _onClick_D = onClick_D;
        _typeFace = typeFace;
        _txtColor = txtColor;
    }

    public CustomClickableSpan(Action0 onClick_A, Typeface typeFace, Integer txtColor) {
        _onClick_A = onClick_A;
        _typeFace = typeFace;
        _txtColor = txtColor;
    }

    @Override
    public void onClick(View widget) {
        // Each constructor sets only one of the two callbacks. The Delegate is checked first and
        // receives the clicked widget with null as its second argument.
        if (_onClick_D != null) {
            _onClick_D.execute(widget, null);
        } else if (_onClick_A != null) {
            _onClick_A.call();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // A null typeface leaves whatever typeface the base span state set.
        if(_typeFace != null) {
            ds.setTypeface(_typeFace);

        }
        ds.setUnderlineText(false);
        // With no color given, the span falls back to a fixed RGB color.
        ds.setColor(_txtColor != null ? _txtColor : Color.rgb(0x35, 0xAB, 0xC3));
    }
}
