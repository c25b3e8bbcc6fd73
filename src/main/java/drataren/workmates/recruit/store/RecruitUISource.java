/*
 * Builds the filtered row lists for jobs, for applicants and for one job's applicants by combining
 * RecruitStore streams with people, status and filter streams. Each getter uses combineLatest, so
 * nothing is emitted until every input has emitted once, and any later emission rebuilds the whole
 * list. updateRecruit does the shared work of converting search and main data to UI models and
 * applying a filter predicate. updateApplicant and the job getter supply those two functions.
 */
package drataren.workmates.recruit.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.recruit.model.JobStatus;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.recruit.business.RecruitHelper;
import drataren.workmates.recruit.model.Applicant;
import drataren.workmates.recruit.model.ApplicantFilterValue;
import drataren.workmates.recruit.model.ApplicantStatus;
import drataren.workmates.recruit.model.ApplicantUIModel;
import drataren.workmates.recruit.model.Job;
import drataren.workmates.recruit.model.JobFilterValue;
import drataren.workmates.recruit.model.JobUIModel;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.shared.model.PageFilterValue;
import drataren.workmates.shared.utilities.DateTimeHelper;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.functions.Func4;

public class RecruitUISource {
    private final TempPeopleStore _peopleStore;
    private final RecruitStore _recruitStore;

    /**
     * The getters test these for null and then return null instead of an observable.
     */
    public RecruitUISource() {
        _peopleStore = StoreFactory.get(TempPeopleStore.class);
        _recruitStore = StoreFactory.get(RecruitStore.class);
    }

    /**
     * Each applicant's status is looked up by its statusId, and the status title becomes the row's
     * text.
     */
    private Collection<ApplicantUIModel> updateApplicant(DetectState<Applicant> state, final Map<String, ApplicantStatus> statusMap, final ApplicantFilterValue filter) {
        Collection<ApplicantUIModel> result = new ArrayList<>();

        // Applicants whose statusId is not in statusMap convert to null. They are dropped in every
        // mode.
        updateRecruit(result, state, filter,
                new Func1<Applicant, ApplicantUIModel>() {
                    @Override
                    public ApplicantUIModel call(Applicant entity) {
                        ApplicantStatus status = statusMap.get(entity.statusId);
                        return status == null ? null : new ApplicantUIModel(entity, status.title);
                    }
                },
                new Func1<ApplicantUIModel, Boolean>() {
                    @Override
                    public Boolean call(ApplicantUIModel e) {
                        // Without search text this check passes. Otherwise the text is lowercased,
                        // split on single spaces and matched word by word against "first last",
                        // job title and location.
                        boolean isCorrect = filter.search == null;

                        if (!isCorrect) {
                            String fullName = String.format("%s %s", e.applicant.firstName, e.applicant.lastName);
                            isCorrect = ShareHelper.searchByWords(filter.search.toLowerCase().split(" "), fullName, e.applicant.jobTitle, e.applicant.jobLocation);
                        }

                        // Status matches when filter.status contains the applicant's statusId as
                        // text.
                        if (isCorrect && filter.status != null)
                            isCorrect = filter.status.contains(e.applicant.statusId);

                        // The application range tests createdOn and the update range tests
                        // updatedOn, each only when both of its ends are set, as in isSearch.
                        if (isCorrect && filter.applyStart != null && filter.applyEnd != null)
                            isCorrect = DateTimeHelper.isInRange(e.createdOn, filter.applyStart, filter.applyEnd);

                        if (isCorrect && filter.updateStart != null && filter.updateEnd != null)
                            isCorrect = DateTimeHelper.isInRange(e.updatedOn, filter.updateStart, filter.updateEnd);

                        return isCorrect;
                    }
                });
        return result;
    }

    /**
     * Search hits come first, then main items not already listed by id. Outside search mode every
     * main item that converts to non-null is added, and checkFilter is not called.
     */
    private <T extends EntityBase<String>, R> void updateRecruit
            (Collection<R> result, DetectState<T> detectState, PageFilterValue filter, Func1<T, R> converter, final Func1<R, Boolean> checkFilter) {
        // A missing state yields an empty result. The filter must be non-null, since isSearch is
        // called on it.
        if (detectState == null) return;

        boolean isSearchQuery = filter.isSearch();

        List<String> searchIds = new ArrayList<>();

        // Example in search mode: if searchData [A, B] both pass, result is [A, B]; mainData [B,
        // C] then skips B by id and adds C only if C passes.
        if (isSearchQuery && detectState.searchData != null)
            for (T entity : detectState.searchData) {
                R e = converter.call(entity);

                if (e != null && checkFilter.call(e)) {
                    result.add(e);
                    searchIds.add(entity.getId());
                }
            }

        if (detectState.mainData != null)
            for (T entity : detectState.mainData) {
                R e = converter.call(entity);

                // && binds tighter than ||. Outside search mode every non-null row is added
                // unfiltered, while in search mode a main row needs an unseen id and a passing
                // filter.
                if (e != null && (!isSearchQuery || !searchIds.contains(entity.getId()) && checkFilter.call(e)))
                    result.add(e);
            }
    }

    /**
     * Needs the jobs state, the people map, the job status map and the filter, and a change in any
     * of them rebuilds all rows.
     */
    public Observable<Collection<JobUIModel>> getJobs(Observable<JobFilterValue> valueSource) {
        if (_recruitStore == null || _peopleStore == null)
            return null;

        return Observable.combineLatest(_recruitStore.obsJobs, _peopleStore.obsTempPeople, RecruitHelper.obsMapJobStatus(), valueSource,
                new Func4<DetectState<Job>, Map<String, People>, Map<String, JobStatus>, JobFilterValue, Collection<JobUIModel>>() {
                    @Override
                    public Collection<JobUIModel> call(DetectState<Job> state, final Map<String, People> peopleMap, final Map<String, JobStatus> statusMap, final JobFilterValue filter) {
                        Collection<JobUIModel> result = new ArrayList<>();

                        updateRecruit(result, state, filter,
                                new Func1<Job, JobUIModel>() {
                                    @Override
                                    public JobUIModel call(Job entity) {
                                        // The status name comes from the status map by
                                        // jobStatusId, falling back to the job's own jobStatus
                                        // text. This converter never returns null, so no job is
                                        // dropped before filtering.
                                        JobStatus jobStatus = statusMap.get(entity.jobStatusId);
                                        String status = jobStatus != null ? jobStatus.getName() : entity.jobStatus;
                                        return new JobUIModel(entity, status, peopleMap);
                                    }
                                },
                                new Func1<JobUIModel, Boolean>() {
                                    @Override
                                    public Boolean call(JobUIModel e) {
                                        // Search words are matched against the job title, the
                                        // lead's full name and the hiring group name, and the last
                                        // two may be null.
                                        boolean isCorrect = filter.search == null;

                                        if (!isCorrect) {
                                            String leadName = e.leadPeople != null ? e.leadPeople.fullName : null;
                                            String groupName = e.job.hiringManagerGroup != null ? e.job.hiringManagerGroup.groupName : null;
                                            isCorrect = ShareHelper.searchByWords(filter.search.toLowerCase().split(" "), e.job.jobTitle, leadName, groupName);
                                        }

                                        // Status matches by text containment of jobStatusId in
                                        // filter.status.
                                        if (isCorrect && filter.status != null)
                                            isCorrect = filter.status.contains(e.job.jobStatusId);

                                        // createdOn must lie between start and end, and a
                                        // compareDate result of zero counts as inside at either
                                        // end.
                                        if (isCorrect && filter.start != null && filter.end != null)
                                            isCorrect = DateTimeHelper.compareDate(filter.start, e.createdOn) <= 0 && DateTimeHelper.compareDate(filter.end, e.createdOn) >= 0;

                                        return isCorrect;
                                    }
                                });

                        return result;
                    }
                });
    }

    public Observable<Collection<ApplicantUIModel>> getApplicants(Observable<ApplicantFilterValue> valueSource) {
        // Only RecruitStore is needed here, since status titles come from obsStatuses.
        if (_recruitStore == null) return null;

        return Observable.combineLatest(_recruitStore.obsApplicants, _recruitStore.obsStatuses, valueSource,
                new Func3<DetectState<Applicant>, Map<String, ApplicantStatus>, ApplicantFilterValue, Collection<ApplicantUIModel>>() {
                    @Override
                    public Collection<ApplicantUIModel> call(DetectState<Applicant> detectState, Map<String, ApplicantStatus> s, ApplicantFilterValue filter) {
                        return updateApplicant(detectState, s, filter);
                    }
                });
    }

    public Observable<Collection<ApplicantUIModel>> getJobApplicants(final String jobId, Observable<ApplicantFilterValue> valueSource) {
        if (_recruitStore == null) return null;

        return Observable.combineLatest(_recruitStore.obsJobApplicants, _recruitStore.obsStatuses, valueSource,
                new Func3<Map<String, DetectState<Applicant>>, Map<String, ApplicantStatus>, ApplicantFilterValue, Collection<ApplicantUIModel>>() {
                    @Override
                    public Collection<ApplicantUIModel> call(Map<String, DetectState<Applicant>> detectState, Map<String, ApplicantStatus> s, ApplicantFilterValue filter) {
                        // A job with no stored state gives null here, which updateRecruit turns
                        // into an empty list.
                        return updateApplicant(detectState.get(jobId), s, filter);
                    }
                });
    }
}
