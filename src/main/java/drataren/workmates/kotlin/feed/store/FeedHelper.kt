package drataren.workmates.kotlin.feed.store

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.util.Date
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.LogHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.MentionModel
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.ActionModel
import drataren.workmates.kotlin.share.span.TextClickableSpan
import drataren.workmates.shared.utilities.DateTimeHelper
import drataren.workmates.shared.utilities.UIHelper

// Builds styled text for feed content, employee names, feelings and collapsed text.
object FeedHelper {

    fun getDateFormat(date: Date?): String? {
        if (date == null)
            return null

        // Dates in the current year leave out the year but show the weekday.
        return DateTimeHelper.localeFormat(ShareHelper.getCurrentLocale(), date, if (DateTimeHelper.isInCurrentYear(date)) "EEE MM/dd" else "MM/dd/yyyy")
    }

    fun otherText(ctx: Context, model: ActionModel?, otherAction: IAction1<in View>?): CharSequence? {
        if (model == null)
            return null

        val builder = SpannableStringBuilder()
        val primaryColor = ContextCompat.getColor(ctx, R.color.text_primary_color)
        val styleType = if (model.hasBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT

        builder.append(model.text)
        // With INCLUSIVE_EXCLUSIVE, text inserted at the start joins the clickable span, and text
        // appended at the end does not.
        builder.setSpan(TextClickableSpan(primaryColor, styleType, otherAction), 0, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        return builder
    }

    fun otherText(context: Context, text: String?, otherAction: IAction1<in View>): CharSequence? {
        if (text == null)
            return null

        val builder = SpannableStringBuilder()
        val primaryColor = ContextCompat.getColor(context, R.color.text_primary_color)
        val styleType = Typeface.DEFAULT_BOLD

        builder.append(text)
        builder.setSpan(TextClickableSpan(primaryColor, styleType, otherAction), 0, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        return builder
    }

    fun buildContentSpan(context: Context, mentions: List<MentionModel>?, text: String?, search: String?, searchIndex: Int, action: IAction1<in Employee>, hashTag: IAction1<in String>? = null): CharSequence {
        val result = SpannableStringBuilder()
        if (text == null || StringHelper.isEmpty(text))
            return result

        try {
            // Turning "\r\n" into "\n" changes the length, so mention offsets are applied to this
            // normalized text, not to the raw input.
            val fixedText = text.replace(Regex("\r\n|\r"), "\n")
            val primaryColor = ContextCompat.getColor(context, R.color.colorPrimary)
            result.append(fixedText)

            var shift = 0
            mentions?.onEach {
                val mention = employeeText(context, it.employee, action, primaryColor)
                // Mentions must be sorted by start, must not overlap, and must use offsets into
                // the text after line-ending normalization. Shift carries the total length change
                // from earlier replacements. Example: a mention at 5..10 replaced by a
                // 12-character name moves every later offset by +7.
                result.replace(it.start + shift, it.end + shift, mention)
                shift += mention.length - (it.end - it.start)
            }
            var mStr = result.toString()

            val pattern = ShareHelper.linkPattern()
            val matcher = pattern.matcher(mStr)
            shift = 0
            var index = 0
            while (matcher.find()) {
                if (matcher.groupCount() != 2) continue
                val all = matcher.group()
                val url = matcher.group(2) ?: ""
                val urlText = (matcher.group(1) ?: "").replace("\\", "")

                // Matches are found in mStr, which is never edited, so each position is moved into
                // result by adding shift.
                index = mStr.indexOf(all, index)
                val start = index + shift
                val end = start + all.length
                // When checkSpan rejects the range, the markup stays as it is and shift does not
                // change.
                if (checkSpan(start, end, result)) {
                    result.replace(start, end, linkText(context, urlText, url, primaryColor))
                    // Shift assumes the link text has the same length as urlText. Example: a
                    // 19-character match whose text is "Docs" (4 characters) shifts later
                    // positions by -15.
                    shift += urlText.length - all.length
                }
            }

            // This runs after link markup is collapsed, so Linkify sees only the visible text.
            // Linkify adds spans without changing characters, so positions from a fresh toString
            // stay valid.
            Linkify.addLinks(result, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)

            if (hashTag != null) {
                mStr = result.toString()
                val mHashPattern = hashTagPattern()
                val hashMatcher = mHashPattern.matcher(mStr)
                index = 0
                while (hashMatcher.find()) {
                    val hash = hashMatcher.group()
                    index = mStr.indexOf(hash, index)
                    //Checking the tag is valid to set an span
                    if (checkSpan(index, index + hash.length, result)) {
                        val hashStyle = Typeface.DEFAULT
                        val action = IAction1<View> { hashTag.call(hash) }
                        result.setSpan(TextClickableSpan(primaryColor, hashStyle, action), index, index + hash.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            if (result.isNotEmpty())
                ShareHelper.buildSearchSpan(result, search, searchIndex)
        } catch (err: Throwable) {
            LogHelper.error(err)
        }

        return result
    }

    fun buildExternalSpan(context: Context, text: CharSequence?, plainText: Boolean = false, hashTag: IAction1<in String>? = null): SpannableStringBuilder? {
        if (text == null) return null
        val builder = SpannableStringBuilder(text)
        val pattern = ShareHelper.linkPattern()
        val matcher = pattern.matcher(text)
        val primaryColor = ContextCompat.getColor(context, R.color.colorPrimary)

        var shift = 0
        var index = 0
        while (matcher.find()) {
            if (matcher.groupCount() != 2) continue
            val all = matcher.group()
            val url = matcher.group(2) ?: ""
            val urlText = (matcher.group(1) ?: "").replace("\\", "")

            // Positions come from the original text and shift maps them into builder. Here every
            // match is replaced, with no checkSpan test.
            index = text.indexOf(all, index)
            // With plainText, the markup is still reduced to its text, just without a clickable
            // span.
            val urlText2 = if (plainText) urlText else linkText(context, urlText, url, primaryColor)
            builder.replace(index + shift, index + all.length + shift, urlText2)
            shift += urlText.length - all.length
        }

        if (!plainText) {
            val mStr = builder.toString()
            val mUrlPattern = ShareHelper.urlPattern()
            val urlMatcher = mUrlPattern.matcher(mStr)
            index = 0
            while (urlMatcher.find()) {
                val url = urlMatcher.group()
                val filteredUrl = url.replace("/$", "")
                index = mStr.indexOf(url, index)
                //Checking the tag is valid to set an span
                if (checkSpan(index, index + url.length, builder)) {
                    val hashStyle = Typeface.DEFAULT
                    val action = IAction1<View> { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(filteredUrl))) }
                    builder.setSpan(TextClickableSpan(primaryColor, hashStyle, action), index, index + url.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

        // Hashtags are matched on the builder text after link replacement, so their positions line
        // up with builder.
        if (hashTag != null) {
            val mStr = builder.toString()
            val mHashPattern = hashTagPattern()
            val hashMatcher = mHashPattern.matcher(mStr)
            index = 0
            while (hashMatcher.find()) {
                val hash = hashMatcher.group()
                index = mStr.indexOf(hash, index)
                //Checking the tag is valid to set an span
                if (checkSpan(index, index + hash.length, builder)) {
                    val hashStyle = Typeface.DEFAULT
                    val action = IAction1<View> { hashTag.call(hash) }
                    builder.setSpan(TextClickableSpan(primaryColor, hashStyle, action), index, index + hash.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        return builder
    }

    fun employeeText(ctx: Context, model: ActionModel?, action: IAction1<in String>?, textColor: Int? = null): CharSequence? {
        if (model == null)
            return null

        val builder = SpannableStringBuilder()
        val styleType = if (model.hasBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        var primaryColor = textColor ?: ShareHelper.getColor(ctx, R.color.text_primary_color)
        // An empty value switches to the secondary color, overriding textColor. The span still
        // calls action with that empty value.
        if (model.value.isEmpty())
            primaryColor = ShareHelper.getColor(ctx, R.color.text_second_color)

        if (model.text.isNotEmpty()) {
            builder.append(model.text).setSpan(TextClickableSpan(primaryColor, styleType, IAction1<View> { action?.call(model.value) }), 0, model.text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    fun feelingText(context: Context, name: String?): CharSequence {
        val builder = SpannableStringBuilder()
        if (StringHelper.isEmpty(name))
            return builder

        // Feeling names are looked up in lower case. When no drawable is found, the result stays
        // empty.
        val key = ShareHelper.getFeelingMap(context.resources)[StringHelper.toLowerCase(name)]
        val drawable = if (key != null) ContextCompat.getDrawable(context, context.resources.getIdentifier("@drawable/$key", null, context.packageName)) else null
        if (drawable != null) {
            val start = builder.length
            val size = UIHelper.convertDpToPx(context.resources, 18)
            // "img" only holds a position: ImageSpan draws the 18dp square drawable in place of
            // these three characters.
            builder.append("img")
            drawable.setBounds(0, 0, size, size)
            builder.setSpan(ImageSpan(drawable), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    fun employeeText(context: Context, employee: Employee?, action: IAction1<in Employee>, textColor: Int? = null): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        if (employee == null)
            return builder

        var primaryColor = textColor ?: ShareHelper.getColor(context, R.color.text_primary_color)
        // An inactive employee is always shown in the secondary color, even when textColor is
        // given.
        if (!employee.isActive)
            primaryColor = ShareHelper.getColor(context, R.color.text_second_color)
        if (!StringHelper.isEmpty(employee.fullName)) {
            val name = EmployeeHelper.getFullName(context, employee)
            builder.append(name).setSpan(TextClickableSpan(primaryColor, Typeface.DEFAULT_BOLD, IAction1<View> { action.call(employee) }), 0, name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    fun ellipsizeText(txt: TextView, readMore: String?, action: IAction1<in View>) {
        // Only text longer than 250 characters is cut. Example: 400 characters become the first
        // 250 plus "... " and the label.
        if (txt.text.length <= 250)
            return

        val readMoreText = if (StringHelper.isEmpty(readMore)) SpannableString("...") else SpannableString("... $readMore")
        val primaryColor = ContextCompat.getColor(txt.context, R.color.colorPrimary)
        if (!StringHelper.isEmpty(readMore))
            // The span starts at 4 to skip the "... " prefix, so only the read-more label is
            // clickable.
            readMoreText.setSpan(TextClickableSpan(primaryColor, Typeface.DEFAULT_BOLD, action), 4, readMoreText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val text = SpannableStringBuilder(txt.text)
        text.replace(250, text.length, "")
        text.append(readMoreText)
        txt.text = text
    }

}
