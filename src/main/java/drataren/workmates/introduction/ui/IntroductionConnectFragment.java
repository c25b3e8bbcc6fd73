/*
 * Intro page that fills the shared description layout with the get-connected title, the first
 * intro image and its description text.
 */
package drataren.workmates.introduction.ui;

import drataren.workmates.R;

public class IntroductionConnectFragment extends IntroductionFragmentDescription {
    @Override
    protected void setFragmentInfo() {
        _txtTitle.setText(getString(R.string.Get_Connected));
        _imgPreview.setImageResource(R.drawable.img_intro_1);
        _txtDescription.setText(getString(R.string.Connected_Desc));
    }
}
