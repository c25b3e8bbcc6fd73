/*
 * Binds one pinned-message row. When the row's root view is a SwipeLayout, swipe changes are
 * reported to the adapter's callback, and a tap on the message either closes an open swipe or
 * passes the model to the message action. A tap on the pin view closes the row and calls
 * InboxHelper.pinMessage(model, false). onInitialize looks up the views and wires these listeners,
 * and onBindData only passes data to the PinMessageView.
 */
package drataren.workmates.inbox.ui;

import android.view.View;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.android.framework.function.IAction1;
import drataren.android.framework.function.IAction2;
import drataren.workmates.R;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.inbox.model.MessageUIModel;
import drataren.workmates.shared.ui.view.SwipeLayout;

public class PinMessageViewHolder extends RecyclerViewHolder<MessageUIModel> {
    public SwipeLayout _swipeLayout;
    public ViewGroup _pinView;
    public PinMessageView _pinMessageView;

    private final IAction1<MessageUIModel> _messageAction;
    private final IAction2<PinMessageViewHolder, Boolean> _onSwipeAction;

    public PinMessageViewHolder(View itemView, boolean showPin, IAction1<MessageUIModel> action, IAction2<PinMessageViewHolder, Boolean> onSwipeAction) {
        super(itemView);

        _messageAction = action;
        _onSwipeAction = onSwipeAction;

        if(_swipeLayout != null)
        {
            _swipeLayout.toggleSwipe(showPin);
        }
    }

    @Override
    protected void onInitialize() {
        // Swiping exists only when the root is a SwipeLayout; otherwise message taps are not wired
        // either, since setMessageAction is set up inside the check below.
        if (itemView instanceof SwipeLayout)
            _swipeLayout = (SwipeLayout) itemView;

        _pinView = (ViewGroup) itemView.findViewById(R.id.pinView);
        _pinMessageView = (PinMessageView) itemView.findViewById(R.id.pinMessageView);

        if (_swipeLayout != null) {
            _swipeLayout.setSwipeAction(hasShow -> {
                // The local copy is null-checked before the call.
                IAction2<PinMessageViewHolder, Boolean> _onSwipeAction = this._onSwipeAction;
                if (_onSwipeAction != null)
                    _onSwipeAction.call(this, hasShow);
            });

            _pinMessageView.setMessageAction(messageUIModel -> {
                // On an open row, the first tap closes the swipe instead of opening the message.
                if (_swipeLayout.hasShow())
                    _swipeLayout.toggleAction(false);
                else if(model != null)
                    _messageAction.call(model);
            });
        }

        _pinMessageView.updateUI(false);

        _pinView.setOnClickListener(view -> {
            if(model == null) return;

            // The swipe closes before pinMessage is called with false for this row's model.
            toggle(false);
            InboxHelper.pinMessage(model, false);
        });
    }

    @Override
    public void onBindData(MessageUIModel data) {
        _pinMessageView.bindData(data);
    }

    public void toggle(boolean hasShow) {
        // Does nothing on rows without a SwipeLayout.
        if (_swipeLayout != null)
            _swipeLayout.toggleAction(hasShow);
    }
}
