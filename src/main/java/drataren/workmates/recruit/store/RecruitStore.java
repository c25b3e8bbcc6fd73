/*
 * Holds recruiting data (the apps list, applicant statuses, jobs, applicants and per-job
 * applicants) and publishes each part through a BehaviorSubject, so a new subscriber gets the
 * latest value at once. onInitState rebuilds the Model from the array that onSave writes and
 * pushes the restored values. The State methods then replace parts of the Model and emit the new
 * value on the matching subject. Per-job applicants are neither saved nor seeded, so
 * obsJobApplicants emits nothing until updateJobApplicants runs.
 */
package drataren.workmates.recruit.store;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.redux.actions.ReadyState;
import drataren.android.redux.rules.CancelExecutingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.workmates.recruit.action.SyncApplicantAction;
import drataren.workmates.recruit.action.SyncJobAction;
import drataren.workmates.recruit.model.AppModel;
import drataren.workmates.recruit.model.Applicant;
import drataren.workmates.recruit.model.ApplicantStatus;
import drataren.workmates.recruit.model.Job;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskList.models.constants.LoadType;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class RecruitStore extends FileStoreBase<RecruitStore.State> {
    /**
     * Each subject is private, so only code in this class can push values. The public observable
     * beside it exposes the stream read-only.
     */
    private final BehaviorSubject<List<AppModel>> _appsSource = BehaviorSubject.create();
    public final Observable<List<AppModel>> obsApps = _appsSource.asObservable();

    private final BehaviorSubject<Map<String, ApplicantStatus>> _statusSource = BehaviorSubject.create();
    public final Observable<Map<String, ApplicantStatus>> obsStatuses = _statusSource.asObservable();

    private final BehaviorSubject<DetectState<Job>> _jobsSource = BehaviorSubject.create();
    public final Observable<DetectState<Job>> obsJobs = _jobsSource.asObservable();

    private final BehaviorSubject<DetectState<Applicant>> _applicantSource = BehaviorSubject.create();
    public final Observable<DetectState<Applicant>> obsApplicants = _applicantSource.asObservable();

    /**
     * This subject is not seeded in onInitState, so a combineLatest over obsJobApplicants waits
     * for the first updateJobApplicants call.
     */
    private final BehaviorSubject<Map<String, DetectState<Applicant>>> _jobApplicantSource = BehaviorSubject.create();
    public final Observable<Map<String, DetectState<Applicant>>> obsJobApplicants = _jobApplicantSource.asObservable();

    @Override
    @SuppressWarnings("unchecked")
    protected void onInitState(Object value, Action0 callback) {
        // A fresh Model supplies the default for any slot that the saved array lacks or holds with
        // the wrong type.
        Model model = new Model();
        state = new State(model);

        // Saved values: apps, job state, applicant state, status map (see onSave)
        Object[] args = value instanceof Object[] ? (Object[]) value : new Object[0];

        // Each slot is read by position and checked only by raw type, which is why the generic
        // casts are unchecked.
        model.apps = args.length > 0 && args[0] instanceof List ? (List<AppModel>) args[0] : model.apps;
        model.jobState = args.length > 1 && args[1] instanceof DetectState ? (DetectState<Job>) args[1] : model.jobState;
        model.applicantState = args.length > 2 && args[2] instanceof DetectState ? (DetectState<Applicant>) args[2] : model.applicantState;
        model.statusMap = args.length > 3 && args[3] instanceof Map ? (Map<String, ApplicantStatus>) args[3] : model.statusMap;

        // An empty restored list drops lastDate, so the state keeps no date without data behind
        // it.
        if (CollectionHelper.isEmpty(model.jobState.mainData))
            model.jobState.lastDate = null;

        if (CollectionHelper.isEmpty(model.applicantState.mainData))
            model.applicantState.lastDate = null;

        // Emitting here lets obsApps, obsJobs, obsStatuses and obsApplicants replay the restored
        // values to subscribers.
        _appsSource.onNext(model.apps);
        _jobsSource.onNext(model.jobState);
        _statusSource.onNext(model.statusMap);
        _applicantSource.onNext(model.applicantState);

        callback.call();
    }

    @Override
    protected Rule[] createDispatchingRules() {
        // Registers one CancelExecutingRule for the job sync action class and one for the
        // applicant sync action class.
        return new Rule[]{
                new CancelExecutingRule(SyncJobAction.class),
                new CancelExecutingRule(SyncApplicantAction.class),
        };
    }

    @Override
    protected Object onSave() {
        // The order must match the indexes read in onInitState; jobApplicants is left out.
        return new Object[]{state.model().apps, state.model().jobState, state.model().applicantState, state.model().statusMap};
    }

    @Override
    protected boolean hasChanged(Date since) {
        return true;
    }

    public class State extends ReadyState<Model> {
        public State(Model t) {
            super(t);
        }

        /**
         * A null list is ignored. Otherwise the model keeps its own copy, while subscribers
         * receive the list that was passed in.
         */
        public void updateApps(List<AppModel> apps) {
            if (apps == null) return;

            model.apps = new ArrayList<>(apps);
            _appsSource.onNext(apps);
        }

        public boolean hasJobs() {
            return !CollectionHelper.isEmpty(model.jobState.mainData);
        }

        public void updateJobs(DetectResult<Job> result, LoadType loadType, long currentTime, boolean isConnected) {
            if (result == null) return;

            // ShareHelper.updateDetectState builds the next state from the result, the current
            // state, the load type, the time and connectivity. The returned state replaces the
            // model's state and is emitted.
            model.jobState = ShareHelper.updateDetectState(result, model.jobState, loadType, currentTime, isConnected);
            _jobsSource.onNext(model.jobState);
        }

        public void updateApplicants(DetectResult<Applicant> result, LoadType loadType, long currentTime, boolean isConnected) {
            if (result == null) return;

            model.applicantState = ShareHelper.updateDetectState(result, model.applicantState, loadType, currentTime, isConnected);
            _applicantSource.onNext(model.applicantState);
        }

        public void updateJobApplicants(String jobId, DetectResult<Applicant> result, LoadType loadType, long currentTime, boolean isConnected) {
            if (result == null || StringHelper.isEmpty(jobId)) return;

            // A job seen for the first time starts from an empty DetectState, and the updated
            // state is stored back under the job's id.
            DetectState<Applicant> jobState = model.jobApplicants.get(jobId);
            if (jobState == null) jobState = new DetectState<>();

            jobState = ShareHelper.updateDetectState(result, jobState, loadType, currentTime, isConnected);
            model.jobApplicants.put(jobId, jobState);

            // The whole map is emitted, so subscribers pick their job's entry out of it.
            _jobApplicantSource.onNext(model.jobApplicants);
        }

        public void updateApplicantStatus(List<ApplicantStatus> status) {
            if (status == null) return;

            // The list replaces the map entirely, so statuses missing from it disappear.
            model.statusMap.clear();
            int order = 0;

            // sortOrder follows list position, so three items get 0, 1 and 2. A repeated id keeps
            // its last item in the map. The passed items are modified in place.
            for (ApplicantStatus item : status) {
                model.statusMap.put(item.id, item);
                item.sortOrder = order++;
            }

            // The same map instance is emitted each time, so earlier receivers also see its later
            // contents.
            _statusSource.onNext(model.statusMap);
        }

        public void updateJob(Job job) {
            // Each list that exists is replaced by what its update call returns, and the state is
            // emitted even when both lists are null.
            if (job == null) return;

            if (model.jobState.mainData != null)
                model.jobState.mainData = model.jobState.mainData.update(job);

            if (model.jobState.searchData != null)
                model.jobState.searchData = model.jobState.searchData.update(job);

            _jobsSource.onNext(model.jobState);
        }
    }

    /**
     * Mutable holder for the store's data; every field starts non-null and empty.
     */
    public static class Model {
        public List<AppModel> apps = new ArrayList<>();
        public Map<String, ApplicantStatus> statusMap = new HashMap<>();
        public DetectState<Job> jobState = new DetectState<>();
        public DetectState<Applicant> applicantState = new DetectState<>();
        public Map<String, DetectState<Applicant>> jobApplicants = new HashMap<>();
    }
}
