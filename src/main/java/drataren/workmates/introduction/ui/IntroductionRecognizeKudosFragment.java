/*
 * Intro page on the shared description layout with the third intro image and a title tinted in the
 * kudos background color.
 */
package drataren.workmates.introduction.ui;

import drataren.workmates.R;

public class IntroductionRecognizeKudosFragment extends IntroductionFragmentDescription {
    @Override
    protected void setFragmentInfo() {
        _txtTitle.setText(getString(R.string.Recognize_someone_with_Kudos));
        _imgPreview.setImageResource(R.drawable.img_intro_3);
        _txtDescription.setText(getString(R.string.recognize_kudos));
        _txtTitle.setTextColor(getResources().getColor(R.color.kudos_background));
    }
}
