/*
 * Shows the details of one channel file or folder: its icon or preview image, name, uploader and
 * updater, dates, and privacy. Arguments supply the file and channel ids, and onInitView binds the
 * views. Two data sources then fill the screen. The file-detail source sets the folder and
 * everyone flags that the privacy row's click handler later reads. The channel source, used only
 * when a channel id exists, replaces the privacy label with the channel name.
 */
package drataren.workmates.kotlin.channel.ui

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import io.reactivex.Observable
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.function.IAction0
import drataren.workmates.R
import drataren.workmates.kotlin.channel.model.ChannelFileDetailUIModel
import drataren.workmates.kotlin.channel.model.ChannelUIModel
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.model.ResourceType
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.social.ui.SeePostActivity

class ChannelFileDetailFragment : FragmentBase(){

    private var fileId: String? = null
    private var channelId: String? = null

    /**
     * Only the file-detail onData sets these flags. Until data arrives they stay false, so an
     * early tap on the privacy row passes false for both.
     */
    private var isFolder:Boolean = false
    private var isEveryOne:Boolean = false

    /**
     * These lateinit views are assigned in onInitView. Reading any of them in onData before that
     * runs would throw.
     */
    private lateinit var privacyView: View
    private lateinit var updatedOnView: View
    private lateinit var updatedByView:View
    private lateinit var headerActionView: HeaderActionView

    private lateinit var txtSee: TextView
    private lateinit var imgFile: ImageView
    private lateinit var imgImage: ImageView
    private lateinit var txtPrivacy: TextView
    private lateinit var txtFileName: TextView
    private lateinit var txtUpdatedOn: TextView
    private lateinit var txtUpdatedBy: TextView
    private lateinit var txtUploadedBy: TextView
    private lateinit var txtUploadedOn: TextView



    override fun onInitArguments() {
        super.onInitArguments()
        // A missing or differently typed argument falls back to an empty DataParams, so both ids
        // may end up null.
        val dataParams = arguments?.getSerializable(ActivityHelper.dataParams()) as? DataParams ?: DataParams()
        fileId = dataParams.fileId
        channelId = dataParams.channelId
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_file_detail
    }

    override fun onInitView(view: View) {
        txtSee = view.findViewById(R.id.txtSee)
        imgFile = view.findViewById(R.id.imgFile)
        imgImage = view.findViewById(R.id.imgImage)
        txtPrivacy = view.findViewById(R.id.txtPrivacy)
        txtFileName = view.findViewById(R.id.txtFileName)
        privacyView = view.findViewById(R.id.privacyView)
        txtUpdatedOn = view.findViewById(R.id.txtUpdatedOn)
        txtUpdatedBy = view.findViewById(R.id.txtUpdatedBy)
        txtUploadedBy = view.findViewById(R.id.txtUploadedBy)
        txtUploadedOn = view.findViewById(R.id.txtUploadedOn)
        updatedOnView = view.findViewById(R.id.updatedOnView)
        updatedByView = view.findViewById(R.id.updatedByView)
        headerActionView = view.findViewById(R.id.headerActionView)


        headerActionView.showBack()

        // The listener reads the fields when the row is tapped, not when the listener is set, so
        // it sees whatever onData last stored.
        privacyView.setOnClickListener {
            SeePostActivity.startActivity(context, channelId, fileId, isFolder, isEveryOne)
        }

        // Cancel is forwarded to closeAction when one is set; when it is null, nothing happens.
        headerActionView.setCancelAction(object : IAction0 {
            override fun call() {
                closeAction?.call()
            }
        })
    }


    override fun setupDataInfo(): ArrayList<DataInfo<*>> {
        return arrayListOf(object : DataInfo<ChannelFileDetailUIModel>(){
            override fun source(): Observable<ChannelFileDetailUIModel>? {
                return ChannelHelper.obsChannelFileDetail(channelId, fileId)
            }

            override fun onData(data: ChannelFileDetailUIModel) {

                // A nonzero compare result means the two dates differ. When upload and update
                // times are equal, the updated-on and updated-by rows are hidden.
                val isUpdated = DateHelper.compare(data.item.uploadedOn, data.item.updatedOn) != 0
                val fileExtension = ShareHelper.getFileExtension(data.item.name)
                isFolder = data.item.resourceType == ResourceType.Folder
                val iconFileResId = ShareHelper.getFileIconSmall(data.item.resourceType, fileExtension)
                val title = if(isFolder) R.string.Folder_Details else R.string.File_Details
                isEveryOne = FeedHelper.isPostToEveryone(data.item.privacyType)
                // The channel icon wins whenever a channel id is present. Otherwise the icon
                // depends on the everyone flag: the world icon when it is true, the people icon
                // when it is false.
                val privacyIconResId =  if(StringHelper.isEmpty(channelId)) {
                    if (isEveryOne) R.drawable.icn_world else R.drawable.ic_people
                } else {
                    R.drawable.ic_channel
                }

                // "Custom" is written only for items outside a channel that are not posted to
                // everyone. For channel items the channel source fills this label, and for
                // everyone posts the text from the layout stays.
                if(!isEveryOne && StringHelper.isEmpty(channelId)) {
                    txtPrivacy.text = getString(R.string.Custom)
                }

                imgFile.setImageResource(iconFileResId)
                txtFileName.text = data.item.name
                headerActionView.setTitle(getString(title))
                txtUpdatedBy.text = data.updatedBy?.fullName ?: "-"
                txtUploadedBy.text = data.uploadedBy?.fullName ?: "-"
                txtUpdatedOn.text = DateHelper.normalFormat(data.item.updatedOn)
                txtUploadedOn.text = DateHelper.normalFormat(data.item.uploadedOn)
                txtPrivacy.setCompoundDrawablesWithIntrinsicBounds(privacyIconResId, 0, 0, 0)
                // The load callback below calls the same helper with the opposite values, applying
                // it to both the preview and the file icon. This swaps the icon for the preview
                // once a bitmap arrives.
                ShareHelper.invisibleView(imgImage, false)
                ShareHelper.visibleView(updatedOnView, isUpdated)
                ShareHelper.visibleView(updatedByView, isUpdated)

                // An image previews its own resourceId, and a video previews its
                // thumbnailResourceId. Any other type, such as a folder, yields null, so nothing
                // is loaded and the icon stays.
                val imageRes = if(data.item.resourceType == ResourceType.Image){
                    data.item.resourceId
                } else when(data.item.resourceType){
                    ResourceType.Video -> data.item.thumbnailResourceId
                    else -> null
                }
                imageRes?.let {
                    ImageHelper.loadImageFromApi(imgImage, WebApiUrl.getResourceUrl(it), { _, u ->
                        // Show the loaded preview in place of the file icon
                        if (u is Bitmap) {
                            ShareHelper.invisibleView(imgImage, true)
                            ShareHelper.invisibleView(imgFile, false)
                        }
                    })
                }
            }
        }, object : DataInfo<ChannelUIModel>(){
            override fun source(): Observable<ChannelUIModel>? {
                // No channel id gives a null source, so this model is requested only for channel
                // items.
                return channelId?.let { ChannelHelper.obsChannelUIModel(it) }
            }

            override fun onData(data: ChannelUIModel) {
                // This write never conflicts with the "Custom" label, because that label is set
                // only when the channel id is empty.
                txtPrivacy.text = data.channel.name
            }
        })
    }
}
