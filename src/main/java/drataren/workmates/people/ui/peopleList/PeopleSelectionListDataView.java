package drataren.workmates.people.ui.peopleList;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.ui.LoadingIndicator;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.shared.utilities.CollectionHelper;

import rx.Observable;

/**
 * List data view over people that marks pre-selected people as selected in the adapter when the
 * people data arrives.
 */
public class PeopleSelectionListDataView extends ListDataView<PeopleUIModel>
{
	/**
	 * Ids not yet matched. Each id is removed once its person is selected, so a later data load
	 * does not select it again.
	 */
	protected final List<String> preSelectedIds = new ArrayList<>();
    protected final PeopleUISource peopleUISource;

	/**
	 * Creates a new instance of the {@Link PeopleSelectionListDataView} with pre-specified loading indicator, content view and adapter
	 * @param preSelectedIds the identifiers of pre-selected people to auto-checking after data-source loaded
	 * @param loadingIndicator a {@Link LoadingIndicator} displayed while load new data
	 * @param contentView the content view for displaying items which MUST be a {@Link RecyclerView}
	 * @param adapter a {@Link RecyclerView.Adapter} used for binding item view
	 */
	public PeopleSelectionListDataView(List<String> preSelectedIds, LoadingIndicator loadingIndicator, RecyclerView contentView, PeopleListAdapter adapter)
	{
		super(loadingIndicator, contentView, adapter);
        this.peopleUISource = new PeopleUISource();

        if (preSelectedIds != null)
        {
            this.preSelectedIds.addAll(preSelectedIds);
        }
	}

    @Override
    protected ActionBase onSyncData()
    {
        return null;
    }

    @Override
    protected Observable<Collection<PeopleUIModel>> createDataSource()
    {
        return peopleUISource.peoples();
    }

	@Override
	protected void onDataChanging(Collection<PeopleUIModel> e)
	{
		// Runs only while unmatched ids remain and the incoming collection has items.
		if (!CollectionHelper.isEmpty(this.preSelectedIds) && !CollectionHelper.isEmpty(e))
		{
			for (PeopleUIModel model: e)
			{
				if (this.preSelectedIds.contains(model.getId()))
				{
					((PeopleListAdapter) this.adapter).selectedItems.add(model);
					this.preSelectedIds.remove(model.getId());
				}
			}
		}

		// Called after the selection step, so selectedItems is already filled when the base class
		// receives the new data.
		super.onDataChanging(e);
	}
}
