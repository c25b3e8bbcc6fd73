/*
 * Full-screen dialog that lets the user pick organizations for each posting type and returns the
 * choice as a map from type to lists of strings. Each enabled type becomes a header row held in
 * _orgSubject. The data view combines those headers with the people store's organization data, so
 * each header is followed by its active organizations. Tapping a header republishes the headers
 * with that one's expanded flag flipped and all others collapsed. Back and Cancel ask for
 * confirmation when the adapter's selection differs from the one passed in, while Apply hands a
 * non-empty selection to the apply callback and closes.
 */
package drataren.workmates.social.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.dialog.DialogBase;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.people.models.TempOrgData;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.models.Organization;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictOrgUIModel;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

public class RestrictPostingDialog extends DialogBase {

    private RecyclerView _recyclerView;
    private TextView _txtBack, _txtApply, _txtCancel;

    /**
     * Kept in a field so the confirm action can dismiss it; it is cleared after that.
     */
    private AlertDialog _confirmDialog;
    private RestrictOrgAdapter _adapter;
    private Action0 _cancelAction, _backAction;
    private Action1<Map<PostingType, ArrayList<String>>> _applyAction;

    /**
     * store the previous posting that selected by user
     */
    private Map<PostingType, ArrayList<String>> _prevSelectedItems;

    /**
     * Holds the current header rows; as a BehaviorSubject it lets the click callback read the
     * latest list through getValue and replays that list to each new subscriber.
     */
    private BehaviorSubject<List<RestrictOrgUIModel>> _orgSubject = BehaviorSubject.create();
    private ListDataView<RestrictOrgUIModel> _dataView;

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * The 1-based index of the last toggled header, or -1 when no scroll is pending; the header
     * click callback sets it and onDataChanged resets it.
     */
    private int _selectedPosition = -1;

    public RestrictPostingDialog(final Context context, boolean hasBackButton, boolean isShowLocation, boolean isShowDivision, boolean isShowDepartment, Map<PostingType, ArrayList<String>> previousSelection) {
        super(context, R.layout.restrict_posting_dialog);

        _prevSelectedItems = previousSelection;
        _txtBack = findViewById(R.id.txtBack);
        _txtApply = findViewById(R.id.txtApply);
        _txtCancel = findViewById(R.id.txtCancel);
        _recyclerView = findViewById(R.id.recyclerView);

        // Headers are added in the order location, department, division, with fixed order values
        // 0, 1 and 2; a type whose flag is false gets no header, so none of its organizations are
        // listed either.
        List<RestrictOrgUIModel> orgList = new ArrayList<>();

        if(isShowLocation){
            orgList.add(new RestrictOrgUIModel(context.getString(R.string.location), null, PostingType.LOCATION, 0, true, true));
        }
        if(isShowDepartment){
            orgList.add(new RestrictOrgUIModel(context.getString(R.string.department), null, PostingType.DEPARTMENT, 1, true, true));
        }
        if(isShowDivision){
            orgList.add(new RestrictOrgUIModel(context.getString(R.string.division), null, PostingType.DIVISION, 2, true, true));
        }
        // Pushed before the data view is built, so the combined source already has a header list
        // to work with.
        _orgSubject.onNext(orgList);
        
        _adapter = new RestrictOrgAdapter(new Action1<RestrictOrgUIModel>() {
            @Override
            public void call(RestrictOrgUIModel data) {
                if(data == null){
                    return;
                }
                // Every header is rebuilt through the five-argument constructor and collapsed,
                // then only the tapped type's flag is flipped. A tap on an expanded header
                // collapses it, and expanding one header collapses the others. Example: with
                // headers [LOCATION, DEPARTMENT] and a tap on a collapsed DEPARTMENT,
                // _selectedPosition becomes 2 and DEPARTMENT is expanded.
                List<RestrictOrgUIModel> newData = new ArrayList<>();
                List<RestrictOrgUIModel> prevData = _orgSubject.getValue();
                if(prevData == null) {
                    return;
                }
                int index = 0;
                for(RestrictOrgUIModel item : prevData){
                    index++;
                    RestrictOrgUIModel newItem = new RestrictOrgUIModel(item.text, item.organization, item.type, item.order, item.isShow);
                    newItem.isExpand = false;
                    if(newItem.type == data.type){
                        // remember the toggled item and flip its expanded state
                        _selectedPosition = index;
                        newItem.isExpand = !item.isExpand;
                    }
                    newData.add(newItem);
                }
                // Emitting the new list makes combineLatest run again, so the rows under each
                // header are rebuilt with the new flags.
                _orgSubject.onNext(newData);
            }
        });

        // Gives the adapter the starting selection that _hasChanged later compares against.
        _adapter.updateSelectedItems(_prevSelectedItems);

        _dataView = new ListDataView<RestrictOrgUIModel>(_recyclerView, _adapter) {
            @Override
            protected Observable<Collection<RestrictOrgUIModel>> createDataSource() {
                SocialStore socialStore = StoreFactory.get(SocialStore.class);
                TempPeopleStore peopleStore = StoreFactory.get(TempPeopleStore.class);
                // Without a people store there is no data source to return.
                if(peopleStore == null){
                    return null;
                }

                // combineLatest emits only after both the organization data and the header list
                // have a value, and again whenever either one changes.
                return Observable.combineLatest(peopleStore.obsOrganization, _orgSubject.asObservable(), new Func2<TempOrgData, List<RestrictOrgUIModel>, Collection<RestrictOrgUIModel>>() {
                    @Override
                    public Collection<RestrictOrgUIModel> call(TempOrgData orgData, List<RestrictOrgUIModel> orgModels) {
                        List<RestrictOrgUIModel> items = new ArrayList<>();

                        ImmutableSet<Organization> locationList = SocialUIHelper.getOldOrg(orgData.locations);
                        ImmutableSet<Organization> divisionList = SocialUIHelper.getOldOrg(orgData.divisions);
                        ImmutableSet<Organization> departmentList = SocialUIHelper.getOldOrg(orgData.departments);

                        // Each header is followed directly by its own active organizations, for
                        // example [Location, loc A, loc B, Department, dept C]; the child rows
                        // carry the header's type, order and expanded flag.
                        for(RestrictOrgUIModel item : orgModels){
                            items.add(item);

                            if(item.type == PostingType.LOCATION)
                                _addOrganization(locationList, items, item.type, item.order, item.isExpand);

                            if(item.type == PostingType.DEPARTMENT)
                                _addOrganization(departmentList, items, item.type, item.order, item.isExpand);

                            if(item.type == PostingType.DIVISION)
                                _addOrganization(divisionList, items, item.type, item.order, item.isExpand);
                        }
                        return items;
                    }
                });
            }

            @Override
            protected void onDataChanged(Collection<RestrictOrgUIModel> items) {
                super.onDataChanged(items);
                // Only a header tap sets the position, so plain data updates from the store never
                // scroll the list.
                if(_selectedPosition > -1){
                    _selectedPosition = -1;
                    scrollToTop();
                }
            }

            @Override
            protected ActionBase onSyncData() {
                return null;
            }
        };

        if(hasBackButton){
            _txtBack.setVisibility(View.VISIBLE);
        }else{
            _txtBack.setVisibility(View.GONE);
        }

        _txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // An unchanged selection closes the dialog straight away. Otherwise the form-dirty
                // dialog asks first, and only its confirm action closes this dialog and runs the
                // back callback.
                if (_hasChanged()) {
                    DialogInterface.OnClickListener confirmAction = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The confirmation is closed and released first, then this dialog, and
                            // only after that does the back callback run.
                            _confirmDialog.dismiss();
                            _confirmDialog = null;
                            dismiss();
                            if(_backAction != null){
                                _backAction.call();
                            }
                        }
                    };
                    _confirmDialog = UIHelper.getFormDirtyDlg1(v.getContext(), R.style.AlertDialogTheme, null, confirmAction);
                    _confirmDialog.show();
                } else {
                    dismiss();
                    if(_backAction != null){
                        _backAction.call();
                    }
                }
            }
        });

        _txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same flow as Back, except that it ends in the cancel callback.
                if (_hasChanged()) {
                    DialogInterface.OnClickListener confirmAction = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            _confirmDialog.dismiss();
                            _confirmDialog = null;
                            dismiss();
                            if(_cancelAction != null){
                                _cancelAction.call();
                            }
                        }
                    };
                    _confirmDialog = UIHelper.getFormDirtyDlg1(v.getContext(), R.style.AlertDialogTheme, null, confirmAction);
                    _confirmDialog.show();
                } else {
                    dismiss();
                    if(_cancelAction != null){
                        _cancelAction.call();
                    }
                }
            }
        });

        _txtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<PostingType, ArrayList<String>> selectedItems = _adapter.getSelectedItems();
                // A missing or empty selection leaves the dialog open and does not call the apply
                // callback.
                if(selectedItems == null || selectedItems.size() == 0){
                    return;
                }
                if(_applyAction != null){
                    _applyAction.call(selectedItems);
                }
                // The dialog closes whether or not an apply callback was set.
                dismiss();
            }
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers(){
        return new SubscriptionInfo[]{_dataView};
    }

    /**
     * Compares the adapter's current selection with the one given at construction, ignoring the
     * order inside each list. It returns false when either map is null.
     */
    private boolean _hasChanged(){
        boolean isChanged = false;
        Map<PostingType, ArrayList<String>> currentItems = _adapter.getSelectedItems();
        if(_prevSelectedItems == null || currentItems == null){
            return false;
        }

        // A different number of types counts as a change without any further checks.
        isChanged = _prevSelectedItems.size() != currentItems.size();
        if(isChanged){
            return isChanged;
        }

        for (Map.Entry<PostingType, ArrayList<String>> entry : _prevSelectedItems.entrySet()) {
            if(!currentItems.containsKey(entry.getKey())){
                isChanged = true;
                return isChanged;
            }
            ArrayList<String> prevList = entry.getValue();
            ArrayList<String> currList = currentItems.get(entry.getKey());
            // A type whose list is null on either side counts as unchanged.
            if(prevList == null || currList == null){
                continue;
            }

            // Lists count as the same when their sizes are equal and every old string is in the
            // new list. For example, [a,b] against [b,a] is unchanged, while [a,b] against [a,c]
            // is changed because b is missing.
            isChanged = prevList.size() != currList.size();
            if(isChanged){
               break;
            }

            for(String prevId : prevList){
                if(!currList.contains(prevId)){
                    isChanged = true;
                    break;
                }
            }

            if(isChanged){
                break;
            }
        }

        return isChanged;
    }

    /**
     * Appends one row for each active organization in the set; inactive ones are left out, and
     * null inputs add nothing.
     */
    private void _addOrganization(ImmutableSet<Organization> sourceList, List<RestrictOrgUIModel> destinationList, PostingType orgType, int orgOrder, boolean isExpand){
        if(sourceList == null || destinationList == null){
            return;
        }

        for(Organization org : sourceList){
            if(org.isActive){
                destinationList.add(new RestrictOrgUIModel(null, org, orgType, orgOrder, isExpand));
            }
        }
    }

    /**
     * The three callbacks are optional; each one is null-checked before it is called.
     */
    public void setCancelAction(Action0 cancelAction){
        _cancelAction = cancelAction;
    }

    public void setBackAction(Action0 backAction){
        _backAction = backAction;
    }

    public void setApplyAction(Action1<Map<PostingType, ArrayList<String>>> applyAction){
        _applyAction = applyAction;
    }
}
