package drataren.workmates.group.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Calls onCheckResult with the typed name once typing has paused, so the name check is not sent
 * for every key.
 */
public abstract class GroupNameWatcher implements TextWatcher {
    private static final long CHECK_DELAY = 500;
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private String _name;
    private final Runnable _checkRunnable = () -> onCheckResult(_name);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        _name = s != null ? s.toString() : "";
        _handler.removeCallbacks(_checkRunnable);
        _handler.postDelayed(_checkRunnable, CHECK_DELAY);
    }

    public abstract void onCheckResult(String groupName);
}
