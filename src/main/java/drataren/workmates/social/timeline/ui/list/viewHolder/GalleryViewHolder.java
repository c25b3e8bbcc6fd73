/*
 * Text-post row adapted for a gallery layout with no content holder. Each bind forces the model
 * online and runs the base bind. It then hides the post button, the announcement background and
 * the avatar wrapper again, and shifts the status, overlap, time and header views with fixed left
 * margins. The headline joins the type-specific child text with feeling, tag and check-in parts,
 * in that order.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;

import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.LeaveSocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;

class GalleryViewHolder extends TextViewHolder<TextSocialItem> {

    public GalleryViewHolder(ViewGroup parent) {
        // Passes null as the content holder, so this row has no separate body view.
        super(parent, null);
        _hideViews();
    }

    @Override
    public void onBindData(SocialItemUIModel<TextSocialItem> data) {
        // Set on the passed model before the base bind, so the base sees it as online; the change
        // stays on the model object.
        data.isOnline = true;
        super.onBindData(data);
        // Hidden again after the base bind so any visibility that bind sets on these views is
        // overridden; the constructor call covers the row before its first bind.
        _hideViews();

        _setMargin(viewStatusWrapper.getLayoutParams(), 0);
        _setMargin(mainOverlapContainer.getLayoutParams(), 0);
        // The time and header views get negative left margins of 48dp and 32dp converted to
        // pixels, which pulls them left, while the status wrapper and overlap container are reset
        // to zero.
        _setMargin(timeView.getLayoutParams(), UIHelper.convertDpToPx(viewHeader, -48));
        _setMargin(viewHeader.getLayoutParams(), UIHelper.convertDpToPx(viewHeader, -32));

    }

    private void _hideViews() {
        // Hide "post button"
        btnPostAction.setVisibility(View.GONE);
        // Hide announcement background
        viewAnnouncement.setVisibility(View.GONE);
        // Hide "Publish to ..."
        layoutAvatarWrapper.setVisibility(View.GONE);
    }

    @Override
    protected CharSequence onCreateMainText(TextSocialItem socialItem) {
        CharSequence checkInText = SocialItemUIHelper.buildCheckInText(socialItem.checkin);
        CharSequence feelingText = SocialItemUIHelper.buildFeelingText(itemView.getContext(), socialItem.feelingType, (int) drataren.android.utils.ui.UIHelper.dp2Px(16));
        CharSequence taggedText = SocialItemUIHelper.buildTagPeopleText(
                socialItem.taggedEmployees, onEmployeeClicked, _onTxtOtherTaggingClick, itemView.getContext(), itemView.getContext().getResources().getColor(R.color.text_primary_color));

        // Order of the result: child text, feeling text with its icon sized 16dp, tagged people,
        // then check-in.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(createChildText(socialItem));
        spanBuilder.append(feelingText);
        spanBuilder.append(taggedText);
        spanBuilder.append(checkInText);
        return spanBuilder;
    }

    @Override
    protected CharSequence createChildText(TextSocialItem socialItem) {
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        // Leave and kudos items get their own builders; any other text item falls back to the
        // single-person text.
        if (socialItem instanceof LeaveSocialItem) {
            spannableBuilder.append(SocialItemUIHelper.buildLeaveText((LeaveSocialItem) socialItem, onEmployeeClicked, itemView.getContext()));
        } else if (socialItem instanceof KudosSocialItem) {
            Context context = txtMain.getContext();
            KudosSocialItem kudos = (KudosSocialItem) socialItem;
            spannableBuilder.append(
                    SocialItemUIHelper.buildKudosText(context, kudos, onEmployeeClicked, createOtherKudosClick(kudos), txtMain.getContext().getResources().getColor(R.color.text_primary_color)));
        } else {
            spannableBuilder.append(SocialItemUIHelper.buildSingPeopleText(socialItem, onEmployeeClicked, itemView.getContext()));
        }

        // A trailing comma is added only when the item has an attachment.
        spannableBuilder.append(hasAttachment(socialItem) ? "," : "");
        return spannableBuilder;
    }

    private Delegate createOtherKudosClick(KudosSocialItem socialItem) {
        return new Delegate() {
            @Override
            public void execute(Object o, Object o2) {
            }
        };
    }

    /**
     * Only margin-capable params are changed, and other params are left as they are. The right
     * margin is always reset to zero, whatever value is given.
     */
    private void _setMargin(ViewGroup.LayoutParams params, int value) {
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            marginParams.leftMargin = value;
            marginParams.rightMargin = 0;
        }
    }

}
