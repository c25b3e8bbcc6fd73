/*
 * Lets the user frame one image twice, as a list crop and a header crop, and returns both crop
 * rectangles and the saved JPEG files to the calling activity. The image comes from a local path
 * for a new post; in edit mode it comes from a cached bitmap with saved matrices, or from a
 * download by resource id. Both crop views are bound only once, after the list view's first
 * layout, and the List and Header buttons switch which frame is visible. Save crops and writes
 * files on a background thread, then posts back to the main thread to build a CROP result and
 * finish. State in the companion object outlives the activity, so reopening in edit mode restores
 * the last framing, and clear() resets it for a new image.
 */
package drataren.workmates.kotlin.feed.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import java.io.File
import drataren.android.framework.function.IAction0
import drataren.android.framework.helper.LogHelper
import drataren.android.framework.helper.StringHelper
import drataren.android.framework.helper.ThreadHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParamType
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.view.ContentCropView
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.infrastructure.dataStructure.Delegate
import drataren.workmates.shared.ui.activity.ProcessActivity
import drataren.workmates.shared.utilities.FileHelper
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper

class AnnounceHeaderActivity : ProcessActivity() {

    private lateinit var cropListView: ContentCropView
    private lateinit var cropHeaderView: ContentCropView
    private lateinit var cropView: ViewGroup
    private lateinit var headerView: View
    private lateinit var txtSave: TextView
    private lateinit var txtList: TextView
    private lateinit var txtCancel: TextView
    private lateinit var txtHeader: TextView

    /**
     * Shown only while an edit-mode image is being downloaded.
     */
    lateinit var progressView: ProgressBar

    /**
     * Source path from the launch params; it is never reassigned here, and saveCrop works on its
     * own copy.
     */
    private var imgPath: String? = null
    /**
     * True when the caller reopens an existing crop: the image comes from cache or download
     * instead of imgPath, and the full image is not written again on save.
     */
    private var isEdit = false
    /**
     * Starts as true, so tapping Header before List does nothing.
     */
    private var isHeader = true
    /**
     * Set only on the edit path that has no saved matrices; it is passed back in the result.
     */
    private var resourceId: String? = null
    /**
     * Guards the layout action so the bitmap is bound on the first layout pass only, even if
     * layout runs again.
     */
    private var hasBitmap = false

    override fun onCreateContentView(savedInstanceState: Bundle?)
    {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_announce_header)
        UIHelper.setStatusBarColor(this, R.color.black)

        val dataParams = ActivityHelper.getDataParams(intent)
        txtSave = findViewById(R.id.txtSave)
        txtList = findViewById(R.id.txtList)
        cropView = findViewById(R.id.cropView)
        txtCancel = findViewById(R.id.txtCancel)
        txtHeader = findViewById(R.id.txtHeader)
        headerView = findViewById(R.id.headerView)
        cropListView = findViewById(R.id.cropListView)
        progressView = findViewById(R.id.progressView)
        cropHeaderView = findViewById(R.id.cropHeaderView)

        imgPath = dataParams?.imagePath
        isEdit = dataParams?.isEdit ?: false

        // Both crop views get the same scale. Without cropScale, neither view is rescaled and
        // these visibility changes are skipped.
        dataParams?.cropScale?.let {
            val scale = it ?: 1.0f
            cropListView.updateScale(scale)
            cropHeaderView.updateScale(scale)

            ShareHelper.visibleView(headerView, false)
            ShareHelper.invisibleView(cropListView, true)
            ShareHelper.invisibleView(cropHeaderView, false)
        }

        // With no path and no edit flag, nothing is ever bound to the crop views.
        if (imgPath != null || isEdit)
        {
            // The bitmap is bound once, after the crop view has been laid out and knows its size
            cropListView.setLayoutAction(object: IAction0 {
                override fun call() {
                    if (hasBitmap) return

                    hasBitmap = true

                    // Read before clear() so the edit branch can reuse a bitmap cached by an
                    // earlier launch.
                    val bitmap = currentBitmap
                    if (isEdit.not())
                    {
                        // A new image discards the old static bitmap and matrices, so a later edit
                        // cannot restore a stale framing.
                        clear()

                        val width = cropListView.cropWidth
                        val height = cropListView.cropHeight
                        // Decoded at the crop frame's size to limit memory, and the same instance
                        // is shared by both views.
                        val newBitmap = ImageHelper.decodeFile(imgPath, width, height)
                        cropListView.updateBitmap(newBitmap)
                        cropHeaderView.updateBitmap(newBitmap)
                    }
                    else
                    {
                        val listCsv = dataParams?.listCsv
                        val headerCsv = dataParams?.headerCsv
                        val currentListMatrix = listMatrix
                        val currentHeaderMatrix = headerMatrix

                        // Matrices stored by an earlier Save restore the exact pan and zoom.
                        // Otherwise bindImage rebuilds them from the CSV rectangles.
                        if (currentListMatrix != null && currentHeaderMatrix != null)
                        {
                            cropListView.updateBitmap(currentBitmap, currentListMatrix)
                            cropHeaderView.updateBitmap(currentBitmap, currentHeaderMatrix)
                        }
                        else
                        {
                            resourceId = dataParams?.resourceId
                            if (bitmap != null)
                                bindImage(bitmap, listCsv, headerCsv)
                            else
                            {
                                ShareHelper.visibleView(progressView, true)
                                // The new ImageView only serves as a load target; the bitmap
                                // arrives in the callback. If the data is not a Bitmap, nothing is
                                // bound and the progress bar stays visible.
                                ImageHelper.loadImage(ImageView(this@AnnounceHeaderActivity), WebApiUrl.getResourceUrl(resourceId), 0, false, FileHelper.Directory.IMAGES,
                                    object: Delegate<Any> {
                                        override fun execute(sender: Any?, data: Any?) {
                                            if (data is Bitmap) {
                                                currentBitmap = data
                                                bindImage(data, listCsv, headerCsv)
                                                ShareHelper.visibleView(progressView, false)
                                            }
                                        }
                                    })
                            }
                        }
                    }
                }
            })
        }

        txtSave.setOnClickListener {
            // The header crop must parse into exactly four integers; otherwise the tap is ignored.
            val bitmap = cropHeaderView.cropBitmap
            val headerCsv = cropHeaderView.cropCsv
            val array = StringHelper.parseCropCsv(headerCsv)
            if (bitmap != null && array.size == 4)
            {
                UIHelper.showProgress(this)
                // Cropping and file writes run off the main thread; saveCrop posts back to the
                // main thread on its own.
                ThreadHelper.runBackground {
                    saveCrop(bitmap, array, dataParams, headerCsv)
                }
            }
        }

        txtCancel.setOnClickListener {
            finish()
        }

        txtList.setOnClickListener {
            switchImage(false)
        }

        txtHeader.setOnClickListener {
            switchImage(true)
        }
    }

    /**
     * Takes the header bitmap and its four-value rectangle, crops the header, and saves a list
     * crop from the list view's rectangle. The runnable then caches state for the next edit and
     * returns a CROP result.
     */
    private fun saveCrop(bitmap: Bitmap, array: IntArray, params: DataParams?, headerCsv: String)
    {
        // Holds the header rectangle first, then is reused for the list rectangle.
        var header = array
        var imagePath = imgPath
        var cropImagePath: String? = null
        // Names the full-image file in non-edit mode and is reported in the result in both modes.
        val fileName = StringHelper.getUniqueId() + ".jpg"
        val runnable = Runnable {
            UIHelper.hideProgress()
            cropBitmap ?: return@Runnable
            val newParams = DataParams(DataParamType.CROP)
            newParams.listCsv = cropListView.cropCsv
            newParams.cropImagePath = cropImagePath
            newParams.resourceId = resourceId
            newParams.mimeType = "image/jpg"
            newParams.headerCsv = headerCsv
            newParams.imagePath = imagePath
            newParams.fileName = fileName
            // File.length() gives 0 when the file does not exist.
            imagePath?.let { newParams.fileSize = File(it).length() }

            // Storing the bitmap and both matrices lets the next edit-mode launch take the
            // saved-matrix branch in the layout action.
            currentBitmap = bitmap
            listMatrix = cropListView.cropMatrix
            headerMatrix = cropHeaderView.cropMatrix

            val intent = Intent().apply {
                putExtra(ActivityHelper.dataParams(), newParams)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        try
        {
            // In edit mode imagePath keeps the path that was passed in.
            if (isEdit.not()) {
                imagePath = FileHelper.saveImage(FileHelper.Directory.IMAGES, fileName, bitmap)
            }

            // Kept in the companion object so the caller can read it through getCrop() after this
            // activity finishes.
            cropBitmap = ShareHelper.cropBitmap(header[0], header[1], header[2], header[3], bitmap)

            // If the list rectangle does not parse into four values, cropImagePath stays null and
            // only the header crop is saved.
            header = StringHelper.parseCropCsv(cropListView.cropCsv)
            if (header.size == 4)
            {
                val imageName = StringHelper.getUniqueId() + ".jpg"
                val newCropBitmap = ShareHelper.cropBitmap(header[0], header[1], header[2], header[3], bitmap)
                // Scaled crops wider than 1000 px are reduced to 1000x500 before saving
                val reSizeBitmap = if (params?.cropScale == null || (newCropBitmap?.width ?: 0) <= 1000 || (newCropBitmap?.width ?: 0) <= 1000) newCropBitmap else newCropBitmap?.let { Bitmap.createScaledBitmap(it, 1000, 500, true) }
                cropImagePath = FileHelper.saveImage(FileHelper.Directory.IMAGES, imageName, reSizeBitmap)
            }
        }
        catch (ex: Throwable)
        {
            LogHelper.error(ex)
        }
        finally
        {
            // This runs even after an exception. If the header crop failed, cropBitmap is null and
            // the runnable hides the progress and returns without finishing, so the screen stays
            // open with no result.
            ThreadHelper.runMain(runnable)
        }
    }

    /**
     * Converts CSV crop rectangles into view matrices for both crop views. A missing CSV defaults
     * to the whole bitmap: an 800x600 bitmap gives "0,0,800,600", so the full image is framed.
     * Each matrix uses that view's own crop frame size and offset.
     */
    fun bindImage(bitmap: Bitmap, listCsv: String?, headerCsv: String?)
    {
        val width = bitmap.width
        val height = bitmap.height
        val imageWidth = cropListView.cropWidth
        val imageHeight = cropListView.cropHeight
        val imageLeft = cropListView.cropLeft
        val imageTop = cropListView.cropTop
        val listArray = StringHelper.parseCropCsv(listCsv ?: "0,0,$width,$height")
        val headerArray = StringHelper.parseCropCsv(headerCsv ?: "0,0,$width,$height")

        // If either string does not parse into four values, nothing is bound and the stored
        // matrices keep their old values.
        if (listArray.size == 4 && headerArray.size == 4)
        {
            listMatrix = ShareHelper.getMatrix(imageWidth, imageHeight, width, height, listArray[0], listArray[1], listArray[2], listArray[3], imageLeft, imageTop)
            headerMatrix = ShareHelper.getMatrix(cropHeaderView.cropWidth, cropHeaderView.cropHeight, width, height,
                headerArray[0], headerArray[1], headerArray[2], headerArray[3], cropHeaderView.cropLeft, cropHeaderView.cropTop)

            cropListView.updateBitmap(bitmap, listMatrix)
            cropHeaderView.updateBitmap(bitmap, headerMatrix)
        }
    }

    private fun switchImage(value: Boolean)
    {
        // A tap on the tab that is already active returns here; true selects the header frame.
        if (isHeader == value) return
        isHeader = value

        ShareHelper.invisibleView(cropListView, isHeader.not())
        ShareHelper.invisibleView(cropHeaderView, isHeader)

        // 0 removes the background, so only the active tab shows bg_drop_selected.
        txtList.setBackgroundResource(if (isHeader) 0 else R.drawable.bg_drop_selected)
        txtHeader.setBackgroundResource(if (isHeader) R.drawable.bg_drop_selected else 0)
    }

    /**
     * Static state shared across launches. The bitmaps stay referenced here until clear() is
     * called.
     */
    companion object {
        private var cropBitmap: Bitmap? = null
        var currentBitmap: Bitmap? = null
        private var listMatrix: Matrix? = null
        private var headerMatrix: Matrix? = null

        fun clear() {
            cropBitmap = null
            listMatrix = null
            headerMatrix = null
            currentBitmap = null
        }

        fun getCrop(): Bitmap? {
            return cropBitmap
        }

        /**
         * The result reaches the caller's onActivityResult under the ActivityHelper.requestData()
         * request code, with the params stored under the ActivityHelper.dataParams() key.
         */
        fun startActivityForResult(activity: Activity, params: DataParams) {
            val intent = Intent(activity, AnnounceHeaderActivity::class.java).apply {
                putExtra(ActivityHelper.dataParams(), params)
            }
            activity.startActivityForResult(intent, ActivityHelper.requestData())
        }
    }
}
