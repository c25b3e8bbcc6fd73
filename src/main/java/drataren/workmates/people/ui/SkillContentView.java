/*
 * Emits true once, on the first layout pass that gives this layout a nonzero width, so observers
 * can wait until it has been sized. The BehaviorSubject replays that value to anyone who
 * subscribes later.
 */
package drataren.workmates.people.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class SkillContentView extends LinearLayout {
    private BehaviorSubject<Boolean> _widthSource = BehaviorSubject.create();
    public final Observable<Boolean> obsWidth = _widthSource.asObservable();

    public SkillContentView(Context context) {
        super(context);
    }

    public SkillContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkillContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int w = r - l;
        // getValue is null only before the first emission. Later layouts emit nothing, and a zero
        // width emits nothing.
        if(w > 0 && _widthSource.getValue() == null) _widthSource.onNext(true);
    }
}
