/*
 * Fills the shared intro page layout with the stay-in-the-know title, the fourth intro image and a
 * description, then recolors the title.
 */
package drataren.workmates.introduction.ui;

import drataren.workmates.R;

public class IntroductionStayInKnowFragment extends IntroductionFragmentDescription {
    @Override
    protected void setFragmentInfo() {
        _txtTitle.setText(getString(R.string.Stay_In_The_Know));
        _imgPreview.setImageResource(R.drawable.img_intro_4);
        _txtDescription.setText(getString(R.string.knowPeople));

        _txtTitle.setTextColor(getResources().getColor(R.color.color_7DBB45));
    }
}
