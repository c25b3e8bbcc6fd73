/*
 * Maps category icon types to drawables, builds page-terminology strings through ShareHelper,
 * shows a permission dialog and turns PageStore state into rows for a page list. The main path is
 * obsPages. Each time the store state, the search filter or the sync flag emits, it picks the
 * listed or searched pages for one category. It packs them into one- or two-item rows depending on
 * sort.showAsList, puts a header row first, and adds skeleton placeholder rows while more pages
 * can still load. isPermissionCode treats HTTP 401 and 404 as permission failures.
 */
package drataren.workmates.kotlin.page.store

import android.content.Context
import io.reactivex.Observable
import java.net.HttpURLConnection
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IFunction0
import drataren.android.framework.function.IFunction1
import drataren.workmates.R
import drataren.workmates.kotlin.page.model.CatIconType
import drataren.workmates.kotlin.page.model.CategoryData
import drataren.workmates.kotlin.page.model.CategoryItem
import drataren.workmates.kotlin.page.model.PageModel
import drataren.workmates.kotlin.page.model.PageSortModel
import drataren.workmates.kotlin.page.model.PageUIModel
import drataren.workmates.kotlin.share.dialog.ConfirmDialog
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.ActionModel
import drataren.workmates.kotlin.share.model.SearchFilterModel

object PageHelper {
    /**
     * The inner when is used as a value and has no else branch, so every CatIconType case must be
     * listed for it to compile; TextFile and FileText share one drawable.
     */
    fun getCatIcon(type: CatIconType?): Int {
        return when {
            type == null -> R.drawable.ic_cat_picture  // default icon
            else -> when (type) {
                CatIconType.Text -> R.drawable.ic_cat_text
                CatIconType.Lock -> R.drawable.ic_cat_lock
                CatIconType.Bell -> R.drawable.ic_cat_bell
                CatIconType.Idea -> R.drawable.ic_cat_idea
                CatIconType.Link -> R.drawable.ic_cat_link
                CatIconType.Fire -> R.drawable.ic_cat_fire
                CatIconType.Chat -> R.drawable.ic_cat_chat
                CatIconType.Send -> R.drawable.ic_cat_send
                CatIconType.Files -> R.drawable.ic_cat_file
                CatIconType.Chart -> R.drawable.ic_cat_chart
                CatIconType.Camera -> R.drawable.ic_cat_camera
                CatIconType.InfoCircle -> R.drawable.ic_cat_info
                CatIconType.Warning -> R.drawable.ic_cat_warning
                CatIconType.Message -> R.drawable.ic_cat_message
                CatIconType.Picture -> R.drawable.ic_cat_picture
                CatIconType.Library -> R.drawable.ic_cat_library
                CatIconType.DueSoon -> R.drawable.ic_cat_due_soon
                CatIconType.Activity -> R.drawable.ic_cat_activity
                CatIconType.Calendar -> R.drawable.ic_cat_calendar
                CatIconType.Envelope -> R.drawable.ic_cat_envelope
                CatIconType.Building -> R.drawable.ic_cat_building
                CatIconType.TextFile, CatIconType.FileText -> R.drawable.ic_cat_text_file
                CatIconType.BullHorn -> R.drawable.ic_cat_bull_horn
                CatIconType.MapMarker -> R.drawable.ic_cat_map_marker
                CatIconType.Briefcase -> R.drawable.ic_cat_brief_case
                CatIconType.PaperClip -> R.drawable.ic_cat_paper_clip
                CatIconType.FullRecord -> R.drawable.ic_cat_full_record
                CatIconType.ContactCard -> R.drawable.ic_cat_contact_card
            }
        }
    }

    /**
     * Does nothing when ctx is null. The dialog cannot be cancelled and hides its cancel button,
     * so action runs when the user confirms.
     */
    fun showPermissionDialog(ctx: Context?, action: IAction0) {
        ctx?.let {
            ConfirmDialog(it).apply {
                setActionText(it.getString(R.string.okay))
                setConfirmAction {
                    action.call()
                }
                setText(it.getString(R.string.You_do_not_have_permission))
                setCancelable(false)
                showCancel(false)
            }.show()
        }
    }

    fun pagesText(context: Context, lower: Boolean? = null): String? {
        // The identity function passes the term from ShareHelper through unchanged.
        return ShareHelper.terminologyPages(context, R.string.Pages, lower, IFunction1 { it })
    }

    fun seePageText(context: Context, lower: Boolean? = null): String? {
        // The term is placed into the See_Page_holder pattern, with an empty string in its place
        // when it is null.
        return ShareHelper.terminologyPage(context, R.string.See_Page, lower, IFunction1 {
            context.getString(R.string.See_Page_holder).format(it ?: "")
        })
    }

    fun unsortedPagesOnTopText(context: Context, lower: Boolean? = null): String? {
        return ShareHelper.terminologyPages(context, R.string.Unsorted_Pages_on_Top, lower, IFunction1 {
            context.getString(R.string.Unsorted_Pages_on_Top_holder).format(it ?: "")
        })
    }

    fun pageByNameText(context: Context, name: String, lower: Boolean? = null): String? {
        // Passes 0 instead of a string resource. The IFunction0 builds the default Page_by_name
        // text from name alone, while the IFunction1 puts both the term and name into the holder
        // pattern.
        return ShareHelper.terminologyPage(context, 0, lower, IFunction1 {
            context.getString(R.string.Page_by_name_holder).format(it, name)
        }, IFunction0 {
            context.getString(R.string.Page_by_name).format(name)
        })
    }

    fun inAppText(context: Context, dst: Int, src: Int, lower: Boolean? = null): String? {
        // dst is the format string that receives the term, and src is the resource handed to
        // ShareHelper.
        return ShareHelper.terminologyPage(context, src, lower, IFunction1 {
            context.getString(dst).format(it)
        })
    }

    fun sharedAPageText(context: Context, model: ActionModel, lower: Boolean? = null): String? {
        val pageText = ShareHelper.terminologyPage(context, R.string.name_share_a_Page, lower, IFunction1 {
            // model.text and model.value are passed to strFormat before the term, and the
            // IFunction0 variant uses them without any term.
            LocalizeHelper.strFormat(context.getString(R.string.name_share_a_Page_holder), model.text, model.value, it ?: "")
        }, IFunction0 {
            LocalizeHelper.strFormat(context.getString(R.string.name_share_a_Page), model.text, model.value)
        })
        return pageText
    }

    fun obsPages(id: String?, obsFilter: Observable<SearchFilterModel>, obsSync: Observable<Boolean>): Observable<Pair<Collection<PageUIModel>, PageSortModel>>? {
        // Returns null when there is no PageStore or it gives no state stream.
        val state = StoreFactory.getStore(PageStore::class.java)?.obsState()?: return null
        return Observable.combineLatest(state, obsFilter, obsSync) { s, ss, sync ->
            val isSearch = ss.isSearch
            val result = mutableListOf<PageUIModel>()
            val categoryData = s.pages[id] ?: CategoryData()
            val items = categoryData.items
            val list = if (isSearch) {
                // Search results are shown only when they were loaded for the current filter code,
                // since PageState.updatePages stores that code with them. A stale or pending
                // search shows as an empty list.
                if (ss.code == categoryData.searchCode) categoryData.searchItems else mutableListOf()
            } else items
            val listCount = list.size
            val count = if (listCount > 0) {
                listCount
            } else 0
            run {
                var i = 0
                // In grid mode each row holds two pages, the second in item1, so 3 pages give rows
                // [0,1] and [2,null]. In list mode each row holds one page.
                while (i < count) {
                    val row = PageUIModel(list[i])
                    row.showAsList = s.sort.showAsList
                    result.add(row)
                    i++
                    if (!s.sort.showAsList) {
                        row.item1 = if (i < count) list[i] else null
                        i++
                    }
                }
            }
            // The header row carrying the sort settings is added only when real pages exist, so an
            // empty list gets placeholders with no header.
            if (result.isNotEmpty()) {
                result.add(0, PageUIModel(PageModel()).also {
                    it.header = s.sort
                })
            }
            // An odd count leaves an open item1 slot, so one placeholder fills it; an even count
            // gets a full row of two. For example, 5 pages with more left give placeholderCount 1.
            val placeholderCount = when {
                //sync in progress
                count == 0 -> if (sync) 0 else 2
                else -> when {
                    !isSearch && categoryData.hasItemsLeft -> if (count % 2 != 0) 1 else 2
                    isSearch && categoryData.hasSearchItemsLeft -> if (count % 2 != 0) 1 else 2
                    else -> 0
                }
            }
            var i = 0
            var lastRow = result.lastOrNull()
            // Example: 0 pages while not syncing gives placeholderCount 2 and no rows, so lastRow
            // is null. One new row is added with item1 also set, and i jumps to 2, ending the
            // loop.
            while (i < placeholderCount) {
                if(s.sort.showAsList || lastRow?.item1 != null || lastRow == null){
                    result.add(PageUIModel(PageModel().also { it.subcategory = CategoryItem() }).also {
                        it.showAsList = s.sort.showAsList
                        lastRow = it
                    })
                    // list mode gets a single placeholder row
                    if (s.sort.showAsList) break
                    // The second slot gets a placeholder only if another slot is still owed.
                    // Example: 4 pages with placeholderCount 2 give one new row holding two
                    // placeholders, while 3 pages with placeholderCount 1 go to the else branch and
                    // fill slot two of [2,null].
                    lastRow?.item1 = if (i + 1 == placeholderCount) null else PageModel()
                    lastRow?.item1?.subcategory = CategoryItem()
                    i += 2
                } else {
                    lastRow?.item1 = PageModel()
                    lastRow?.item1?.subcategory = CategoryItem()
                    i += 1
                }
            }
            (result to s.sort)
        }
    }

    fun isPermissionCode(code: Int): Boolean {
        // Both 401 and 404 count as a permission failure here.
        return code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_NOT_FOUND
    }
}
