/*
 * A bottom navigation bar of BottomBarItemViews with one item selected at a time. The constructor
 * inflates a layout with or without the home item, depending on settings, and wraps each item in a
 * holder that attaches the shared click listener. Clicking an unselected item recolors the bar and
 * reports the item's view id through _onItemAction. Clicking the already selected item reports it
 * through _onFocusItemAction. Other methods find items by view id to hide them or to set
 * notifications.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.store.SettingStore;

import rx.functions.Action1;

public class BottomBarView extends LinearLayout
{
    private final List<BottomBarViewHolder> _holders = new ArrayList<>();

    /**
     * Starts at 0, which no resource id equals, so until a click or setSelectedItemId no item
     * counts as selected.
     */
    private int            _selectedId;
    private final int      _selectedColor;
    private final int      _normalColor;

    private Action1<Integer> _onItemAction;
    private Action1<Integer> _onFocusItemAction;

    private View.OnClickListener _onItemClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A click on the current item goes to the focus callback; a click on any other item
            // changes the selection.
            if(v == null) return;

            if(_selectedId != v.getId())
            {
                BottomBarItemView itemView = null;
                // A view that is not a BottomBarItemView becomes null, which _selectedView
                // ignores.
                if(v instanceof BottomBarItemView)
                {
                    itemView = (BottomBarItemView) v;
                }

                _selectedView(itemView);
            }
            else
            {
                if(_onFocusItemAction != null)
                {
                    _onFocusItemAction.call(_selectedId);
                }
            }
        }
    };

    public BottomBarView(Context context)
    {
        this(context, null);
    }

    public BottomBarView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The home holder is added only in the full layout; otherwise lookups by the home id
        // return null and the related calls do nothing.
        if(SettingHelper.showHomePage(SettingStore.instance.getSettingsModel()))
        {
            LayoutInflater.from(context).inflate(R.layout.view_bottom_bar_full, this);

            _holders.add(new BottomBarViewHolder((BottomBarItemView) findViewById(R.id.homeView), _onItemClick));
        }
        else
        {
            LayoutInflater.from(context).inflate(R.layout.view_bottom_bar_without_home, this);
        }

        _holders.add(new BottomBarViewHolder((BottomBarItemView) findViewById(R.id.taskView), _onItemClick));
        _holders.add(new BottomBarViewHolder((BottomBarItemView) findViewById(R.id.feedView), _onItemClick));
        _holders.add(new BottomBarViewHolder((BottomBarItemView) findViewById(R.id.moreView), _onItemClick));
        _holders.add(new BottomBarViewHolder((BottomBarItemView) findViewById(R.id.inboxView), _onItemClick));
        _holders.add(new BottomBarViewHolder((BottomBarItemView) findViewById(R.id.peopleView), _onItemClick));

        // Colors are resolved once here and used for every later recoloring.
        _normalColor = getResources().getColor(R.color.darkText);
        _selectedColor = getResources().getColor(R.color.colorPrimary);
    }

    /**
     * Linear search over the holders by view id; returns null when no holder matches, and every
     * caller checks for that.
     */
    private BottomBarItemView _getItemViewById(int id)
    {
        for(BottomBarViewHolder holder : _holders)
        {
            if(holder.getView().getId() == id) return holder.getView();
        }

        return null;
    }

    private void _selectedView(BottomBarItemView currentView)
    {
        // A null view leaves the selection, the colors and the callbacks unchanged.
        if(currentView != null)
        {
            _selectedId = currentView.getId();

            // Resetting every item to the normal color first leaves only the current item in the
            // selected color.
            for(BottomBarViewHolder holder : _holders)
            {
                BottomBarItemView view = holder.getView();
                if(view != null)
                {
                    view.changeColor(_normalColor);
                }
            }

            currentView.changeColor(_selectedColor);

            if(_onItemAction != null)
            {
                _onItemAction.call(_selectedId);
            }
        }
    }

    /**
     * Hiding keeps the holder, so the item can still be looked up and selected by id.
     */
    public void hideItemView(int itemId)
    {
        BottomBarItemView itemView = _getItemViewById(itemId);
        if(itemView != null)
        {
            itemView.setVisibility(GONE);
        }
    }

    public void selectItemAction(int itemId)
    {
        // Re-fires the item callback only when itemId is already selected; any other id does
        // nothing and never changes the selection.
        if(_selectedId == itemId)
        {
            if(_onItemAction != null) _onItemAction.call(_selectedId);
        }
    }

    public int getSelectedItemId()
    {
        return _selectedId;
    }

    public void showNotification(int itemId, boolean show)
    {
        BottomBarItemView itemView = _getItemViewById(itemId);
        if(itemView != null)
        {
            itemView.showNotification(show);
        }
    }

    public void showNotificationCount(int itemId, int count)
    {
        BottomBarItemView itemView = _getItemViewById(itemId);
        if(itemView != null)
        {
            itemView.setNotificationCount(count);
        }
    }

    public void setOnItemClick(Action1<Integer> onAction)
    {
        this._onItemAction = onAction;
    }

    public void setFocusItemClick(Action1<Integer> onAction)
    {
        this._onFocusItemAction = onAction;
    }

    /**
     * Unlike a click, this fires _onItemAction even when resId is already selected; an unknown id
     * does nothing.
     */
    public void setSelectedItemId(int resId)
    {
        BottomBarItemView currentView = _getItemViewById(resId);

        _selectedView(currentView);
    }

    private static class BottomBarViewHolder
    {
        private final BottomBarItemView _itemView;

        public BottomBarViewHolder(BottomBarItemView itemView, View.OnClickListener onItemClick)
        {
            // The item view must be non-null, since the listener is attached here.
            this._itemView = itemView;
            this._itemView.setOnClickListener(onItemClick);
        }

        public BottomBarItemView getView()
        {
            return _itemView;
        }
    }
}
