/*
 * Renders a user post tagged `#thanks` or `#congrats` as a styled frame. `onBindData` takes the
 * first legal hashtag in the post content and chooses the background, ribbon drawable and tag
 * colour from it. `setThanksCongratsFrame` then fills up to three avatars and a sentence of first
 * names from the post's mentioned employees. Posts that are null, have no hashtag, or have any
 * other hashtag return early and leave the views as they were. Exactly one person gets a ribbon
 * label; two or three get a joined name line; more than three get an "and N others" tail.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.UserPostItem;

public class ThanksCongratsContentViewHolder extends ContentViewHolderBase<UserPostItem> {

    private LinearLayout _thanksCongratsFrame;
    private TextView _txtMentionType;
    private ImageView _imgMentionOne;
    private ImageView _imgMentionTwo;
    private ImageView _imgMentionThree;
    private TextView _txtMentionedPersonName;
    private TextView _txtMentionedPersonNameWithRibbon;

    public ThanksCongratsContentViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void init(ViewGroup parent) {
        super.init(parent);

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.thanks_congrats_post_view, parent, true);

        _thanksCongratsFrame = findViewById(view, R.id.thanksCongratsFrame);
        _txtMentionType = findViewById(view, R.id.txtMentionType);
        _imgMentionOne = findViewById(view, R.id.imgMentionOne);
        _imgMentionTwo = findViewById(view, R.id.imgMentionTwo);
        _imgMentionThree = findViewById(view, R.id.imgMentionThree);
        _txtMentionedPersonName = findViewById(view, R.id.txtMentionedPersonName);
        _txtMentionedPersonNameWithRibbon = findViewById(view, R.id.txtMentionedPersonNameWithRibbon);
    }

    @Override
    public void onBindData(SocialItemUIModel<UserPostItem> socialItemUIModel) {
        final UserPostItem item = socialItemUIModel.socialItem;

        // A null item leaves the views untouched.
        if (item == null)
            return;

        String hashTag = StringHelper.getFirstLegalHashtag(item.content);
        if (StringHelper.isEmpty(hashTag)){
            return;
        }

        // The match is case-insensitive, so "#Thanks" also qualifies. The original `hashTag`
        // casing is what gets displayed, because `hashTag` itself is passed on.
        if (hashTag.toLowerCase().equals("#thanks")){
            _thanksCongratsFrame.setBackgroundResource(R.drawable.thanks_bg);
            setThanksCongratsFrame(item, hashTag, R.drawable.thanks_ribbon, context.getResources().getColor(R.color.thanks_tag_color));

        } else  if (hashTag.toLowerCase().equals("#congrats")){
            _thanksCongratsFrame.setBackgroundResource(R.drawable.congrats_bg);
            setThanksCongratsFrame(item, hashTag, R.drawable.congrats_ribbon, context.getResources().getColor(R.color.congrats_tag_color));
        }
    }

    /**
     * Walks `mentionEmployees` in order and counts distinct non-null people in `i`. The first
     * three go into the name text and the three avatar slots, and every later person only raises
     * `otherCount`. Visibility and the final sentence are then chosen from `i` and `otherCount`.
     */
    public void setThanksCongratsFrame(UserPostItem userPostItem, String hashTag, int drawable, int color){
        StringBuilder mentionedNames = new StringBuilder();
        List<People> listTagMembers = userPostItem.mentionEmployees;
        // Duplicates are found with `contains`, so they depend on `People.equals`. A null entry is
        // also recorded here, so it is skipped later but never raises `i`.
        List<People> listIgnoreDuplicated = new ArrayList<>();
        int i = 0;
        int otherCount = 0;
        _txtMentionType.setText(hashTag);
        if (listTagMembers != null) {
            for (People people : listTagMembers) {
                if (!listIgnoreDuplicated.contains(people)) {
                    listIgnoreDuplicated.add(people);
                    if (people != null) {
                        _txtMentionType.setText(hashTag);
                        switch (i){
                            case 0:
                                mentionedNames.append(people.firstName);
                                UIHelper.setPeopleImageView(_imgMentionOne, PeopleHelper.getPeopleImageResourceUrl(people));
                                break;

                            case 1:
                                mentionedNames.append(", ").append(people.firstName);
                                UIHelper.setPeopleImageView(_imgMentionTwo, PeopleHelper.getPeopleImageResourceUrl(people));
                                break;

                            case 2:
                                mentionedNames.append(", ").append(people.firstName);
                                UIHelper.setPeopleImageView(_imgMentionThree, PeopleHelper.getPeopleImageResourceUrl(people));
                                break;

                            // The fourth and later distinct people are counted but get no name or
                            // avatar.
                            default:
                                otherCount++;
                                break;
                        }
                        i++;
                    }
                }
            }
        }

        _imgMentionOne.setVisibility(i > 0 ? View.VISIBLE : View.GONE);
        _imgMentionTwo.setVisibility(i > 1 ? View.VISIBLE : View.GONE);
        _imgMentionThree.setVisibility(i > 2 ? View.VISIBLE : View.GONE);
        // The ribbon label is shown only for exactly one person, and the plain name line only for
        // two or more. With `i` of 0, both are hidden.
        _txtMentionedPersonNameWithRibbon.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
        _txtMentionedPersonName.setVisibility(i > 1 ? View.VISIBLE : View.GONE);

        if (otherCount > 0){
            String others = " others";
            if (otherCount == 1)
                others = " other";

            // With five distinct people the text becomes "A, B, C, and 2 others"; with exactly
            // four it is "A, B, C, and 1 other".
            mentionedNames = new StringBuilder(mentionedNames.toString() + ", and " + otherCount + others);
            _txtMentionedPersonName.setText(mentionedNames.toString());
        } else {
            if (i == 1){
                // Only reached when exactly one person was mentioned and there is no overflow.
                _txtMentionedPersonNameWithRibbon.setBackground(context.getResources().getDrawable(drawable, null));
                _txtMentionedPersonNameWithRibbon.setText(mentionedNames.toString().toUpperCase());
                _txtMentionedPersonNameWithRibbon.setTextColor(color);
            } else {
                if (i == 2){
                    // Two names: "A, B" has its last comma replaced by " and", giving "A and B".
                    mentionedNames = mentionedNames.replace(mentionedNames.lastIndexOf(","), mentionedNames.lastIndexOf(",") + 1, " and");
                } else if (i == 3){
                    // Three names: "A, B, C" has its last comma replaced by ", and", giving "A, B,
                    // and C".
                    mentionedNames =  mentionedNames.replace(mentionedNames.lastIndexOf(","), mentionedNames.lastIndexOf(",") + 1, ", and");
                }
                _txtMentionedPersonName.setText(mentionedNames);
            }
        }
    }
}
