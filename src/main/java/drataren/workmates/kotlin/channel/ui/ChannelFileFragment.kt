/*
 * Shows a channel's files and folders in a list that is rebuilt each time the filter subject
 * emits, and lets the user move into folders and either open files or pick them. The
 * BehaviorSubject holds the current folder id and search text. updateFilter replaces it, and
 * ChannelHelper.obsChannelFiles turns those values into list items. Tapping a folder pushes it
 * onto the folders stack and starts a sync for that folder, while canBack pops the stack and
 * restores the parent. In selection mode, picked files collect in a map keyed by id and are
 * returned through resultAction inside DataParams.
 */
package drataren.workmates.kotlin.channel.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.SimpleItemAnimator
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.database.action.ActionBase
import drataren.workmates.R
import drataren.workmates.kotlin.channel.action.SyncChannelFileAction
import drataren.workmates.kotlin.channel.action.UpdateSortFileAction
import drataren.workmates.kotlin.channel.model.ChannelFileFilter
import drataren.workmates.kotlin.channel.model.ChannelFileItem
import drataren.workmates.kotlin.channel.model.ChannelFileUIModel
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.share.dialog.SortDialog
import drataren.workmates.kotlin.share.fragment.ListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.holder.LoadingHolder
import drataren.workmates.kotlin.share.model.DataParamType
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.model.ResourceType

class ChannelFileFragment : ListFragment<ChannelFileUIModel, RecyclerViewHolder<ChannelFileUIModel>>() {
    private var sortDialog: SortDialog? = null
    private var channelId: String? = null
    private var isSelect: Boolean = false
    /**
     * Starts with an empty filter, so a subscriber gets a value at once and the root folder is
     * listed before any navigation.
     */
    private val obsFilter: BehaviorSubject<ChannelFileFilter> = BehaviorSubject.createDefault(ChannelFileFilter())
    /**
     * Stack of (title, folder id) pairs for the opened folders; when it is empty the root is
     * shown, and the root's folder id is null.
     */
    private val folders = arrayListOf<Pair<String?, String?>>()
    /**
     * Picks are keyed by item id, so toggling the same file twice adds and then removes a single
     * entry.
     */
    private var files = hashMapOf<String, ChannelFileItem>()

    override fun onSwipeRefresh() {
        super.onSwipeRefresh()
        // Syncs only the folder now on screen, read from the latest filter value.
        SyncChannelFileAction(channelId, obsFilter.value?.folderId).start()
    }

    override fun onInitArguments() {
        super.onInitArguments()
        val data = ActivityHelper.getSerializable(arguments) ?: DataParams()
        // Selection mode is on only when the caller passed DataParams of type CHANNEL_FILE; when
        // there are no arguments, a default DataParams is used instead.
        isSelect = data.type == DataParamType.CHANNEL_FILE
        channelId = data.channelId
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        SyncChannelFileAction(channelId, obsFilter.value?.folderId).start()
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_channel_file
    }

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)

        headerView?.showBack(true)
        headerView?.showSearch(true)
        headerView?.setTitle(getString(R.string.Files))

        // Init data
        sortDialog = SortDialog(view.context)
        emptyView = view.findViewById(R.id.emptyView)
        internetView = view.findViewById(R.id.noInternetView)
        emptySearchView = view.findViewById(R.id.emptySearchView)
        loadingHolder = LoadingHolder(view.findViewById(R.id.loadingView))
        emptyView?.findViewById<TextView>(R.id.txtEmptyText)?.text = getString(R.string.This_folder_is_empty)
        val animator = recyclerView.itemAnimator
        if (animator is SimpleItemAnimator) {
            // Without change animations, rows updated by a new emission are redrawn in place
            // instead of cross-faded.
            animator.supportsChangeAnimations = false
        }

        // Register action
        sortDialog?.setSortAction { sort, asc -> UpdateSortFileAction(channelId, sort, asc, null).start() }
        // Closes the screen only at the root; deeper down, canBack moves up one folder and the
        // screen stays open.
        headerView?.setBackClickAction { if (canBack()) closeAction?.call() }
        headerView?.setActionClickAction {
            val data = Intent()
            val params = DataParams(DataParamType.CHANNEL_FILE)
            // Returns the current picks, which may be an empty list, when the header action is
            // tapped.
            params.channelFiles = ArrayList(files.map { f -> f.value })
            data.putExtra(ActivityHelper.dataParams(), params)
            resultAction?.call(data)
        }
    }

    override fun onSearchChangedAction(keyword: String?) {
        // Keeps the current folder and sets isSynced to true, whereas folder navigation sets it to
        // false.
        updateFilter(obsFilter.value?.folderId, keyword, true)
    }

    override fun isSyncAction(action: ActionBase<*>): Boolean {
        return action is SyncChannelFileAction
    }

    override fun obsSource(): Observable<Collection<ChannelFileUIModel>>? {
        // Passes the subject itself instead of its current value, so later updateFilter calls
        // reach the running source.
        return ChannelHelper.obsChannelFiles(channelId, obsFilter)
    }

    override fun createAdapter(): DetectRecyclerAdapter<ChannelFileUIModel, RecyclerViewHolder<ChannelFileUIModel>> {
        val channelFileAdapter = ChannelFileAdapter(channelId)
        channelFileAdapter.setSelectAction { selected, item ->
            if (item != null) {
                // A folder tap switches the title, the stack, the filter and the sync to that
                // folder, and keeps the current search text.
                if (item.resourceType == ResourceType.Folder) {
                    headerView?.setTitle(item.name)
                    folders.add(Pair(item.name, item.id))
                    updateFilter(item.id, obsFilter.value?.search)
                    SyncChannelFileAction(channelId, item.id).start()
                } else {
                    context?.let {
                        // In selection mode a file tap toggles its pick; otherwise the file is
                        // processed by ShareHelper and then opened.
                        if (isSelect) {
                            val id = item.id
                            if (id != null) {
                                if (selected == true) {
                                    files[id] = item
                                } else {
                                    files.remove(id)
                                }
                                // Each change that leaves at least one pick reports the whole set;
                                // removing the last pick reports nothing.
                                if (files.isNotEmpty()) {
                                    selectFiles()
                                }
                            }
                        } else {
                            ShareHelper.processFile(it, item.resourceId, item.name) { file -> ShareHelper.openFile(it, file) }
                        }
                    }
                }
            }
        }
        channelFileAdapter.setViewAction { param1 ->
            if (param1 != null) {
                // Toggles between list and grid by storing the opposite of showAsList through a
                // sort update that carries no sort field or direction.
                UpdateSortFileAction(channelId, null, null, !param1.showAsList).start()
            }
        }
        channelFileAdapter.setSortAction { item ->
            sortDialog?.updateSort(item)
            sortDialog?.show()
        }
        channelFileAdapter.setSelection(isSelect)
        return channelFileAdapter
    }

    /**
     * Builds a new filter on every call, so only the folder id and the trimmed keyword carry over;
     * for example, "  report " becomes "report".
     */
    private fun updateFilter(folderId: String?, keyword: String?, forceSync: Boolean = false) {
        val filter = ChannelFileFilter()
        filter.search = keyword?.trim()
        filter.folderId = folderId
        // Sets these ListFragment flags before onNext, so they already hold when the new filter
        // reaches the source.
        isSynced = forceSync
        isSearch = filter.isSearch
        obsFilter.onNext(filter)
    }

    private fun selectFiles() {
        val data = Intent()
        val params = DataParams(DataParamType.CHANNEL_FILE)
        params.channelFiles = ArrayList(files.map { f -> f.value })
        data.putExtra(ActivityHelper.dataParams(), params)
        resultAction?.call(data)
    }

    // Steps up one folder level; returns true only when already at the root
    fun canBack(): Boolean {
        if (folders.isNotEmpty()) {
            folders.removeLastOrNull()
            // After the pop, an empty stack means the root, which uses the Files title and a null
            // folder id.
            val lastFolder = if (folders.isNotEmpty()) folders.last() else Pair(getString(R.string.Files), null)
            // Passes forceSync as false; the sync for the parent folder is started explicitly two
            // lines below.
            updateFilter(lastFolder.second, obsFilter.value?.search, false)
            headerView?.setTitle(lastFolder.first)
            SyncChannelFileAction(channelId, lastFolder.second).start()
            return false
        }
        return true
    }
}
