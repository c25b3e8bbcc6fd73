/*
 * Binds one JobUIModel to a job row, showing the title, status, creation date, applicant count and
 * either the lead person or the hiring group. Tapping the row opens the job's web page. Tapping
 * the detail area starts RecruitActivity scoped to that job's applicants. Both click handlers read
 * the model from the latest bind.
 */
package drataren.workmates.recruit.ui;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.recruit.business.RecruitHelper;
import drataren.workmates.recruit.model.Job;
import drataren.workmates.recruit.model.JobUIModel;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.view.GroupPeopleView;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class JobViewHolder extends RecyclerViewHolder<JobUIModel> {
    private TextView _txtTitle;
    private TextView _txtStatus;
    private TextView _txtNumber;
    private TextView _txtDate;
    private GroupPeopleView _groupPeopleView;
    private View _jobDetailView;

    public JobViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        _txtDate = (TextView) findViewById(R.id.txtDate);
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtNumber = (TextView) findViewById(R.id.txtNumber);
        _txtStatus = (TextView) findViewById(R.id.txtStatus);
        _jobDetailView = findViewById(R.id.jobDetailView);
        _groupPeopleView = (GroupPeopleView) findViewById(R.id.groupPeopleView);
        // Before the first bind the model is null and taps are ignored.
        itemView.setOnClickListener(v->{
            if(this.model == null)
                return;
            RecruitHelper.openOnWeb(itemView.getContext(), WebApiUrl.getJobUrl(this.model.job.id));
        });
        _jobDetailView.setOnClickListener(v->{
            Job job = null;
            if(this.model != null)
                job = this.model.job;
            if(job == null)
                return;

            RecruitActivity.startActivity(itemView.getContext(), job.id, RecruitHelper.getJobApplicantTitle(itemView.getContext(), job));
        });
    }

    @Override
    public void onBindData(JobUIModel model) {
        // The lead person is preferred. Otherwise the whole hiring group is shown in the active
        // color, with the group name taken from job.hiringManagerGroup. With neither, the view
        // gets an empty list and a null name.
        List<People> peoples = new ArrayList<>();
        String groupName = null;
        if(model.leadPeople != null)
        {
            peoples.add(model.leadPeople);
            _groupPeopleView.setTextColor(model.leadPeople.isActive);
            groupName = PeopleHelper.getFullName(itemView.getContext(), model.leadPeople);
        }
        else if(model.hiringGroup != null)
        {
            peoples = model.hiringGroup;
            _groupPeopleView.setTextColor(true);
            groupName = model.job.hiringManagerGroup.groupName;
        }

        _txtStatus.setText(model.jobStatus);
        _txtTitle.setText(model.job.jobTitle);
        _groupPeopleView.bindData(peoples, groupName, false);

        // The status text is set first and then styled for that status.
        RecruitHelper.bindJobStatus(_txtStatus, model.jobStatus);
        _txtDate.setText(DateTimeHelper.getNormalDate(model.createdOn));
        // The count is written only when applicant data exists, and the view is hidden otherwise.
        if(model.job.applicants != null)
            _txtNumber.setText(getNumberText(model.job.applicants.total, model.job.applicants.newValue));
        UIHelper.setVisibility(_txtNumber, model.job.applicants != null);
    }

    /**
     * With no new applicants only the total is shown, so (12, 0) gives "12". Otherwise total and
     * new are passed in that order to the number_number_new format, as in (12, 3).
     */
    private String getNumberText(int total, int _new)
    {
        if(_new == 0)
            return String.valueOf(total);
        return String.format(itemView.getContext().getString(R.string.number_number_new), total, _new);

    }
}
