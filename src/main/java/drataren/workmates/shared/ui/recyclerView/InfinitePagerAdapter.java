/*
 * Makes a looping pager by reporting 2000 pages per item, except for a single item, which gets one
 * page, and mapping each page to an item by modulo. One view per item is created and kept, since
 * destroyItem does nothing.
 */
package drataren.workmates.shared.ui.recyclerView;

import android.view.ViewGroup;

public abstract class InfinitePagerAdapter<T> extends LoopPagerAdapter<T> {
    @Override
    public int getCount() {
        int count = data.size();

        return count == 1 ? count : data.size() * 2000;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, getRealPosition(position));
    }

    @Override
    public void bindDataPosition(int position) {
        position = getRealPosition(position);
        super.bindDataPosition(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    public int getMiddlePosition() {
        return getCount() / 2;
    }

    /**
     * With 3 items the count is 6000 and the middle page 3000 maps to item 0; an empty list
     * divides by 1 instead of 0.
     */
    public int getRealPosition(int position) {
        int count = data.size();

        if (count == 0) {
            count = 1;
        }

        return position % count;
    }
}
