/*
 * Persistent store for the people directory, person skills and the skill creation model,
 * publishing each through RxJava BehaviorSubjects. The inner State class is the write path: it
 * changes the Model, then pushes the changed value to its subject, so subscribers see updates in
 * the order the State methods run. onInitState rebuilds the Model from the six-slot array that
 * onSave returns. The dispatching rules arrange how the people, status, profile and skill sync
 * actions are sequenced or cancelled, and the dispatcher resumes when the network comes back.
 */
package drataren.workmates.people.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.redux.actions.ReadyState;
import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.rules.SequenceRule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.people.models.CreateSkillModel;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleSkill;
import drataren.workmates.people.store.actions.AddPeopleAction;
import drataren.workmates.people.store.actions.SyncPeopleListAction;
import drataren.workmates.people.store.actions.SyncPreviousPeopleListAction;
import drataren.workmates.people.store.actions.SyncProfileAction;
import drataren.workmates.people.store.actions.SyncSkillAction;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.actions.SyncPeopleStatusAction;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class PeopleStore extends FileStoreBase<PeopleStore.State> implements NetworkStore{

    private BehaviorSubject<ImmutableSet<People>> _peopleSource;

    public final Observable<ImmutableSet<People>> peoples;


    /**
     * Index from person id to person, refreshed by _notifyPeoplesChanged. This class exposes no
     * public observable for it.
     */
    private BehaviorSubject<Map<String, People>> _indexByIdsSource;

    private BehaviorSubject<Boolean> _loadingSource;
    public final Observable<Boolean> obsLoading;

    private   BehaviorSubject<CreateSkillModel> _skillModelSource;
    public  final Observable<CreateSkillModel> obsSkillModel;

    private   BehaviorSubject<Map<String, PeopleSkill>> _peopleSkillSource;
    public  final Observable<Map<String, PeopleSkill>> obsPeopleSkill;


    public PeopleStore(){
        super();

        _peopleSource = BehaviorSubject.create();
        peoples = _peopleSource.asObservable();

        _indexByIdsSource = BehaviorSubject.create();

        _loadingSource = BehaviorSubject.create();
        obsLoading = _loadingSource.asObservable();

        _skillModelSource = BehaviorSubject.create();
        obsSkillModel = _skillModelSource.asObservable();

        _peopleSkillSource = BehaviorSubject.create();
        obsPeopleSkill = _peopleSkillSource.asObservable();
    }

    public class State extends ReadyState<Model>{

        public State(Model model) {
            super(model);
        }

        /**
         * A null time is ignored, so the earlier timestamp is kept.
         */
        public void setLastUpdatedTime(Date value){
            if(value != null) {
                model().lastUpdated = value;
            }
        }

        public void setRefId(String value){
            model().refId = value;
        }

        /**
         * Each incoming person gets setDefaultValues before merging. addOrUpdate produces the set
         * that is assigned back before subscribers are notified. An empty collection returns early
         * and emits nothing.
         */
        public void addPeoples(Collection<People> peoples){

            if(CollectionHelper.isEmpty(peoples)){
                return;
            }

            for (People item : peoples) {
                item.setDefaultValues();
            }

            model.peoples = model().peoples.addOrUpdate(peoples);
            _notifyPeoplesChanged();

        }

        /**
         * Only updates a person already in the set. The loop looks for a matching id and, on the
         * first match, merges the new instance through addPeoples. An unknown id is ignored,
         * whereas forceUpdatePeople below inserts it anyway.
         */
        public void updatePeople(People people){
            if(people == null){
                return;
            }

            for (People item: model().peoples) {
                if(StringHelper.equals(item.getId(), people.getId())){
                    List<People> listPeople = new ArrayList<>();
                    listPeople.add(people);
                    addPeoples(listPeople);
                break;
                }
            }
        }

        /**
         * Adds or replaces the person without first checking the current set, so a new id is
         * inserted.
         */
        public void forceUpdatePeople(People people){
            List<People> listPeople = new ArrayList<>();
            listPeople.add(people);
            addPeoples(listPeople);
        }


        /**
         * The loading flag is not part of the Model, so onSave does not persist it.
         */
        public void updateLoading(Boolean loading) {
            _loadingSource.onNext(loading);
        }

        public void updateSkillModel(CreateSkillModel skillModel) {

            if(skillModel == null ){
                return;
            }

            model.skillModel = skillModel;

            _skillModelSource.onNext(model.skillModel);
        }

        /**
         * Skills are merged by id into the model's map, so a later skill with the same id replaces
         * an earlier one. The same map instance is emitted each time, so subscribers hold a
         * reference to the live map.
         */
        public void updateSkills(List<PeopleSkill> skills){

            if(CollectionHelper.isEmpty(skills)){
                return;
            }

            for (PeopleSkill skill: skills) {
                model.skills.put(skill.id, skill);
            }

            _peopleSkillSource.onNext(model.skills);
        }

        public void updateSkill(PeopleSkill skill) {

            if(skill == null ){
                return;
            }

            model.skills.put(skill.id, skill);

            _peopleSkillSource.onNext(model.skills);
        }

        /**
         * Only stored in the model; no subject emits it.
         */
        public void updateSkillRefId(String skillRefId) {
            model.skillRefId = skillRefId;
        }
    }

    public class Model
    {
        protected Date lastUpdated ;
        protected String  refId;
        protected ImmutableSet<People> peoples;

        protected Map<String, PeopleSkill> skills;
        protected String skillRefId;
        protected CreateSkillModel skillModel;

        /**
         * Starts with an empty skillRefId, an empty people set and an empty skill map.
         * lastUpdated, refId and skillModel start as null.
         */
        public Model()
        {
            this.skillRefId = "";
            this.peoples = new  ImmutableSet<People>(new People[0]);
            this.skills = new HashMap<>();
        }

        public Date getLastUpdatedTime(){
            return lastUpdated;
        }

        /**
         * Scans the set in order and returns the first person whose id matches, or null if none
         * does.
         */
        public People getPeopleById(String peopleId){
          for (People item:peoples) {
              if(StringHelper.equals(peopleId, item.getId())){
                  return item;
              }
          }
          return null;
        }

        public String getRefId(){
            return refId;
        }


    }
    /**
     * Returns the last value pushed to the people subject. It stays empty until
     * _notifyPeoplesChanged runs, because onInitState pushes no people.
     */
    public ImmutableSet<People> getPeoples(){
        return _peopleSource.getValue();
    }

    /**
     * Always emits the current set, even an empty one, but rebuilds the id index only for a
     * non-empty set. So once the set becomes empty, the index keeps its last map.
     */
    private void _notifyPeoplesChanged()
    {
        ImmutableSet<People> people =state.model().peoples;
        _peopleSource.onNext(people);
        if(CollectionHelper.isEmpty(people))
            return;

        Map<String, People> map = people.toMap(new Func1<People, String>() {
            @Override
            public String call(People people) {
                return people.getId();
            }
        });

        _indexByIdsSource.onNext(map);
    }

    /**
     * Reports a change for any expiry time.
     */
    @Override
    protected boolean hasChanged(Date expiredTime) {
        return true;
    }

    @Override
    protected void onInitState(Object initData, Action0 onComplete) {
        Model model=new Model();

        // Reads the saved array by position: 0 people, 1 last updated time, 2 refId, 3 skills map,
        // 4 skillRefId, 5 skill model. A missing slot or a value of the wrong type keeps the Model
        // default. A non-array initData becomes an empty array, so every field keeps its default.
        Object[] arrData = initData instanceof Object[] ? (Object[]) initData : new Object[]{};
        Object dataPeople = arrData.length > 0 ? arrData[0] : null;
        model.peoples = dataPeople instanceof ImmutableSet ? (ImmutableSet<People>) dataPeople : model.peoples;
        Object dataLastUpdated = arrData.length > 1 ? arrData[1] : null;
        model.lastUpdated = dataLastUpdated instanceof Date ? (Date) dataLastUpdated : model.lastUpdated;
        Object dataRefId = arrData.length > 2 ? arrData[2] : null;
        // refId and skillRefId accept any non-null object and store its toString.
        model.refId = dataRefId != null ? dataRefId.toString() : model.refId;

        Object dataSkills = arrData.length > 3 ? arrData[3] : null;
        model.skills = dataSkills instanceof Map ? (Map<String, PeopleSkill>) dataSkills : model.skills;

        Object dataSkillRefId = arrData.length > 4 ? arrData[4] : null;
        model.skillRefId =  dataSkillRefId != null ? dataSkillRefId.toString() : model.skillRefId;

        Object dataSkillModel = arrData.length > 5 ? arrData[5] : null;
        model.skillModel = dataSkillModel instanceof CreateSkillModel ? (CreateSkillModel) dataSkillModel : model.skillModel;

        this.state = new State(model);

        // The skill subjects are fed only after onComplete returns, so work done in that callback
        // runs before subscribers see the restored skills and skill model.
        onComplete.call();

        _peopleSkillSource.onNext(this.state.model().skills);
        _skillModelSource.onNext(this.state.model().skillModel);
    }

    @Override
    protected Object onSave() {
        // Slot 0 is written as null, so the people set is not persisted. On the next onInitState,
        // slot 0 is not an ImmutableSet, so the people list starts empty.
        Object[] data = new Object[6];
        data[0] = null;
        data[1]= state.model().lastUpdated;
        data[2] = state.model().refId;
        data[3] = state.model().skills;
        data[4] = state.model().skillRefId;
        data[5] = state.model().skillModel;
        return data;
    }



    @Override
    protected Rule[] createDispatchingRules() {
        // SyncPeopleListAction and SyncPreviousPeopleListAction share one SequenceRule, and
        // AddPeopleAction has its own. Four sync actions each get a CancelDispatchingRule.
        return new Rule[]{
                new SequenceRule(SyncPeopleListAction.class,SyncPreviousPeopleListAction.class),
                new CancelDispatchingRule(SyncPeopleListAction.class),
                new CancelDispatchingRule(SyncPeopleStatusAction.class),
                new CancelDispatchingRule(SyncProfileAction.class),
                new CancelDispatchingRule(SyncSkillAction.class),
                new SequenceRule(AddPeopleAction.class)};

    }

    @Override
    public void onNetworkTurnOn() {
        // Resumes the dispatcher when connectivity returns. Going offline triggers nothing in this
        // store.
        dispatcher.resume();
    }

    @Override
    public void onNetworkTurnOff() {

    }
}
