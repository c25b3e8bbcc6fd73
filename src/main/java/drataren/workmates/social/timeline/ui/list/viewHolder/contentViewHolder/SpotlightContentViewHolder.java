/*
 * Binds a spotlight social item into a card that shows the author's large avatar, name, location
 * and position, and the first spotlight question with its answer. `init` inflates the spotlight
 * layout into the parent and caches its child views in the fields; `onBindData` then fills those
 * fields for each item. Because the fields are only assigned in `init`, it has to run before any
 * `onBindData`. Binding sets the avatar height from the window width and measures the
 * location/position line to decide between one line and two. It also sets the button so that it
 * opens the detail screen for this item.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.graphics.Point;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.ui.recyclerView.GeneralRoundedButton;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.helpers.SpotlightHelper;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.SpotlightQuestionAndAnswer;
import drataren.workmates.social.models.item.SpotlightSocialItem;
import drataren.workmates.social.ui.widget.SpotlightDetailActivity;

public class SpotlightContentViewHolder extends ContentViewHolderBase<SpotlightSocialItem> {

    private RoundImageView  _imgBackground;
    private ImageView _imgLargeAvatar;
    private TextView _txtFullName;
    private TextView _txtLocationPositionTitle;
    private TextView _txtLocationPositionTitleExtra;
    private FrameLayout _viewBody;
    private TextView _txtFirstQuestion;
    private TextView _txtFirstAnswer;
    private GeneralRoundedButton _btnSeeSpotlight;
    private GeneralRoundedButton _btnEmployee;
    /**
     * Separator placed between the location and the position when both fit on one line.
     */
    private static final String DOT = "•";

    public SpotlightContentViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void init(ViewGroup parent) {
        super.init(parent);

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // With `attachToRoot` set to true the layout is added into `parent`, and the returned view
        // is the parent itself, so the lookups below search the whole parent.
        View view = layoutInflater.inflate(R.layout.spotlight_post_view, parent, true);

        _imgLargeAvatar = findViewById(view, R.id.imgLargeAvatar);
        _imgBackground = findViewById(view, R.id.imgBackground);
        _txtFullName = findViewById(view, R.id.txtFullName);
        _txtLocationPositionTitle = findViewById(view, R.id.txtLocationPositionTitle);
        _txtLocationPositionTitleExtra = findViewById(view, R.id.txtLocationPositionTitleExtra);
        _txtFirstQuestion = findViewById(view, R.id.txtFirstQuestion);
        _txtFirstAnswer = findViewById(view, R.id.txtFirstAnswer);
        _btnSeeSpotlight = findViewById(view, R.id.btnSeeSpotlight);
        _viewBody = findViewById(view, R.id.viewSpotlightBody);
        _btnEmployee = findViewById(view, R.id.btnEmployee);
    }

    @Override
    public void onBindData(final SocialItemUIModel<SpotlightSocialItem> socialItemUIModel) {
        final SpotlightSocialItem item = socialItemUIModel.socialItem;
        item.author.hasAvatar();
        Point size = UIHelper.getWindowSize(context);
        // The cast assumes the avatar sits in a `FrameLayout`; any other parent type makes it
        // throw `ClassCastException`.
        FrameLayout.LayoutParams layoutParamsBody = (FrameLayout.LayoutParams) _imgLargeAvatar.getLayoutParams();
        // Integer math multiplies before dividing, so a 1080 px wide window gives 1080*3 = 3240,
        // then 3240/5 = 648 px of height.
        layoutParamsBody.height = size.x * 3/5;
        _imgLargeAvatar.setLayoutParams(layoutParamsBody);

        // A null result, meaning no first question was found, leaves both the question and the
        // answer text empty rather than failing.
        SpotlightQuestionAndAnswer questionAndAnswer = SpotlightHelper.getFirstQuestion(item.spotlightQuestionsAndAnswers);
        _txtFullName.setText(item.author.fullName);
        _txtFirstQuestion.setText(questionAndAnswer != null ? StringHelper.trim(questionAndAnswer.question) : "");
        _txtFirstAnswer.setText(questionAndAnswer != null ? StringHelper.trim(questionAndAnswer.answer) : "");
        // The location/position line is hidden only when both values are empty; one non-empty
        // value is enough to show it.
        _txtLocationPositionTitle.setVisibility(StringHelper.isEmpty(item.author.locationName) && StringHelper.isEmpty(item.author.positionName) ?
                View.GONE : View.VISIBLE);
        // Reset on every bind because holders are recycled; only the overflow branch below makes
        // the second line visible again.
        _txtLocationPositionTitleExtra.setVisibility(View.GONE);

        if (!StringHelper.isEmpty(item.author.locationName) || !StringHelper.isEmpty(item.author.positionName)){
            if (StringHelper.isEmpty(item.author.locationName)){
                _txtLocationPositionTitle.setText(item.author.positionName.toUpperCase());
            } else if (StringHelper.isEmpty(item.author.positionName)){
                _txtLocationPositionTitle.setText(item.author.locationName.toUpperCase());
            } else {
                String locationPositionTitle = item.author.locationName.toUpperCase() + " " + DOT + " " + item.author.positionName.toUpperCase();
                // Available width is the window width minus 71 dp. On a 1080 px window at density
                // 3 that is 1080 - 213 = 867 px.
                int viewWidth = UIHelper.getWindowSize(context).x - (int) drataren.android.utils.ui.UIHelper.dp2Px(71);
                TextPaint textPaint = _txtLocationPositionTitle.getPaint();
                float textWidth = UIHelper.getTextWidth(locationPositionTitle, textPaint);
                // If "LOCATION • POSITION" is wider than that space, the location stays on the
                // first line and the position moves to the extra line.
                if (textWidth > viewWidth){
                    _txtLocationPositionTitle.setText(item.author.locationName.toUpperCase());
                    _txtLocationPositionTitleExtra.setText(item.author.positionName.toUpperCase());
                    _txtLocationPositionTitleExtra.setVisibility(View.VISIBLE);
                } else {
                    _txtLocationPositionTitle.setText(locationPositionTitle);
                }
            }
        }

        //Display Avatar
        _imgLargeAvatar.setImageDrawable(null);
        String imageUrl = PeopleHelper.getPeopleImageResourceUrl(item.author);
        UIHelper.setPeopleImageView(_imgLargeAvatar, imageUrl);

        // The listener captures this bind's `item`, so rebinding the holder replaces it with one
        // for the new item.
        _btnSeeSpotlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpotlightDetailActivity.startActivity(context, item.groupId, item.postId, isExternalSource);
            }
        });
    }
}
