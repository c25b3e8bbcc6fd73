/*
 * Two-level header contract: each position gets a header id and a sub-header id, and each level
 * has its own holder type to create and bind.
 */
package drataren.workmates.shared.ui.recyclerView;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface DoubleHeaderAdapter<H extends RecyclerView.ViewHolder, S extends RecyclerView.ViewHolder> {
    long getHeaderId(int position);

    long getSubHeaderId(int position);

    H onCreateHeaderHolder(ViewGroup parent);

    S onCreateSubHeaderHolder(ViewGroup parent);

    void onBindHeaderHolder(H holder, int position);

    void onBindSubHeaderHolder(S holder, int position);
}
