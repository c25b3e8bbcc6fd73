package drataren.workmates.setting.ui.picker;

/**
 * Told the index of the item a LoopView settles on.
 */
public interface LoopListener {
    void onItemSelect(int item);
}
