/*
 * Base intro page: inflates the layout chosen by getViewResId, binds the title, description and
 * preview views from it, then calls setFragmentInfo so that subclasses fill them.
 */
package drataren.workmates.introduction.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import drataren.workmates.R;

public class IntroductionFragmentDescription extends Fragment {
    protected TextView _txtTitle;
    protected TextView _txtDescription;
    protected ImageView _imgPreview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getViewResId(), container, false);
        _txtDescription = (TextView) view.findViewById(R.id.txtSub);
        _imgPreview = (ImageView) view.findViewById(R.id.imgPreview);
        _txtTitle = (TextView) view.findViewById(R.id.txtTitle);

        // Called only after the views are bound, so overrides can use them; an overriding layout
        // lacking txtSub, imgPreview or txtTitle leaves that field null.
        setFragmentInfo();
        return view;
    }

    protected int getViewResId(){
        return R.layout.introduction_fragment_description;
    }
    /**
     * The default leaves the views as they were inflated.
     */
    protected void setFragmentInfo() {

    }
}
