/*
 * Shows one applicant row: name, job title and location, status, and the applied and last-updated
 * date-times. Views are looked up once in onInitialize, and the click listeners set up there read
 * the holder's current model at click time, so they keep working after rebinding. Tapping a row
 * opens the applicant's web page; the more icon, shown only when a phone or email exists, opens a
 * bottom sheet offering call, email and text message.
 */
package drataren.workmates.recruit.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Date;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.ui.ProfileActionListItemView;
import drataren.workmates.recruit.business.RecruitHelper;
import drataren.workmates.recruit.model.ApplicantUIModel;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.communication.BuiltinApp;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class ApplicantViewHolder extends RecyclerViewHolder<ApplicantUIModel> {
    private TextView _txtDesc;
    private TextView _txtStatus;
    private TextView _txtApply;
    private TextView _txtUpdate;
    private ImageView _imgMore;
    private TextView _txtTitle;

    public ApplicantViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        // Listeners are attached once here, not on each bind.
        _imgMore = (ImageView) findViewById(R.id.imgMore);
        _txtDesc = (TextView) findViewById(R.id.txtDesc);
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtApply = (TextView) findViewById(R.id.txtApply);
        _txtUpdate = (TextView) findViewById(R.id.txtUpdate);
        _txtStatus = (TextView) findViewById(R.id.txtStatus);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row with no bound model does nothing.
                if (model == null) {
                    return;
                }

                String url = WebApiUrl.getApplicantUrl(model.applicant.id);
                RecruitHelper.openOnWeb(itemView.getContext(), url);
            }
        });

        _imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = itemView.getContext();
                if (context == null || model == null) {
                    return;
                }

                // A new bottom sheet is built on each tap, so its rows reflect the applicant bound
                // at that moment.
                final BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.WmBottomSheetDialogTheme);
                dialog.setContentView(R.layout.dialog_applicant_action);

                final View cancelView = dialog.findViewById(R.id.btnCancel);
                final ProfileActionListItemView callView = (ProfileActionListItemView) dialog.findViewById(R.id.btnCall);
                final ProfileActionListItemView emailView = (ProfileActionListItemView) dialog.findViewById(R.id.btnEmail);
                final ProfileActionListItemView messageView = (ProfileActionListItemView) dialog.findViewById(R.id.btnMessage);

                // visible
                UIHelper.setVisibility(callView, !StringHelper.isEmpty(model.applicant.phone));
                UIHelper.setVisibility(emailView, !StringHelper.isEmpty(model.applicant.email));
                UIHelper.setVisibility(messageView, !StringHelper.isEmpty(model.applicant.phone));

                if (StringHelper.isEmpty(model.applicant.email)) {
                    messageView.removeLine();
                }

                // bind event
                callView.setActionValue(model.applicant.phone);
                emailView.setActionValue(model.applicant.email);
                messageView.setActionValue(model.applicant.phone);

                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                callView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = itemView.getContext();
                        // The guards re-check the model and phone at tap time before dialing the
                        // formatted number and closing the sheet.
                        if (context == null || model == null || StringHelper.isEmpty(model.applicant.phone)) {
                            return;
                        }

                        BuiltinApp.phone(context, UIHelper.phoneNumberFormat(model.applicant.phone));
                        dialog.dismiss();
                    }
                });

                emailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemView.getContext() == null || model == null || StringHelper.isEmpty(model.applicant.email)) {
                            return;
                        }

                        // The sheet is closed first, then the applicant's email page is opened on
                        // the web rather than in a mail app.
                        dialog.dismiss();
                        String url = WebApiUrl.getApplicantEmailUrl(model.applicant.id);
                        RecruitHelper.openOnWeb(itemView.getContext(), url);
                    }
                });

                messageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = itemView.getContext();
                        if (context == null || model == null || StringHelper.isEmpty(model.applicant.phone)) {
                            return;
                        }

                        // Texting uses the same formatted phone number as calling.
                        BuiltinApp.sms(context, UIHelper.phoneNumberFormat(model.applicant.phone));
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
    }

    @Override
    public void onBindData(ApplicantUIModel data) {
        boolean hasJobTitle = !StringHelper.isEmpty(data.applicant.jobTitle);
        // Read on every bind, so a change to the device's 24-hour setting shows up the next time
        // the row is bound.
        boolean is24Hour = DateFormat.is24HourFormat(itemView.getContext());
        boolean hasJobLocation = !StringHelper.isEmpty(data.applicant.jobLocation);

        _txtStatus.setText(data.status);
        _setDateText(_txtApply, data.createdOn, is24Hour);
        _setDateText(_txtUpdate, data.updatedOn, is24Hour);
        _txtTitle.setText(String.format("%s %s", data.applicant.firstName, data.applicant.lastName));

        // The dash appears only when both parts exist: 'Dev' and 'Remote' give 'Dev - Remote', a
        // title alone gives 'Dev' followed by two spaces, and with neither part the view is
        // hidden.
        _txtDesc.setText(String.format("%s %s %s",
                !hasJobTitle ? "" : data.applicant.jobTitle,
                !hasJobTitle || !hasJobLocation ? "" : "-",
                !hasJobLocation ? "" : data.applicant.jobLocation));
        UIHelper.setVisibility(_txtDesc, hasJobTitle || hasJobLocation);

        // call, email, message
        UIHelper.setVisibility(_imgMore, !StringHelper.isEmpty(data.applicant.phone) || !StringHelper.isEmpty(data.applicant.email));
    }

    /**
     * Formats a date as getNormalDate text plus a time; a null date still goes through, with hour
     * and minute 0. For 14:05, hour 14 and minutes 5 go to getTimeText along with the 24-hour
     * flag. Date.getHours and getMinutes use the default time zone.
     */
    private void _setDateText(TextView text, Date value, boolean is24Hour) {
        int hour = 0;
        int minutes = 0;

        if (value != null) {
            // hour
            hour = value.getHours();

            // minutes
            minutes = value.getMinutes();
        }

        String strDate = String.format("%s %s", DateTimeHelper.getNormalDate(value), StringHelper.getTimeText(hour, minutes, is24Hour));
        text.setText(strDate);
    }
}
