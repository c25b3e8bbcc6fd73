/*
 * Lets the user edit a text message against a length limit and hands the result back to the
 * calling activity. The starting text and maxLength come from a DataParams extra.
 * updateMessageCount keeps a remaining-character counter and the header's save action in step with
 * the text, both at start and after every edit. Save returns a new DataParams holding only the
 * trimmed text with RESULT_OK, while cancel just finishes.
 */
package drataren.workmates.kotlin.share.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import drataren.android.framework.function.IAction0
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.shared.ui.activity.ProcessActivity

class TextMessageActivity : ProcessActivity() {
    private lateinit var edtMessage: EditText
    private lateinit var txtMessageCount: TextView
    private lateinit var headerActionView: HeaderActionView
    private var maxLength = 0
    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_text_message)
        val params = intent.getSerializableExtra(ActivityHelper.dataParams()) as? DataParams
        // Without params the limit stays 0, so the remaining count can never fall in 0 until 0 and
        // the save action stays disabled.
        maxLength = params?.maxLength ?: 0
        edtMessage = findViewById(R.id.edtMessage)
        txtMessageCount = findViewById(R.id.txtMessageCount)
        headerActionView = findViewById(R.id.headerActionView)
        headerActionView.showCancelAction()
        headerActionView.setActionText(getString(R.string.save))
        headerActionView.setTitle(getString(R.string.Text_Message))
        edtMessage.setText(params?.notificationSmsText)
        val messageLength = params?.notificationSmsText?.length ?: 0
        // setText above runs before the watcher is added, so this call sets the first count and
        // the first enabled state of the action.
        updateMessageCount(messageLength)
        headerActionView.setExecuteAction(IAction0 {
            val resultData = Intent()
            val dataParams = DataParams()
            dataParams.notificationSmsText = edtMessage.text.toString().trim()
            resultData.putExtra(ActivityHelper.dataParams(), dataParams)
            setResult(Activity.RESULT_OK, resultData)
            finish()
        })
        headerActionView.setCancelAction(IAction0 { finish() })
        edtMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = edtMessage.text.toString()
                updateMessageCount(text.length)
            }
        })
    }

    private fun updateMessageCount(messageLength: Int) {
        val spareCount = maxLength - messageLength
        val color = if (spareCount < 0) R.color.red else R.color.text_primary_color
        txtMessageCount.text = spareCount.toString()
        // Save is enabled only when the remaining count is 0 to maxLength-1. With maxLength 160,
        // 150 characters leave 10 (enabled), 165 leave -5 (red, disabled), and an empty field
        // leaves 160 (disabled).
        headerActionView.enableAction(spareCount in 0 until maxLength)
        txtMessageCount.setTextColor(ShareHelper.getColor(this, color))
    }
}
