/*
 * Renders one portal row and opens the portal in a web view when tapped. bindData stores the model
 * for the click listener, then switches the row between a loading skeleton and real content. Taps
 * on placeholder rows are ignored.
 */
package drataren.workmates.kotlin.portal.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import drataren.workmates.R
import drataren.workmates.kotlin.portal.model.PortalUIModel
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.ui.view.LoadingLayout
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.shared.utilities.WebRequestHelper

class PortalHolder(val view: View) {
    private val txtName: TextView = view.findViewById(R.id.txtName)
    private var imgIcon: ImageView = view.findViewById(R.id.imgIcon)
    private val mainView: ViewGroup = view.findViewById(R.id.mainView)
    private val txtRestriction: TextView = view.findViewById(R.id.txtRestriction)
    private val imgRestriction: ImageView = view.findViewById(R.id.imgRestriction)

    private var portalModel: PortalUIModel? = null

    init {
        view.setOnClickListener {
            // Taps before the first bind, or on a placeholder row, do nothing. A portal with no
            // url is also skipped.
            if (portalModel == null || portalModel!!.isEmpty) return@setOnClickListener

            //Get portal url
            val portalUrl = portalModel!!.item.url ?: return@setOnClickListener
            //Open webview
            WebRequestHelper.openWebRequestActivity(view.context, false, WebRequestHelper.obsCookieRequest(ShareHelper.hideNavigationBar(portalUrl)))
        }
    }

    fun removeBG() {
        mainView.background = null
    }

    /**
     * The model is stored before the early return, so later taps on a placeholder still see
     * isEmpty and are ignored.
     */
    fun bindData(model: PortalUIModel) {
        portalModel = model
        showLoading(model.isEmpty)

        if (model.isEmpty) return

        //Determine restriction text
        val restrictionText = if (model.item.isEveryOne) R.string.Everyone else R.string.Custom

        //Determine restriction icon
        val restrictionIcon = if (model.item.isEveryOne) R.drawable.ic_world else R.drawable.ic_people

        //Set restriction to view
        txtName.text = model.item.name
        imgRestriction.setImageResource(restrictionIcon)
        txtRestriction.text = view.context.getString(restrictionText)
        //Show icon portal model
        imgIcon.setImageResource(ShareHelper.getApplicationIcon(model.item.applicationType))
    }

    /**
     * Passing 0 as a resource id clears the image or the background. The loading texts use length
     * 50 for the name and 12 for the restriction. The row animation toggles only when the root
     * view is a LoadingLayout.
     */
    private fun showLoading(value: Boolean) {
        if (value) {
            imgRestriction.setImageResource(0)
            UIHelper.setLoadingText(txtName, 50)
            ShareHelper.invisibleView(imgIcon, false)
            UIHelper.setLoadingText(txtRestriction, 12)
            imgRestriction.setBackgroundResource(R.drawable.bg_loading)
        } else {
            UIHelper.removeLoadingText(txtName)
            imgRestriction.setBackgroundResource(0)
            ShareHelper.invisibleView(imgIcon, true)
            UIHelper.removeLoadingText(txtRestriction)
        }

        val loadingLayout = view as? LoadingLayout
        loadingLayout?.toggleAnimation(value)
    }
}
