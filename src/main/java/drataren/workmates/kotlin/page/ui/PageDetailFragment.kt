/*
 * Shows one page's web content. The page id and title come from the fragment arguments, and the
 * header shows the title. Each resume starts a sync of that page. The store's state stream then
 * delivers the page JSON, and onData reads pageUrl from it and loads that URL into the WebView,
 * which has JavaScript enabled.
 */
package drataren.workmates.kotlin.page.ui

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import io.reactivex.Observable
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.function.IAction0
import drataren.android.framework.helper.JsonHelper
import drataren.workmates.R
import drataren.workmates.kotlin.page.action.SyncPageDetailAction
import drataren.workmates.kotlin.page.model.PageDetailModel
import drataren.workmates.kotlin.page.store.PageStore
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.view.HeaderView

/**
 * One knowledge page (GeneralActivity PAGE_DETAIL, DataParams pageId and title): GET page/{id}
 * through SyncPageDetailAction, then the page's URL in a WebView.
 */
class PageDetailFragment : FragmentBase() {
    private var pageId: String? = null
    private var title: String? = null
    private var headerView: HeaderView? = null
    private var webView: WebView? = null
    /**
     * Holds the URL now shown, so repeated store emissions for the same page do not reload the
     * WebView and lose its scroll position.
     */
    private var loadedUrl: String? = null

    override fun onInitArguments() {
        super.onInitArguments()
        val params = ActivityHelper.getSerializable(arguments)
        pageId = params?.pageId
        title = params?.title
    }

    override fun getViewResId(): Int = R.layout.fragment_page_detail

    override fun onInitView(rootView: View) {
        headerView = rootView.findViewById(R.id.headerView)
        webView = rootView.findViewById(R.id.webView)
        webView?.settings?.javaScriptEnabled = true
        // A plain WebViewClient keeps taps on links inside this WebView instead of handing them to
        // an outside browser.
        webView?.webViewClient = WebViewClient()

        headerView?.setTitle(title)
        headerView?.showBack(true)
        // Uses the close action that ActivityHelper.addFragment set on this fragment, if there is
        // one; otherwise it finishes the hosting activity directly.
        headerView?.setBackClickAction(IAction0 { closeAction?.call() ?: activity?.finish() })
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // Runs on every resume, so coming back to the screen fetches the page again; onData skips
        // the reload if the URL is unchanged.
        SyncPageDetailAction(pageId).start()
    }

    override fun setupDataInfo(): ArrayList<DataInfo<*>> {
        val items = ArrayList<DataInfo<*>>()
        items.add(object : DataInfo<String>() {
            // Emissions for another page id, or for this page before its JSON arrives, are
            // dropped, so the empty-string fallback in the map never reaches onData.
            override fun source(): Observable<String>? {
                // The store keeps the raw page JSON of the page last synced, keyed by its id.
                return StoreFactory.getStore(PageStore::class.java)?.obsState()
                    ?.filter { it.currentPage?.first == pageId && it.currentPage?.second != null }
                    ?.map { it.currentPage?.second ?: "" }
            }

            override fun onData(data: String) {
                // If the JSON cannot be read or has no pageUrl, onData returns early and the
                // WebView keeps what it already shows.
                val url = JsonHelper.deSerialize<PageDetailModel>(PageDetailModel::class.java, data)?.pageUrl ?: return
                if (url != loadedUrl) {
                    loadedUrl = url
                    webView?.loadUrl(url)
                }
            }
        })
        return items
    }
}
