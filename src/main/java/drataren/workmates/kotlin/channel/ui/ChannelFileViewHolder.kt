/*
 * Hosts one channel file entry inside a recycler row and rebuilds it on every bind as either a
 * list row or a grid cell, depending on the model's showAsList flag. Both layouts get the same
 * select callback from the constructor. They also get a long-click callback that opens an action
 * dialog. That dialog offers delete behind a confirmation, sharing of the downloaded file and a
 * detail screen, all keyed by channelId and the item's id.
 */
package drataren.workmates.kotlin.channel.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.android.framework.helper.FileHelper
import drataren.workmates.R
import drataren.workmates.kotlin.channel.action.DeleteChannelFileAction
import drataren.workmates.kotlin.channel.model.ChannelFileItem
import drataren.workmates.kotlin.channel.model.ChannelFileUIModel
import drataren.workmates.kotlin.share.dialog.ConfirmDialog
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.model.ResourceType
import drataren.workmates.shared.utilities.UIHelper
import java.io.File

class ChannelFileViewHolder(
    itemView: View,
    private val isSelect: Boolean,
    val channelId: String?,
    action: IAction2<in Boolean, in ChannelFileItem?>?
) : RecyclerViewHolder<ChannelFileUIModel>(itemView) {
    private val contentView: ViewGroup = itemView.findViewById(R.id.contentView)
    /**
     * Kept as a field so bindData can pass it to each newly created holder.
     */
    private val action: IAction2<in Boolean, in ChannelFileItem?>? = action

    override fun bindData(model: ChannelFileUIModel) {
        // Old child views are cleared so a recycled row never holds both layouts or stacked copies
        // of one.
        contentView.removeAllViews()

        if (model.showAsList) {
            // With a non-null root, inflate attaches the layout and returns contentView itself, so
            // the holder's view lookups and click listeners act on contentView.
            val view = LayoutInflater.from(contentView.context)
                .inflate(R.layout.view_file_list_item, contentView)
            ChannelFileListHolder(view, isSelect).apply {
                setLongClickAction(object: IAction1<ChannelFileItem?>{
                    override fun call(t: ChannelFileItem?) {
                        openFileActionDialog(t)
                    }
                })
                setSelectAction(action)
                bindData(model)
            }
        } else {
            val view = LayoutInflater.from(contentView.context)
                .inflate(R.layout.view_file_grid_item, contentView)
            ChannelFileGridHolder(view, isSelect).apply {
                setLongClickAction(object: IAction1<ChannelFileItem?>{
                    override fun call(t: ChannelFileItem?) {
                        openFileActionDialog(t)
                    }
                })
                setSelectAction(action)
                bindData(model)
            }
        }
    }

    private fun openFileActionDialog(item: ChannelFileItem?) {
        // Items without an id are ignored, since both delete and info need it.
        val item = item ?: return

        val fileId = item.id ?: return
        // The icon also serves as the folder test for showShare below.
        val fileIcon = if (item.resourceType != ResourceType.Folder) R.drawable.ic_insert_drive_file else R.drawable.ic_folder
        val fileName = FileHelper.getValidFileName(item.name)

        ChannelFileActionDialog(itemView.context).apply {
            // Null permissions or a null canDelete hide delete.
            showDelete(item.permissions?.canDelete ?: false)

            setDeleteAction(object : IAction0 {
                override fun call() {
                    val dialog = ConfirmDialog(itemView.context)
                    dialog.setActionText(itemView.context.getString(R.string.delete))
                    dialog.setTitle(fileName)
                    dialog.setText(itemView.context.getString(R.string.Once_deleted_it_can_not_be_restored))
                    dialog.setTitleSize(14f)
                    dialog.setConfirmAction(object : IAction0 {
                        override fun call() {
                            // Deletion starts only after the user confirms in this second dialog.
                            DeleteChannelFileAction(channelId, fileId).start()
                        }
                    })
                    dialog.show()
                }
            })

            setTitleInfo(fileIcon, fileName)
            setShareAction(object : IAction0 {
                override fun call() {
                    // processFile gets the resource id and the sanitized name, then hands the
                    // resulting File, which may be null, to shareFile.
                    ShareHelper.processFile(
                        itemView.context,
                        item.resourceId,
                        fileName,
                        object : IAction1<File?> {
                            override fun call(t: File?) {
                                ShareHelper.shareFile(itemView.context, t)
                            }
                        })
                }
            })

            setInfoAction(object : IAction0 {
                override fun call() {
                    val dataParams = DataParams()
                    dataParams.fileId = fileId
                    dataParams.channelId = channelId
                    ChannelFileDetailActivity.startActivity(itemView.context, dataParams)
                }
            })

            // Share appears only for non-folders and only when UIHelper.isShareFileApp() returns
            // true.
            showShare(fileIcon != R.drawable.ic_folder && UIHelper.isShareFileApp())
            show()
        }
    }
}
