/*
 * Compound view that inflates its own wallet layout, shows a formatted point balance with a
 * singular or plural label, and lets the user switch between an open and a closed wallet look or
 * jump to the wallet and history screens. bindData both updates the labels and stores the balance
 * that the header click later passes to HistoryActivity, so until bindData is called that screen
 * receives zero.
 */
package drataren.workmates.kotlin.home.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.wallet.ui.HistoryActivity
import drataren.workmates.wallet.ui.WalletActivity

class WalletWidgetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Last balance given to bindData, read only by the header click listener.
     */
    private var points = 0

    /**
     * Must stay above the findViewById properties: Kotlin runs initializers in textual order, so
     * moving it down would look up views before the layout is inflated.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_wallet_widget, this)
    }

    private val walletPointView: View = findViewById(R.id.walletPointView)
    private val closeWalletView: View = findViewById(R.id.closeWalletView)
    private val openWalletView: View = findViewById(R.id.openWalletView)
    private val imgCloseWallet: ImageView = findViewById(R.id.imgCloseWallet)
    private val imgOpenWallet: ImageView = findViewById(R.id.imgOpenWallet)
    private val txtPointText: TextView = findViewById(R.id.txtPointText)
    private val headerView: View = findViewById(R.id.headerView)
    private val txtRedeem: TextView = findViewById(R.id.txtRedeem)
    private val txtPoint: TextView = findViewById(R.id.txtPoint)

    init {
        // The close and open listeners pass opposite flags to the same three views, so each click
        // reverses whatever the other one set.
        imgCloseWallet.setOnClickListener {
            ShareHelper.invisibleView(walletPointView, true)
            ShareHelper.invisibleView(closeWalletView, false)
            ShareHelper.invisibleView(openWalletView, true)
        }

        imgOpenWallet.setOnClickListener {
            ShareHelper.invisibleView(walletPointView, false)
            ShareHelper.invisibleView(closeWalletView, true)
            ShareHelper.invisibleView(openWalletView, false)
        }

        txtRedeem.setOnClickListener {
            WalletActivity.startActivity(this.context)
        }

        headerView.setOnClickListener {
            HistoryActivity.startActivity(context, this.points)
        }
    }

    fun bindData(point: Int) {
        this.points = point
        // Picks the plural or singular label resource by asking ShareHelper.isPlural about the
        // same value shown in txtPoint.
        val format = if (ShareHelper.isPlural(point)) R.string.value_pts else R.string.value_pt

        txtPoint.text = ShareHelper.formatNumber(point)
        txtPointText.text = String.format(context.getString(format), "")
    }
}
