/*
 * Timeline row for kudos posts built on the text row: it inflates a kudos post layout into the
 * header and keeps a reference to its kudos view. It centers the content text, and on bind it
 * passes the item's badge and recipients to that view.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;
import drataren.workmates.social.ui.KudosPostItemView;

public class KudosViewHolder extends TextViewHolder<KudosSocialItem> {

    /**
     * Assigned when the header child view is created, and used by onBindData without a null check,
     * so the header must exist before any bind.
     */
    protected KudosPostItemView kudosView;

    protected Delegate onOtherKudosClick = new Delegate() {
        @Override
        public void execute(Object sender, Object data) {
        }
    };

    public KudosViewHolder(ViewGroup parent, ContentViewHolderBase<KudosSocialItem> contentViewHolder) {
        super(parent, contentViewHolder);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        txtSub.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }

    @Override
    protected String getSubText() {
        // The comma goes between the child text and any feeling, check-in or tag suffix that
        // TextViewHolder.onCreateMainText appends.
        return ",";
    }

    @Override
    protected CharSequence createChildText(KudosSocialItem item) {
        return null;
    }

    @Override
    protected void onCreateHeaderChildView(ViewGroup parent) {
        LayoutInflater.from(parent.getContext()).inflate(R.layout.kudos_post_view, parent, true);
        kudosView = (KudosPostItemView) findViewById(R.id.kudosItemView);
    }

    @Override
    public void onBindData(SocialItemUIModel<KudosSocialItem> model) {
        super.onBindData(model);

        KudosSocialItem item = model.socialItem;
        // With a null item the kudos view is not rebound here, so it keeps its previous badge and
        // people.
        if (item != null) {
            kudosView.bindBadge(item.badge);
            kudosView.bindGivenPeople(item.givenToEmployees, item.givenToEmployeeIds);
        }
    }
}
