/*
 * Lets the user pick skills from the PeopleStore skill list, search it, and add new skill names
 * when the store allows creating them, then returns the choice to the caller. The store's skill
 * model and the names added here are merged through combineLatest into one list for the adapter.
 * Typing filters the adapter after a delay. onDataChanged then decides whether the list, the
 * add-skill row, the duplicate error or the no-result view is shown. The adapter's selection
 * callback turns the header's save action on or off, and saving puts the selected skills into the
 * result intent before finishing.
 */
package drataren.workmates.people.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.people.models.CreateSkillModel;
import drataren.workmates.people.models.SkillItem;
import drataren.workmates.people.models.SkillResultModel;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.people.store.actions.SyncSkillAction;
import drataren.workmates.shared.listener.DelayTextChangedWatcher;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.view.HeaderActionView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

public class PeopleSkillActivity extends ProcessActivity {
    private HeaderActionView _actionView;

    private EditText _edtSearch;
    private ImageView _imgClear;
    private View _noResultView;
    private ImageView _imgSearch;
    private RecyclerView _recyclerView;

    private ListDataView<SkillItem> _dataView;
    /**
     * Replaced in onCreateContentView by the names passed to startActivityResult; the adapter
     * receives these.
     */
    private List<String> _prevSkills;
    /**
     * Names added in this session; a copy of this list is pushed into _source after each addition.
     */
    private List<String> _extraSkills;
    private TextView _txtSkill;
    private TextView _txtErrorSkill;
    private View _addSkillView;

    private PeopleSkillAdapter _adapter;
    /**
     * Updated from canCreate each time the combined source emits, and read by onDataChanged.
     */
    private boolean _allowAdd = false;
    private boolean _allowSave = false;
    /**
     * Seeded with an empty list because combineLatest emits only after every source has emitted
     * once; without the seed nothing would show until a skill was added.
     */
    private BehaviorSubject<ArrayList<String>> _source;

    public PeopleSkillActivity() {
        _prevSkills = new ArrayList<>();
        _extraSkills = new ArrayList<>();
        _source = BehaviorSubject.create(new ArrayList<>());
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.people_skill_activity);
        _prevSkills = getIntent().getStringArrayListExtra("$skills");

        _actionView = findViewById(R.id.headerActionView);
        _actionView.setActionText(getResources().getString(R.string.add));
        _actionView.setTitle(getResources().getString(R.string.add_skill));
        _actionView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        _txtSkill = findViewById(R.id.txtSkill);
        _edtSearch = findViewById(R.id.edtSearch);
        _addSkillView = findViewById(R.id.addSkillView);
        _imgClear = findViewById(R.id.imgClear);
        _imgSearch = findViewById(R.id.imgSearch);
        _noResultView = findViewById(R.id.noResultView);
        _recyclerView = findViewById(R.id.recyclerView);
        _txtErrorSkill = findViewById(R.id.txtErrorSkill);

        // The callback recounts the selected skills: with none, saving is disabled and the number
        // is 0; with two, saving is enabled and 2 is shown.
        _adapter = new PeopleSkillAdapter(_prevSkills, new Action0() {
            @Override
            public void call() {
                List<SkillItem> selectedSkills = _adapter.getSelectedSkills();
                _allowSave = !CollectionHelper.isEmpty(selectedSkills);
                _actionView.enableAction(_allowSave);
                _actionView.setNumber(_allowSave ? selectedSkills.size() : 0);
            }
        });

        _dataView = new ListDataView<SkillItem>(_recyclerView, _adapter) {
            @Override
            protected ActionBase onSyncData() {
                return new SyncSkillAction(true);
            }

            @Override
            protected Observable<Collection<SkillItem>> createDataSource() {
                // Re-runs the merge with the latest value of each source whenever the store's
                // skill model or _source emits.
                return Observable.combineLatest(
                        StoreFactory.get(PeopleStore.class).obsSkillModel,
                        _source,
                        new Func2<CreateSkillModel, List<String>, Collection<SkillItem>>() {
                            @Override
                            public Collection<SkillItem> call(CreateSkillModel skillModel, List<String> newSkills) {
                                _allowAdd = skillModel != null && skillModel.canCreate;
                                List<SkillItem> result = new ArrayList<SkillItem>();

                                // A null model or a null skill list gives no store items, so the
                                // result holds only the added names.
                                if (skillModel != null && skillModel.skills != null)
                                    result.addAll(skillModel.skills);

                                if (newSkills != null && newSkills.size() > 0) {
                                    List<SkillItem> skillItems = new ArrayList<>();
                                    for (String item : newSkills) {
                                        // Skip names already present in the store's skills (case-insensitive)
                                        boolean exists = false;
                                        // Each added name is checked only against the store items,
                                        // because the new items go into skillItems and are
                                        // appended after the loop. If the store has "Java", an
                                        // added "java" is dropped. Repeats among the added names
                                        // are blocked earlier by _containsSkill.
                                        for (SkillItem existing : result) {
                                            if (StringHelper.equalsIgnoreCase(existing.name, item)) {
                                                exists = true;
                                                break;
                                            }
                                        }
                                        if (!exists) {
                                            SkillItem skillItem = new SkillItem();
                                            skillItem.name = item;
                                            skillItems.add(skillItem);
                                        }
                                    }
                                    result.addAll(skillItems);
                                }

                                return result;
                            }
                        });
            }

            @Override
            protected void onDataChanged(Collection<SkillItem> skillItems) {
                super.onDataChanged(skillItems);
                // editEmpty is computed before trimming. The trimmed text goes into _txtSkill,
                // which the add click reads, so " Go " is added as "Go".
                String newSkill = _edtSearch.getText().toString();
                boolean editEmpty = StringHelper.isEmpty(newSkill);
                boolean hasData = skillItems != null && skillItems.size() > 0;

                if (newSkill != null) newSkill = newSkill.trim();
                boolean containsSkill = _adapter.hasSkill(newSkill);
                _txtSkill.setText(newSkill);
                _edtSearch.setHint(getResources().getString(_allowAdd ? R.string.skill_hint_text : R.string.search_hint));
                // When no items match, the search is not empty and adding is allowed, the add row
                // shows if the adapter lacks the name, otherwise the error shows. When adding is
                // not allowed, the no-result view shows instead. When items match, only the list
                // shows.
                _addSkillView.setVisibility(!hasData && !containsSkill && !editEmpty && _allowAdd ? View.VISIBLE : View.GONE);
                _txtErrorSkill.setVisibility(!hasData && containsSkill && !editEmpty && _allowAdd ? View.VISIBLE : View.GONE);
                _recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
                _noResultView.setVisibility(!hasData && !editEmpty && !_allowAdd ? View.VISIBLE : View.GONE);
            }
        };

        _actionView.setActionListener(new Action0() {
            @Override
            public void call() {
                // Guards against saving when nothing is selected, even if the action is tapped.
                if (!_allowSave) return;

                // The selected skills return under the same "$skills" key the input used, but
                // wrapped in a SkillResultModel.
                ArrayList<SkillItem> selectedSkills = _adapter.getSelectedSkills();
                SkillResultModel skillResult = new SkillResultModel();
                skillResult.skills = selectedSkills;

                Intent resultIntent = new Intent();
                resultIntent.putExtra("$skills", skillResult);
                setResult(RESULT_OK, resultIntent);
                UIHelper.hideKeyboard(_edtSearch);
                finish();
            }
        }, new Action0() {
            @Override
            public void call() {
                UIHelper.hideKeyboard(_edtSearch);
                finish();
            }
        });

        _addSkillView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the trimmed name from _txtSkill rather than from the search box.
                String newSkill = _txtSkill.getText().toString();
                // Skips an empty name and any name already added in this session, compared
                // case-insensitively.
                if (StringHelper.isEmpty(newSkill) || _containsSkill(newSkill)) return;

                _extraSkills.add(newSkill);
                _adapter.addSkill(newSkill);
                _edtSearch.setText(null);
                // A copy is emitted so that later additions do not change the list the subject
                // already holds; this triggers the merge in createDataSource.
                _source.onNext(new ArrayList<>(_extraSkills));
            }
        });

        // Filtering runs after the delay, and the clear button appears only while there is text.
        _edtSearch.addTextChangedListener(new DelayTextChangedWatcher(){
            @Override
            protected void onDelayChanged(String text) {
                _adapter.filter(text);
                _imgClear.setVisibility(StringHelper.isEmpty(text) ? View.GONE : View.VISIBLE);
            }
        });

        _imgClear.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                _edtSearch.setText(null);
                UIHelper.hideKeyboard(_edtSearch);
            }
        });

        _imgSearch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                UIHelper.showKeyboard(PeopleSkillActivity.this, _edtSearch);
            }
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[] {_dataView};
    }

    /**
     * Compares case-insensitively, and only against names added in this session, not against the
     * store's skills.
     */
    private boolean _containsSkill(String skill) {
        for (String s : _extraSkills) {
            if (StringHelper.equalsIgnoreCase(s, skill))
                return true;
        }

        return false;
    }

    /**
     * Starts this screen for a result, passing the previously chosen names under "$skills".
     */
    public static void startActivityResult(Activity activity, ArrayList<String> skills, int requestCode) {
        Intent intent = new Intent(activity, PeopleSkillActivity.class);
        intent.putStringArrayListExtra("$skills", skills);
        activity.startActivityForResult(intent, requestCode);
    }
}
