/*
 * Receives range-level change notifications that the detection classes replay after editing the
 * backing list.
 */
package drataren.android.common.ui.recyclerView.adapter.detectChangesHelper;

public interface DataNotifier {

  void notifyItemRangeChanged(int positionStart, int itemCount);

  void notifyItemRangeInserted(int positionStart, int itemCount);

  void notifyItemRangeRemoved(int positionStart, int itemCount);

  void notifyDataSetChanged();
}
