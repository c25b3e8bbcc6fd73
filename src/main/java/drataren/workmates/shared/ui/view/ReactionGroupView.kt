/*
 * A plain FrameLayout subclass that adds no fields or methods and only gives the container its own
 * type.
 */
package drataren.workmates.shared.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ReactionGroupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
