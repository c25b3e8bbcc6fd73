/*
 * Builds the kudos widget model for one employee by combining that employee's received and given
 * kudos and totals from KudosStore with the people list from TempPeopleStore. combineLatest waits
 * until all five streams have emitted once, then rebuilds the whole model on every later emission
 * from any of them. Employee ids in each kudos are resolved to People, and both lists are sorted
 * newest first.
 */
package drataren.workmates.kudos.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.home.model.KudosWidgetUIModel;
import drataren.workmates.kudos.models.GivenKudos;
import drataren.workmates.kudos.models.GivenKudosUIModel;
import drataren.workmates.kudos.models.ReceivedKudos;
import drataren.workmates.kudos.models.ReceivedKudosUIModel;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.utilities.DateTimeHelper;

import rx.Observable;

public class KudosUISource {
    private final KudosStore kudosStore;
    private final TempPeopleStore peopleStore;

    /**
     * Stores are looked up once here; if either lookup gives null, obsWidgetSource returns null
     * for every call.
     */
    public KudosUISource() {
        kudosStore = StoreFactory.get(KudosStore.class);
        peopleStore = StoreFactory.get(TempPeopleStore.class);
    }

    public Observable<KudosWidgetUIModel> obsWidgetSource(String employeeId) {
        // Callers get null rather than an observable when a store is unavailable.
        if (kudosStore == null || peopleStore == null) {
            return null;
        }

        return Observable.combineLatest(
                kudosStore.getReceivedKudosSource(employeeId),
                kudosStore.getReceivedCountSource(employeeId),
                kudosStore.getGivenKudosSource(employeeId),
                kudosStore.getGivenCountSource(employeeId),
                peopleStore.obsTempPeople,
                (receivedList, receivedCount, givenList, givenCount, people) -> {
                    KudosWidgetUIModel model = new KudosWidgetUIModel();
                    // Null totals, e.g. an employee with no refresh page yet, are shown as 0.
                    model.setGivenCount(givenCount != null ? givenCount : 0);
                    model.setReceivedCount(receivedCount != null ? receivedCount : 0);

                    // A null list leaves the widget's received list unset rather than empty.
                    if (receivedList != null) {
                        List<ReceivedKudosUIModel> kudosList = new ArrayList<ReceivedKudosUIModel>();

                        for (ReceivedKudos kudo : receivedList) {
                            // The sender is passed as whatever PeopleHelper returns, with no null
                            // check, unlike given recipients below.
                            kudosList.add(new ReceivedKudosUIModel(kudo, PeopleHelper.getPeople(people, kudo.givenByEmployeeId)));
                        }

                        // Arguments are passed as o2, o1, reversing compareDate's order so the
                        // newest createdOn comes first.
                        Collections.sort(kudosList,
                                (ReceivedKudosUIModel o1, ReceivedKudosUIModel o2) ->
                                        DateTimeHelper.compareDate(o2.kudos.createdOn, o1.kudos.createdOn)
                        );
                        model.setReceived(kudosList);
                    }

                    if (givenList != null) {
                        List<GivenKudosUIModel> kudosList = new ArrayList<GivenKudosUIModel>();

                        for (GivenKudos kudo : givenList) {
                            List<People> listPeople = new ArrayList();
                            // Recipient ids that do not resolve to a People are skipped, so a
                            // kudos can end up with fewer recipients than ids.
                            for (String employeeId1 : kudo.receivedEmployeeIds) {
                                People obj = PeopleHelper.getPeople(people, employeeId1);
                                if (obj != null) {
                                    listPeople.add(obj);
                                }
                            }

                            kudosList.add(new GivenKudosUIModel(kudo, listPeople));
                        }

                        // Same reversed comparison as the received list: newest first.
                        Collections.sort(kudosList,
                                (GivenKudosUIModel o1, GivenKudosUIModel o2) ->
                                        DateTimeHelper.compareDate(o2.kudos.createdOn, o1.kudos.createdOn)
                        );
                        model.setGiven(kudosList);
                    }

                    return model;
                });
    }
}
