/*
 * Draws one pending join request and wires its approve and deny buttons. onInitialize looks up the
 * views and sets the listeners once per holder. onBindData fills the views for each model it is
 * given: the requester's photo, a localized sentence with their full name, and the time since the
 * request was made. The listeners read the holder's model when clicked, so a recycled holder
 * always acts on the request currently bound to it.
 */
package drataren.workmates.group.ui;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.MemberRequestUIModel;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class MemberRequestViewHolder extends RecyclerViewHolder<MemberRequestUIModel>
{
    private RoundImageView _imgUser;
    private TextView _txtRequest, _txtDeny, _txtApprove,  _txtTime;
    private final String _groupId;
    private final int _inactiveTextColor;

    public MemberRequestViewHolder(View itemView, String groupId){
        super(itemView);
        _groupId = groupId;
        // The colour is read once per holder from the item view's resources, not on every bind.
        _inactiveTextColor = itemView.getResources().getColor(R.color.lightText);
    }

    @Override
    protected void onInitialize(){
        _imgUser = (RoundImageView) findViewById(R.id.imgUser);
        _txtTime = (TextView) findViewById(R.id.txtTime);
        _txtDeny = (TextView) findViewById(R.id.txtDeny);
        _txtApprove = (TextView) findViewById(R.id.txtApprove);
        _txtRequest = (TextView) findViewById(R.id.txtRequest);

        _txtDeny.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Deny and approve differ only in the boolean passed, false here and true in the
                // approve listener. Both pass the group id given by the adapter and the bound
                // pending item.
                GroupHelper.executePendingMemberAction(view.getContext(), false, _groupId, MemberRequestViewHolder.this.model.item);
            }
        });

        _txtApprove.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                GroupHelper.executePendingMemberAction(view.getContext(), true, _groupId, MemberRequestViewHolder.this.model.item);
            }
        });
    }

    @Override
    public void onBindData(MemberRequestUIModel model){
        // The full name is put into the localized template first. format then writes the result
        // into the builder, and that builder becomes the text shown.
        String requestText = LocalizeHelper.INSTANCE.strFormat(ShareHelper.INSTANCE.getString(itemView,R.string.name_requested_to_join_this_channel), model.people.fullName);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        LocalizeHelper.INSTANCE.format(requestText, spannableStringBuilder, null);
        _txtRequest.setText(spannableStringBuilder);
        // Uses the request's createdOn in milliseconds, so that value must be non-null on every
        // bound item. It is the same date the adapter sorts by.
        _txtTime.setText(DateTimeHelper.getElapsedTime(itemView.getResources(), model.item.createdOn.getTime()));
        UIHelper.setPeopleImageView(_imgUser, PeopleHelper.getPeopleImageResourceUrl(model.people));
    }

    private void _buildEmployeeText(SpannableStringBuilder spannableStringBuilder, boolean active ){
        if(!active){
            spannableStringBuilder.setSpan(new ForegroundColorSpan(_inactiveTextColor), 0, spannableStringBuilder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else{
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableStringBuilder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
