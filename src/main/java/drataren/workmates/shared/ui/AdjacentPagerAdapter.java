/*
 * Supplies a state-saving fragment pager with pages from a list filled through addFragment, each
 * page taking 93% of the pager's width so the edge of the next page stays visible. Because
 * getItemPosition reports every item as gone, a data-set change notification makes the pager
 * rebuild all pages, so calling clear and then adding new fragments replaces the content.
 */
package drataren.workmates.shared.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdjacentPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> _fragments;

    public AdjacentPagerAdapter(FragmentManager fm) {
        super(fm);
        _fragments = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        return _fragments.get(position);
    }

    @Override
    public int getCount() {
        return _fragments.size();
    }

    @Override
    public float getPageWidth(int position) {
        return 0.93f;
    }

    public void addFragment(Fragment fragment) {
        _fragments.add(fragment);
    }

    public void clear() {
        _fragments.clear();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
