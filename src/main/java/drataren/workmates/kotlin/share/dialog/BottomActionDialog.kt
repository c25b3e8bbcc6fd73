/*
 * Builds a bottom sheet with one centred text row per ActionType passed to addActionTypes. Edit
 * rows use the primary colour and remove rows the error colour. Each row stores its ActionType in
 * its tag. One shared listener reads the tag back, calls the setAction callback and dismisses. If
 * addActionTypes runs before onCreate, contentView is still null, so the rows built then are
 * dropped and onCreate builds them again. If it runs after, the rows are rebuilt in place.
 */
package drataren.workmates.kotlin.share.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.utilities.UIHelper

class BottomActionDialog(context:Context) : BottomDialog(context,R.layout.dialog_bottom_action) {
    enum class ActionType{
        EDIT_LINK,
        REMOVE_LINK,
    }

    private var txtCancel: TextView? = null
    private var action : IAction1<in  ActionType >? = null
    private var contentView : ViewGroup?= null
    /**
     * List order is the order the rows appear in, top to bottom.
     */
    private var actions : ArrayList<ActionType> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.txtCancel      = this.findViewById(R.id.txtCancel)
        this.contentView    = this.findViewById(R.id.contentView)
        this.addViews()
        // cancel
        this.txtCancel?.setOnClickListener { this.dismiss() }
    }

    private fun addViews(){
        val size = this.actions.size
        val color1 =  ShareHelper.getColor(this.context,R.color.colorPrimary)
        // Padding of 12dp is converted to pixels once and used on all four sides of every row.
        val padding = UIHelper.convertDpToPx(context.resources,12f).toInt()
        val color2 = ShareHelper.getColor(this.context,R.color.errorBackground)
        this.actions.forEachIndexed { index, action ->
            val view = TextView(this.context)
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            when(action){
                ActionType.EDIT_LINK ->{
                    view.setTextColor(color1)
                    view.text = this.context.getString(R.string.Edit_Link)
                }
                ActionType.REMOVE_LINK ->{
                    view.setTextColor(color2)
                    view.text =  this.context.getString(R.string.Remove_Link)
                }
            }

            // Every row except the last gets a bottom border as a divider. With two actions, only
            // index 0 gets one.
            if (index < size - 1)
                view.setBackgroundResource(R.drawable.gray_border_bottom)

            // The tag is how clickListener learns which action a row stands for.
            view.tag = action
            view.textSize = 16f
            view.setOnClickListener(clickListener)
            view.textAlignment = View.TEXT_ALIGNMENT_CENTER
            view.setPadding(padding,padding,padding,padding)
            this.contentView?.addView(view)
        }
    }

    /**
     * Clicks on views whose tag is not an ActionType are ignored, and the dialog stays open.
     */
    private val clickListener = View.OnClickListener {
        val action =  it.tag
        if(action !is ActionType)
            return@OnClickListener
        this.action?.call(action)
        this.dismiss()
    }

    fun setAction(act : IAction1<in ActionType>){
        this.action = act
    }

    /**
     * Replaces the list instead of adding to it. Passing the same type twice gives two identical
     * rows.
     */
    fun addActionTypes(vararg types : ActionType){
        this.actions.clear()
        this.actions.addAll(types)
        this.contentView?.removeAllViews()
        this.addViews()
    }
}
