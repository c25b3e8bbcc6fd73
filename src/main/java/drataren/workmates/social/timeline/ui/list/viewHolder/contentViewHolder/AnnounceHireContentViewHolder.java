/*
 * Shows a new-hire announcement: a frame with the hire's name, location, job title, photo and
 * profile button, followed by at most one nested content holder for the post's media, GIF, article
 * or attachments. init inflates and wires the frame once. Each onBindData stores the model,
 * resizes and fills the frame, then replaces the nested content. The click handlers read the
 * stored model at tap time, so they always follow the latest bind.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.HireSocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

public class AnnounceHireContentViewHolder extends ContentViewHolderBase<HireSocialItem> {

    //region Private variables
    private ViewGroup _parent;
    private TextView _txtEmployee;
    private TextView _txtHireInfo;
    private Button _btnSeeProfile;
    private View _separatorView;
    private ImageView _imgBackground;
    private ImageView _imgEmployeeHire;
    private GifContentViewHolder _gifHolder;
    private ImageContentViewHolder _imageHolder;
    private AttachmentContentViewHolder _attachHolder;
    private ArticleContentViewHolder _articleHolder;

    /**
     * Set on each bind; until the first bind it is null, and the click listeners check for that.
     */
    private SocialItemUIModel<HireSocialItem> model;
    //endregion

    public AnnounceHireContentViewHolder(ViewGroup parent) {
        super(parent);
    }

    public void init(ViewGroup parent) {
        super.init(parent);

        // Inflated without attaching and then added by hand, so view is the frame itself and
        // parent keeps it as a child.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_new_hire, parent, false);
        parent.addView(view);
        _parent = parent;

        _txtEmployee = view.findViewById(R.id.txtEmployee);
        _txtHireInfo = view.findViewById(R.id.txtHireInfo);
        _separatorView = view.findViewById(R.id.separatorView);
        _btnSeeProfile = view.findViewById(R.id.btnSeeProfile);
        _imgBackground = view.findViewById(R.id.imgBackground);
        _imgEmployeeHire = view.findViewById(R.id.imgEmployeeHire);

        _btnSeeProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an active hire opens the detail screen; a missing model, item or hire, or
                // an inactive one, makes the tap do nothing.
                People people = model!= null && model.socialItem !=null? model.socialItem.newHireEmp : null;
                if(people != null && people.isActive)
                    PeopleDetailActivity.startActivity(context, people.employeeId);
            }
        });

        _imgEmployeeHire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                People people = model!= null && model.socialItem !=null? model.socialItem.newHireEmp : null;
                if(people != null && people.isActive)
                    PeopleDetailActivity.startActivity(context, people.employeeId, _imgEmployeeHire);
            }
        });
    }

    public void onBindData(SocialItemUIModel<HireSocialItem> model) {
        this.model = model;
        setNewHireFrame(model.socialItem);

        HireSocialItem socialItem = model.socialItem;

        if(_parent != null) {
            // Index 1 is where the previous bind's nested content sits after the frame, so
            // removing it first stops content from piling up when the holder is reused.
            if (_parent.getChildCount() > 1)
                _parent.removeViewAt(1);

            // All four references are cleared first, so after the chain below only the chosen
            // holder, if any, is set.
            _gifHolder = null;
            _imageHolder = null;
            _attachHolder = null;
            _articleHolder = null;

            // Only the first matching branch builds a holder: media wins over a GIF article, which
            // wins over any other article, which wins over attachments. A post with none of these
            // gets no nested content. Each holder gets the external-source and home-page flags
            // before init and binding.
            if (!CollectionHelper.isEmpty(socialItem.media)) {
                _imageHolder = new ImageContentViewHolder(_parent);
                _imageHolder.setFromExternalSource(isExternalSource);
                _imageHolder.setFromHomePage(isFromHomePage);
                _imageHolder.init(_parent);
                _imageHolder.onBindData(model);
            }
            else if (SocialItemHelper.isArticleGif(socialItem.articleDetails)) {
                _gifHolder = new GifContentViewHolder(_parent);
                _gifHolder.setFromExternalSource(isExternalSource);
                _gifHolder.setFromHomePage(isFromHomePage);
                _gifHolder.init(_parent);
                _gifHolder.onBindData(model);
            }
            else if(socialItem.articleDetails != null) {
                _articleHolder = new ArticleContentViewHolder(_parent);
                _articleHolder.setFromExternalSource(isExternalSource);
                _articleHolder.setFromHomePage(isFromHomePage);
                _articleHolder.init(_parent);
                _articleHolder.onBindData(model);
            }
            else if(!CollectionHelper.isEmpty(socialItem.attachments)) {
                _attachHolder = new AttachmentContentViewHolder(_parent);
                _attachHolder.setFromExternalSource(isExternalSource);
                _attachHolder.setFromHomePage(isFromHomePage);
                _attachHolder.init(_parent);
                _attachHolder.onBindData(model);
            }
        }

    }

    private void setNewHireFrame(HireSocialItem newHirePost) {
        People people = newHirePost.newHireEmp;
        // Only an active hire gets the tall frame, since only then are the separator and profile
        // button shown.
        boolean isContain = people != null && people.isActive;

        String location = people != null ? people.locationName : null;
        String jobTitle = people != null ? people.positionName : null;

        boolean hasNoLocation = StringHelper.isEmpty(location);
        boolean hasNoJobTitle = StringHelper.isEmpty(jobTitle);
        int heightWithProfileDp = 350;
        int heightNoProfileDp = 230;
        int heightNoProfile2LinesDp = 260;

        // An active hire gets 350 dp. Otherwise, 230 dp is used when there is no location and no
        // job title, and 260 dp when either one is present.
        int height = isContain ? heightWithProfileDp : (hasNoLocation && hasNoJobTitle ? heightNoProfileDp : heightNoProfile2LinesDp);

        _txtEmployee.setText(PeopleHelper.getFullName(context, people));

        // With both values present the line reads, for example, "Lisbon • Designer". With neither,
        // the text is left unchanged and the view is hidden below.
        if (!hasNoLocation && !hasNoJobTitle) {
            _txtHireInfo.setText(String.format("%s \u2022 %s", location, jobTitle));
        }
        else if (!hasNoLocation) {
            _txtHireInfo.setText(location);
        }
        else if (!hasNoJobTitle) {
            _txtHireInfo.setText(jobTitle);
        }

        // The chosen dp height is turned into pixels before it is written into the background's
        // layout params.
        _imgBackground.getLayoutParams().height = UIHelper.convertDpToPx(_parent, height);
        UIHelper.setVisibility(_txtHireInfo, !hasNoLocation || !hasNoJobTitle);
        UIHelper.setVisibility(_separatorView, people != null && people.isActive);
        UIHelper.setVisibility(_btnSeeProfile, people != null && people.isActive);
        UIHelper.setPeopleImageView(_imgEmployeeHire, PeopleHelper.getPeopleImageResourceUrl(people));
    }

}
