/*
 * Shows people's leave records in a RecyclerView, sorted by leave start and then by name. Each
 * row's view holder shows the person's name, a leave date range, an online or offline dot and, if
 * enabled, a leave-type icon. Inactive people get a secondary text colour, an inactive label and
 * wider right padding. The logged-in user's name is bold. onBindData and the click listener use
 * the views and values that onInitialize caches. A tap opens the person's detail only if the bound
 * person is active.
 */
package drataren.workmates.people.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleLeaveUIModel;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;

public abstract class PeopleLeaveListAdapter extends DetectChangesRecyclerAdapter<PeopleLeaveUIModel, PeopleLeaveListAdapter.PeopleLeaveViewHolder> {
    @Override
    protected int onSort(PeopleLeaveUIModel o1, PeopleLeaveUIModel o2) {
        // leavingOn is compared as plain text. Zero-padded year-month-day strings, the form
        // dateFormatLeave parses, sort in date order this way.
        int result = o1.peopleLeave.leavingOn.compareTo(o2.peopleLeave.leavingOn);
        // Leaves starting on the same day are ordered by full name using the locale-aware
        // comparison.
        if (result == 0)
            result = LocalizeUtil.compare(o1.people.fullName, o2.people.fullName);
        return result;
    }

    public static class PeopleLeaveViewHolder extends RecyclerViewHolder<PeopleLeaveUIModel> {
        protected TextView txtMain;
        protected TextView txtSub;
        protected ImageView imgMain;
        protected ImageView imgSub;
        protected TextView txtInactive;
        protected ImageView imgStatusType;
        protected CheckBox chkSelected;

        private int _paddingRight;
        private int _paddingInactiveRight;
        private String _loginUserId;
        /**
         * The constructor always overwrites this default.
         */
        private boolean _showLeave = true;


        public PeopleLeaveViewHolder(View view, boolean showLeave) {
            super(view);

            _showLeave = showLeave;
            view.setOnClickListener(_onClickListener);
        }

        @Override
        protected void onInitialize() {
            txtMain = findViewById(R.id.txtMain);
            txtSub = findViewById(R.id.txtSub);
            imgMain = findViewById(R.id.imgMain);
            imgSub = findViewById(R.id.imgSub);
            txtInactive = findViewById(R.id.txtInactive);
            imgStatusType = findViewById(R.id.imgStatusType);
            chkSelected = findViewById(R.id.chkSelected);
            // The right padding keeps the name from running under the views on the right of the
            // row. The wider value is used only when txtInactive is visible.
            _paddingRight = UIHelper.convertPxToDp(txtMain, 10);
            _paddingInactiveRight = UIHelper.convertPxToDp(txtMain, 75);
            // The user id is read once per holder, so recycled holders compare rows against this
            // cached value.
            _loginUserId = AuthenticationStore.getUserId();
        }

        @Override
        public void onBindData(PeopleLeaveUIModel data) {
            boolean isActive = data.people.isActiveUser();

            //set text main
            int textColor;
            if (isActive)
                textColor = itemView.getContext().getResources().getColor(R.color.text_primary_color);
            else
                textColor = itemView.getContext().getResources().getColor(R.color.text_second_color);
            txtMain.setTextColor(textColor);
            txtMain.setText(PeopleHelper.getFullName(itemView.getContext(), data.people));
            // Padding, colour and typeface are set on every bind because a recycled holder keeps
            // whatever the previous row set.
            txtMain.setPadding(0, 0, isActive ? _paddingRight : _paddingInactiveRight, 0);
            if (StringHelper.equals(data.people.getId(), _loginUserId))
                txtMain.setTypeface(Typeface.DEFAULT_BOLD);
            else
                txtMain.setTypeface(Typeface.DEFAULT);


            //set text inactive
            txtInactive.setTextColor(textColor);
            txtInactive.setVisibility(isActive ? View.GONE : View.VISIBLE);

            //set time leave
            String leaveDate = dateFormatLeave(data.peopleLeave.leavingOn, data.peopleLeave.returningOn);
            txtSub.setText(leaveDate);

            // Selection is never offered in this list, so the checkbox is hidden on every bind.
            chkSelected.setVisibility(View.GONE);
            UIHelper.setPeopleImageView(imgMain, PeopleHelper.getPeopleImageResourceUrl(data.people));
            imgSub.setImageResource(data.isOnline ? R.drawable.status_online : R.drawable.status_offline);

            // The visibility follows the constructor flag. The icon is looked up only when it will
            // be shown.
            imgStatusType.setVisibility(_showLeave ? View.VISIBLE : View.GONE);
            if (_showLeave) {
                LeaveTypeDisplayConfig leaveTypeDisplayConfig = SocialItemUIHelper.getLeaveDisplayConfig(data.peopleLeave.status);
                // When no config exists for the status, the icon keeps its previous image.
                if (leaveTypeDisplayConfig != null)
                    imgStatusType.setImageResource(leaveTypeDisplayConfig.iconId);
            }

        }

        private String dateFormatLeave(String from, String to) {
            // Both leavingOn and returningOn must be year-month-day text, or parsing throws.
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date leavingOn = myFormat.parse(from);
                Date returningOn = myFormat.parse(to);

                Calendar calendar = Calendar.getInstance();
                // The calendar starts at the current time, so this is the current year.
                int iToday = calendar.get(Calendar.YEAR);

                calendar.setTime(leavingOn);
                int iFrom = calendar.get(Calendar.YEAR);

                calendar.setTime(returningOn);
                int iTo = calendar.get(Calendar.YEAR);


                SimpleDateFormat formatFromTo1 = new SimpleDateFormat("M/dd");
                SimpleDateFormat formatFromTo2 = new SimpleDateFormat("M/dd/yyyy");


                // If the current year is Y and the leave returns in Y+1, both ends include the
                // year, as in M/dd/yyyy. A leave that starts and ends within Y or earlier shows
                // only M/dd.
                if (iToday < iFrom || iTo > iToday)
                    return formatFromTo2.format(leavingOn) + " - " + formatFromTo2.format(returningOn);
                else
                    return formatFromTo1.format(leavingOn) + " - " + formatFromTo1.format(returningOn);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Reached only after a parse failure, which leaves the subtitle blank.
            return "";
        }

        private View.OnClickListener _onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // model is null until data is bound. Inactive people cannot be opened.
                if (model != null && model.people.isActiveUser())
                    PeopleHelper.navigateToPeopleDetail(model.people, imgMain);
            }
        };
    }

}
