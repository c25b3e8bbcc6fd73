/*
 * Holds a set of optional formatting callbacks, each an IFunction1 that turns an input into a
 * CharSequence, all null until assigned. Most take a LocalizeModel, boldStyle takes a String, and
 * icon1, detail, feed and other1 take an ActionModel, with icon1 also accepting null. The explicit
 * getters return the backing field unchanged, so reads behave as plain properties, and callers
 * must check each callback for null before invoking it.
 */
package drataren.workmates.kotlin.share.model

import drataren.android.framework.function.IFunction1

class LocalizeFunc {
    var icon: IFunction1<LocalizeModel, CharSequence>? = null
        get() = field
    var name: IFunction1<LocalizeModel, CharSequence>? = null
        get() = field
    var group: IFunction1<LocalizeModel, CharSequence>? = null
        get() = field
    var task: IFunction1<LocalizeModel, CharSequence>? = null
        get() = field
    var date: IFunction1<LocalizeModel, CharSequence>? = null
        get() = field
    var location: IFunction1<LocalizeModel, CharSequence>? = null
        get() = field
    var link: IFunction1<LocalizeModel, CharSequence>? = null
        get() = field
    var number: IFunction1<LocalizeModel, CharSequence>? = null
        get() = field
    var status: IFunction1<LocalizeModel, CharSequence>? = null
        get() = field
    var other: IFunction1<LocalizeModel, CharSequence>? = null
        get() = field
    var boldStyle: IFunction1<String, CharSequence>? = null
        get() = field
    var approval: IFunction1<LocalizeModel, CharSequence>? = null
        get() = field
    var icon1: IFunction1<ActionModel?, CharSequence>? = null
        get() = field
    var detail: IFunction1<ActionModel, CharSequence>? = null
        get() = field
    var feed: IFunction1<ActionModel, CharSequence>? = null
        get() = field
    var other1: IFunction1<ActionModel, CharSequence>? = null
        get() = field
}
