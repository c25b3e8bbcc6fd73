/*
 * Abstract base screen that sets the activity_empty layout once the parent has built its content.
 */
package drataren.workmates.kotlin.share.activity

import android.os.Bundle
import drataren.workmates.R
import drataren.workmates.shared.ui.activity.ProcessActivity

abstract class EmptyActivity : ProcessActivity() {
    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_empty)
    }
}
