/*
 * Intro page that uses its own layout instead of the base one, filled with the know-your-people
 * title, the second intro image and its description.
 */
package drataren.workmates.introduction.ui;

import drataren.workmates.R;

public class IntroductionKnowPeopleFragment extends IntroductionFragmentDescription {
    @Override
    protected void setFragmentInfo() {
        _imgPreview.setImageResource(R.drawable.img_intro_2);
        _txtTitle.setText(getString(R.string.Know_Your_People));
        _txtDescription.setText(getString(R.string.stayKnow));
    }

    @Override
    protected int getViewResId() {
        return R.layout.introduction_fragment_know_people;
    }
}
