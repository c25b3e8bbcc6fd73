/*
 * Static helpers for recruiting screens: they format applicant counts, detect the
 * applicant-tracking app, open a server-supplied URL in a web activity, style job status labels,
 * join filter keys and decide whether more pages remain. SUBJECT is a shared publish subject of
 * RecruitState. The two status observables map each state emitted on it, so subscribers see only
 * states pushed after they subscribe.
 */
package drataren.workmates.recruit.business;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import drataren.workmates.R;
import drataren.workmates.kotlin.recruit.model.JobStatus;
import drataren.workmates.kotlin.recruit.store.RecruitState;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.recruit.model.AppModel;
import drataren.workmates.recruit.model.Job;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.model.PageFilterValue;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RecruitHelper
{
    /**
     * This is public and mutable. Whatever calls onNext on it drives both job-status streams.
     */
    public static PublishSubject<RecruitState> SUBJECT = PublishSubject.create();

    @NonNull
    public static String getJobApplicantTitle(Context context, @NonNull Job job)
    {
        if (job.applicants == null)
            return "";

        // With new applicants, the format takes both the total and the new count, and plurality is
        // chosen by the total alone. For example, a total of 1 with 1 new uses the singular "new"
        // string.
        if (job.applicants.newValue > 0)
            return String.format(context.getString(ShareHelper.INSTANCE.isPlural(job.applicants.total) ? R.string.number_Applicants_New : R.string.number_Applicant_New), job.applicants.total, job.applicants.newValue);

        return String.format(context.getString(ShareHelper.INSTANCE.isPlural(job.applicants.total) ? R.string.number_Applicants : R.string.number_Applicant), job.applicants.total);
    }

    public static boolean hasRecruit(List<AppModel> apps)
    {
        if (apps == null)
            return false;

        // Returns true for the first app whose code is "applicantTracking". It returns false for a
        // null list or when no app matches.
        for (AppModel app : apps)
        {
            if (StringHelper.equals(app.code, "applicantTracking"))
                return true;
        }

        return false;
    }

    public static void openOnWeb(Context context, String url)
    {
        if (NetworkMessageHelper.isShowOffline() || context == null)
        {
            return;
        }

        // If the request fails, the stream errors. Otherwise the response data is deserialized as
        // a URL string, passed through hideNavigationBar, and opened through a cookie request.
        WebRequestHelper.openWebRequestActivity(context, true, NetworkHelper.rx_2.get(url).flatMap(result -> {
            if (!result.isSuccess())
            {
                return Observable.error(new Throwable());
            }

            String urlToOpen = (String) JsonHelper.deSerialize(String.class, result.data, null);

            return WebRequestHelper.obsCookieRequest(ShareHelper.INSTANCE.hideNavigationBar(urlToOpen));
        }));
    }

    public static void bindJobStatus(TextView tvJobStatus, String status)
    {
        if (tvJobStatus == null)
            return;

        // A case-insensitive match on "open" gives a primary background with white text. Any other
        // value gives the job_status_color background with primary text.
        boolean isOpen = ((StringHelper.compareToIgnoreCase("open", status) == 0));
        int colorBG = isOpen ? R.color.colorPrimary : R.color.job_status_color;
        int colorTX = isOpen ? R.color.white : R.color.colorPrimary;

        // A null status hides the view, but its colors are still set below.
        UIHelper.setVisibility(tvJobStatus, status != null);
        tvJobStatus.setTextColor(tvJobStatus.getResources().getColor(colorTX));
        tvJobStatus.setBackgroundColor(tvJobStatus.getResources().getColor(colorBG));
    }

    @Nullable
    public static String getFilterString(List<FilterDialog.Filter> filters)
    {
        if (CollectionHelper.isEmpty(filters))
            return null;

        StringBuilder filterBuilder = new StringBuilder();
        // The flag starts false and turns true after the first key, so commas go before every key
        // except the first. For example, keys a, b and c produce "a,b,c".
        boolean isFirst = false;

        for (FilterDialog.Filter filter : filters)
        {
            if (isFirst)
                filterBuilder.append(",");

            filterBuilder.append(filter.key);
            isFirst = true;
        }

        return filterBuilder.toString();
    }

    public static <T> boolean hasMoreItems(@Nullable DetectState<T> state, PageFilterValue filter)
    {
        // A missing state counts as having more items, so a first load can proceed.
        if (state == null)
            return true;

        if (filter.isSearch())
        {
            // During a search, a stored code that differs from the filter's code means the state
            // belongs to another query, so more items are assumed. Otherwise hasSearchMore
            // decides.
            return state.code != filter.code || state.hasSearchMore;
        }

        return state.hasMore;
    }

    public static Observable<List<JobStatus>> obsJobStatus()
    {
        return SUBJECT.asObservable().map(RecruitState::getJobStatuses);
    }

    public static Observable<Map<String, JobStatus>> obsMapJobStatus()
    {
        // Each emitted state's job statuses are converted into a map by toEntityMap.
        return SUBJECT.asObservable().map((state) -> ShareHelper.INSTANCE.toEntityMap(state.getJobStatuses()));
    }
}
