/*
 * Row model for file lists that carries either a sort header or a file plus two optional extra
 * files, and equality depends on which kind it is.
 */
package drataren.workmates.kotlin.channel.model

import drataren.android.framework.database.store.IChanged
import drataren.workmates.kotlin.share.model.IHeaderSort
import drataren.workmates.kotlin.share.model.SortModel

class ChannelFileUIModel(val item: ChannelFileItem) : IChanged, IHeaderSort {

    var showAsList: Boolean = true
    override var header: SortModel? = null
    var item1: ChannelFileItem? = null
    var item2: ChannelFileItem? = null

    override var lastChanged: Long = item.lastChanged

    override fun hashCode(): Int {
        return header?.hashCode() ?: item.hashCode()
    }

    /**
     * With a header, only headers are compared, so two header rows with different files are equal.
     * Without one, all three files must match. hashCode follows the same split.
     */
    override fun equals(other: Any?): Boolean {
        val otherItem = other as? ChannelFileUIModel
        if (header != null)
            return header == otherItem?.header
        return item == otherItem?.item && item1 == otherItem?.item1 && item2 == otherItem?.item2
    }
}
