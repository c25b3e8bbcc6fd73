/*
 * Binds one mention row, showing either a loading placeholder or a person's name, avatar and
 * online status. A model whose person has no employeeId counts as still loading. In that case
 * _model is cleared, so a tap on the row does nothing. Otherwise the model is stored, and a row
 * click passes it, together with its person, to the delegate that the adapter installs through
 * setOnMentionItemClick.
 */
package drataren.workmates.social.ui.widget.customEditText;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.UIHelper;

public class PeopleMentionListViewHolder extends RecyclerViewHolder<PeopleUIModel>
{
    private View _viewInfoWrapper;
    private View _loadingView;
    private RoundImageView _imgMain;
    private TextView _txtMain;
    private ImageView _imgStatusOnline;
    /**
     * Null while the row shows a loading placeholder; the click handler checks for this.
     */
    private PeopleUIModel _model;
    private Delegate<People> _onMentionItemClick;


    public PeopleMentionListViewHolder(View itemView, boolean isDisplaySeparator)
    {
        super(itemView);
        this._viewInfoWrapper = findViewById(R.id.viewInfoWrapper);
        // When the flag is set, the bottom-border background marks the separation between rows.
        if (isDisplaySeparator) {
            _viewInfoWrapper.setBackgroundResource(R.drawable.gray_border_bottom);
        }
    }

    @Override
    protected void onInitialize()
    {
        _txtMain = (TextView) findViewById(R.id.txtMain);
        _imgMain = (RoundImageView) findViewById(R.id.imgMain);
        _loadingView = findViewById(R.id.loadingView);
        _imgStatusOnline = (ImageView) findViewById(R.id.imgStatus);

        itemView.setOnClickListener(view -> {
            // A click is dropped whenever ShareHelper.validClick returns false.
            if (!ShareHelper.INSTANCE.validClick())
                return;

            if (_onMentionItemClick != null && _model != null)
                _onMentionItemClick.execute(_model, _model.people);
        });
    }

    @Override
    public void onBindData(PeopleUIModel model)
    {
        // A person without an employeeId marks a placeholder item rather than a real person.
        boolean isLoading = model.people.employeeId == null;
        showLoading(isLoading);

        if (isLoading) {
            _model = null;
            return;
        }

        this._model = model;
        _txtMain.setText(model.people.fullName);
        UIHelper.setPeopleImageView(_imgMain, PeopleHelper.getPeopleImageResourceUrl(model.people));
        _txtMain.setTextColor(ShareHelper.INSTANCE.getColor(itemView.getContext(), R.color.text_primary_color));
        _imgStatusOnline.setImageResource(this.model.isOnline ? R.drawable.status_online : R.drawable.status_offline);
    }

    /**
     * Switches each child view between its loading and loaded appearance, so binding a recycled
     * row never leaves the other state's views showing.
     */
    private void showLoading(boolean isLoading)
    {
        if (isLoading) {
            UIHelper.setLoadingText(_txtMain, 20);

            ShareHelper.INSTANCE.invisibleView(_imgMain, false);
            ShareHelper.INSTANCE.visibleView(_loadingView, true);
            ShareHelper.INSTANCE.invisibleView(_imgStatusOnline, false);
        }
        else {
            // Clears any background left on the avatar from the loading state before the image is
            // shown again.
            _imgMain.setBackground(null);
            UIHelper.removeLoadingText(_txtMain);
            ShareHelper.INSTANCE.invisibleView(_imgMain, true);
            ShareHelper.INSTANCE.visibleView(_loadingView, false);
            ShareHelper.INSTANCE.invisibleView(_imgStatusOnline, true);
        }

        // Only a LoadingLayout root can animate, so other root views skip this step.
        if (itemView instanceof LoadingLayout)
            ((LoadingLayout) itemView).toggleAnimation(isLoading);
    }

    public void setOnMentionItemClick(Delegate<People> onMentionItemClick)
    {
        this._onMentionItemClick = onMentionItemClick;
    }

}
