/*
 * Renders an anniversary post in one of two modes chosen by the inherited isStatic flag: a static
 * card filled through EmployeeTagView, or an animated GIF with the year count drawn over it. init
 * must run before onBindData and setFixedSize, because it finds the three views they use.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.view.EmployeeTagView;
import drataren.workmates.shared.ui.media.ResizeGifImageView;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.constants.AnimationType;
import drataren.workmates.social.models.item.AnniversarySocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

public class AnniversaryContentViewHolder extends ContentViewHolderBase<AnniversarySocialItem> {
    private EmployeeTagView _employeeTagView;
    private ResizeGifImageView _gifView;
    private TextView _txtNumberOfYearAnniversary;

    public AnniversaryContentViewHolder(ViewGroup parent) {
        super(parent);
    }

    public void init(ViewGroup parent) {
        super.init(parent);
        int layoutId = R.layout.anniversary_post_view;
        // With attachToRoot true, the layout is added to parent and parent itself is returned, so
        // the lookups below search the whole parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, true);
        _employeeTagView = view.findViewById(R.id.employeeTagView);
        _gifView = view.findViewById(R.id.imgAnniversary);
        _txtNumberOfYearAnniversary = view.findViewById(R.id.txtNumberAnniversary);
    }


    public void onBindData(SocialItemUIModel<AnniversarySocialItem> model) {

        AnniversarySocialItem anniversaryPost = model.socialItem;
        Context context = _txtNumberOfYearAnniversary.getContext();
        // The screen density is used to turn the dp paddings below into pixels.
        float scale = _txtNumberOfYearAnniversary.getResources().getDisplayMetrics().density;

        // One set of views is shown and the other hidden on every bind, so a recycled holder never
        // shows both modes at once.
        UIHelper.setVisibility(_gifView, !isStatic);
        UIHelper.setVisibility(_employeeTagView, isStatic);
        UIHelper.setVisibility(_txtNumberOfYearAnniversary, !isStatic);

        if (isStatic) {
            // Counts of 0 or 1 take the singular, so 1 gives "1 YEAR" and 3 gives "3 YEARS"; the
            // animated branch below follows the same rule with "YR".
            String ss =String.format("%s YEAR%s", String.valueOf(anniversaryPost.numberOfAnniversaryYears), anniversaryPost.numberOfAnniversaryYears <= 1 ? "" : "S");
            _employeeTagView.update(R.drawable.anniversary_bg,R.drawable.bg_anniversary_text, context.getString(R.string.Happy_Anniversary),
                    context.getString(R.string.Thank_you_for_your_great_work), null, ss,model.socialItem.customPostBackground);
            _employeeTagView.updateEmployee(anniversaryPost.author);
        } else {
            String text = String.format("%s YR%s", String.valueOf(anniversaryPost.numberOfAnniversaryYears), anniversaryPost.numberOfAnniversaryYears <= 1 ? "" : "S");
            // Any animation other than Lion falls through to the quokka GIF, with its own padding
            // and colour.
            if (anniversaryPost.animation == AnimationType.Lion) {
                // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 42 dp
                // at density 2.0 gives 84.5, which becomes 84 px.
                _txtNumberOfYearAnniversary.setPadding(0, (int) (42 * scale + 0.5f), 0, 0);
                _txtNumberOfYearAnniversary.setTextColor(context.getResources().getColor(R.color.blue100));
                _gifView.setImageDrawable(ShareHelper.INSTANCE.getGifDrawable(context.getResources(),R.drawable.anniversary_lion));

            }
            else {
                _txtNumberOfYearAnniversary.setPadding(0, (int) (25 * scale + 0.5f), 0, 0);
                _txtNumberOfYearAnniversary.setTextColor(context.getResources().getColor(R.color.blue300));
                _gifView.setImageDrawable(ShareHelper.INSTANCE.getGifDrawable(context.getResources(),R.drawable.anniversary_quokka));
            }

            _txtNumberOfYearAnniversary.setText(text);
        }
    }

    public void setFixedSize(int maxWidth, int maxHeight) {
        // The null check covers a call made before init has found the GIF view.
        if (_gifView != null) {
            _gifView.setScaleSize(maxWidth, maxHeight);
        }
    }

}
