/*
 * Lists skill items sorted by localized name and tracks which ones the user has checked. Every
 * view holder gets the same check action, which adds or removes the item in _selectedSkills and
 * then fires the change callback. Binding then sets each checkbox from that list. The filter hides
 * any item whose name is in the constructor's list, ignoring case. addSkill puts a name-only item
 * straight into the selection.
 */
package drataren.workmates.people.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.people.models.SkillItem;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.StringHelper;

import rx.functions.Action0;
import rx.functions.Action2;

public class PeopleSkillAdapter extends DetectChangesRecyclerAdapter<SkillItem, SkillViewHolder> {
    private final ArrayList<String> _skills = new ArrayList<>();
    private final ArrayList<SkillItem> _selectedSkills = new ArrayList<SkillItem>();
    private Action0 _skillChangedAction;

    public PeopleSkillAdapter(List<String> skillList, Action0 skillChangedAction){
        // A null list leaves _skills empty, so the filter hides nothing and hasSkill always
        // returns false.
        if(skillList != null) _skills.addAll(skillList);
        _skillChangedAction = skillChangedAction;
    }

    @Override
    protected int onSort(SkillItem lhs, SkillItem rhs) {
        return LocalizeUtil.compare(lhs.name, rhs.name);
    }

    @Override
    public SkillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.skill_item_view, parent, false);
        SkillViewHolder viewHolder = new SkillViewHolder(v);
        viewHolder.setCheckAction(_checkAction);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SkillViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The checkbox is recomputed on every bind, so a recycled holder shows the state of its
        // current item and not the state of its previous one.
        holder.showSelected(_selectedSkills);
    }

    /**
     * The callback fires on every call, even when nothing changed. Adding an item that is already
     * selected, or removing one that is absent, leaves the list as it was.
     */
    private Action2<SkillItem, Boolean> _checkAction = new Action2<SkillItem, Boolean>() {
        @Override
        public void call(SkillItem skill1, Boolean added) {
            if(added == null || skill1 == null) return;

            SkillItem skill2 = null;
            for(SkillItem item : _selectedSkills) {
                if (StringHelper.equals(skill1.id, item.id) && StringHelper.equals(skill1.name, item.name)) {
                    skill2 = item;
                    break;
                }
            }

            if(added && skill2 == null) _selectedSkills.add(skill1);
            else if(!added && skill2 != null) _selectedSkills.remove(skill2);

            if (_skillChangedAction != null) _skillChangedAction.call();
        }
    };

    @Override
    protected boolean isMatchedFilter(SkillItem item, String constraint) {
        // Example: with "Java" among the constructor's skills, an item named "java" is hidden even
        // when the constraint is empty.
        if(item == null || _containSkill(item.name)) return false;

        return StringHelper.isEmpty(constraint) || StringHelper.containsIgnoreCase(item.name, constraint);
    }

    private boolean _containSkill(String skill1) {
        for(String skill2 : _skills){
            if(StringHelper.equalsIgnoreCase(skill2, skill1)) return true;
        }
        return false;
    }

    public void addSkill(String skillName){
        SkillItem item = new SkillItem();
        item.name = skillName;
        // Unlike the check action, this does no duplicate check, so adding the same name twice
        // gives two entries.
        _selectedSkills.add(item);
        if(_skillChangedAction != null) _skillChangedAction.call();
    }

    public boolean hasSkill(String skillName) {
        for(String skill2 : _skills){
            if(StringHelper.equalsIgnoreCase(skill2, skillName)) return true;
        }
        return false;
    }

    public ArrayList<SkillItem> getSelectedSkills() {
        // The live list is returned, so a caller that changes it also changes which rows show as
        // checked.
        return _selectedSkills;
    }
}
