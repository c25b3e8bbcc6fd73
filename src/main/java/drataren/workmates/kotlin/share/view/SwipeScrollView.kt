/*
 * A ScrollView subclass with no added behaviour; @JvmOverloads provides the constructors that
 * layout inflation calls.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class SwipeScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs)
