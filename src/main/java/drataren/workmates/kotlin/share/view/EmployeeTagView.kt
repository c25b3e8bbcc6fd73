/*
 * Fills an inflated tag card with a person's name, photo, title, subtitle and info. The backdrop
 * is either a background resource or an image loaded from a crop URL. update sets the whole card
 * from an Employee and may switch the backdrop, while updateEmployee only swaps the person, using
 * a People object. Both refresh employeeId and isActive, which decide whether a tap on the photo
 * or the name area opens the people detail screen.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.PostBackgroundModel
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.people.business.PeopleHelper
import drataren.workmates.people.models.People
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper

class EmployeeTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RatioFrameView(context, attrs) {

    private val imgBackground: ImageView
    private val txtName: TextView
    private val imgEmployee: ImageView

    private val txtTitle: TextView
    private val txtSubTitle: TextView
    private val txtInfo: TextView

    private val employeeView: View
    private val overlayView: ViewGroup

    /**
     * Holds the last value written by update or updateEmployee. A null id or an inactive person
     * stops the detail screen from opening.
     */
    private var employeeId: String? = null
    private var isActive = false

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_employee_tag, this)
        imgBackground = view.findViewById(R.id.imgBackground)
        employeeView = view.findViewById(R.id.employeeView)
        overlayView = view.findViewById(R.id.overlayView)
        txtName = view.findViewById(R.id.txtEmployeeName)
        imgEmployee = view.findViewById(R.id.imgEmployee)
        txtSubTitle = view.findViewById(R.id.txtSubTitle)
        txtTitle = view.findViewById(R.id.txtTitle)
        txtInfo = view.findViewById(R.id.txtInfo)

        setScaleWidth(0.8f)
        setBackgroundResource(R.drawable.anniversary_bg)

        imgEmployee.setOnClickListener { openPeopleDetail() }
        employeeView.setOnClickListener { openPeopleDetail() }
    }

    private fun openPeopleDetail() {
        if (null != employeeId && isActive) {
            PeopleDetailActivity.startActivity(context, employeeId, imgEmployee)
        }
    }

    private fun updateTextColor(color: Int) {
        txtName.setTextColor(color)
        txtInfo.setTextColor(color)
        txtTitle.setTextColor(color)
        txtSubTitle.setTextColor(color)
    }

    fun updateEmployee(people:People?) {
        this.employeeId = people?.id
        // Null people gives isActive false and a disabled name view.
        this.isActive = people?.isActive == true
        ShareHelper.enableView(txtName, isActive)
        txtName.text = PeopleHelper.getFullName(context, people)
        UIHelper.setPeopleImageView(imgEmployee, PeopleHelper.getPeopleImageResourceUrl(people))
    }

    fun update(bgResId: Int, bgTag: Int, title: String?, subTitle: String?, employee: Employee?, info: String?, postBG: PostBackgroundModel?) {
        txtInfo.text = info
        txtTitle.text = title
        employeeId = employee?.id
        txtSubTitle.text = subTitle
        // Cleared before either branch, so an image from an earlier call does not stay while a new
        // one loads or after switching to a resource background.
        imgBackground.setImageDrawable(null)

        if (postBG != null) {
            // The card's own background is removed so that only the loaded image and the overlay
            // show.
            setBackground(null)
            val bgUrl = WebApiUrl.getCropResourceUrl(postBG.originalPictureResourceId, postBG.cropParametersCsv)

            ShareHelper.visibleView(overlayView, true)
            ShareHelper.visibleView(imgBackground, true)
            ImageHelper.loadImageFromApi(imgBackground, bgUrl, null)
            // Colors come from the post background, falling back to black text and a transparent
            // overlay.
            updateTextColor(ShareHelper.getColorHex(postBG.textColor, Color.BLACK))
            overlayView.setBackgroundColor(ShareHelper.getColorHex(postBG.overlayColor, Color.TRANSPARENT))
        } else {
            // Everything the image branch changes is reset here, since the same view can be
            // updated with and without a post background.
            updateTextColor(Color.BLACK)
            overlayView.background = null
            setBackgroundResource(bgResId)
            ShareHelper.visibleView(overlayView, false)
            ShareHelper.visibleView(imgBackground, false)
        }

        // The employee's own active flag counts only when the employee is not null.
        isActive = employee != null && employee.isActive
        employeeView.setBackgroundResource(bgTag)
        ShareHelper.enableView(txtName, isActive)
        txtName.text = EmployeeHelper.getFullName(context, employee)
        // txtInfo is hidden when info is null or empty, while title and subtitle stay visible.
        UIHelper.setVisibility(txtInfo, !StringHelper.isEmpty(info))
        UIHelper.setPeopleImageView(imgEmployee, EmployeeHelper.getEmployeeImageUrl(employee))
    }
}
