/*
 * Turns light markup in localized strings into a SpannableStringBuilder, and formats plain strings
 * without throwing. Markup passes through a fixed chain: format splits out **bold** segments,
 * formatAction pulls out [text](type:value) links, formatHolder pulls out {placeholder} tokens,
 * and formatText appends what is left, bold or plain. A LocalizeFunc passed as extra lets the
 * caller render links, {icon} and bold text; with null, links show their text and bold uses
 * ShareHelper.buildBoldSpan. A separate path, strFormat with an IFunction1, swaps each %s or %d
 * specifier for whatever the function returns.
 */
package drataren.workmates.kotlin.share.helper

import android.content.Context
import android.text.SpannableStringBuilder
import java.util.regex.Pattern
import drataren.android.framework.function.IFunction1
import drataren.android.framework.helper.LogHelper
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.share.model.ActionModel
import drataren.workmates.kotlin.share.model.LocalizeFunc

object LocalizeHelper {
    fun employeeOtherAction(): String {
        return "other:"
    }

    /**
     * If String.format throws, for example because text has more specifiers than args, the
     * unformatted text is returned instead.
     */
    fun strFormat(text: String, vararg args: Any?): String {
        return try {
            String.format(text, *args)
        } catch (ex: Throwable) {
            text
        }
    }

    /**
     * Builds the value half of a link, e.g. id 42 gives detail:42; an inactive employee gets
     * detail: with an empty value, which getAction still splits into (detail, empty).
     */
    fun detailAction(isActive: Boolean, employeeId: String?): String {
        return if (isActive)
            "detail:$employeeId"
        else
            "detail:"
    }

    fun strFormat(text: CharSequence): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        format(text, builder, null)
        return builder
    }

    /**
     * A null employee yields a model holding only an empty text.
     */
    fun employeeAction(ctx: Context, employee: Employee?): ActionModel {
        return if (employee == null)
            ActionModel("")
        else
            ActionModel(EmployeeHelper.getFullName(ctx, employee), detailAction(employee.isActive, employee.id))
    }

    /**
     * Wraps the employee as a bold link such as **[Full Name](detail:42)**, so format later routes
     * it to the detail function with isBold set.
     */
    fun employeeDetailAction(ctx: Context, employee: Employee?): String {
        val model = employeeAction(ctx, employee)
        return strFormat("**[%s](%s)**", model.text, model.value)
    }

    fun format(text: String, extra: LocalizeFunc? = null): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        format(text, builder, extra)
        return builder
    }

    fun format(
        builder: SpannableStringBuilder,
        text: String,
        func: IFunction1<String, CharSequence>
    ) {
        strFormat(builder, text, func)
    }

    // Bold segments are wrapped in double asterisks, e.g. **text**.
    fun format(text: CharSequence, builder: SpannableStringBuilder, extra: LocalizeFunc?) {
        try {
            if (text.isEmpty()) return
            // The lazy (.*?) pairs each ** with the next one, so **a** b **c** gives two bold
            // segments rather than one spanning both.
            val pattern = Pattern.compile("\\*{2}(.*?)\\*{2}")
            val matcher = pattern.matcher(text)
            var last = 0
            while (matcher.find()) {
                val value = matcher.group()

                // The match is found by searching for its text from last; anything between the
                // previous match and here is plain text.
                val position = text.indexOf(value, last)
                if (position > last)
                    formatAction(builder, text.subSequence(last, position).toString(), false, extra)

                // Example: for Hi **Bob** there, the calls are formatAction(Hi , false),
                // formatAction(Bob, true) and formatAction( there, false).
                last = position + value.length
                if (matcher.groupCount() == 1) {
                    formatAction(builder, matcher.group(1) ?: "", true, extra)
                }
            }
            if (last < text.length)
                formatAction(builder, text.subSequence(last, text.length).toString(), false, extra)
        } catch (ex: Throwable) {
            // A failure discards everything in builder, including content that was there before
            // this call, and leaves the raw text with its markup characters.
            builder.clear()
            builder.append(text)
        }
    }

    // Replaces each %s / %d style specifier with the value produced by the given function.
    private fun strFormat(
        builder: SpannableStringBuilder?,
        text: String?,
        format: IFunction1<String, CharSequence>
    ) {
        try {
            val totalText = text ?: ""
            // Matches %s and %d, also with digits or an argument index such as %1$s or %02d; other
            // conversions such as %f stay in the text.
            val pattern = Pattern.compile("(%[0-9]*\\$?[0-9]*[sd])")
            val matcher = pattern.matcher(totalText)
            var last = 0
            while (matcher.find()) {
                val value = matcher.group()
                val position = totalText.indexOf(value, last)

                var length = 0
                if (position > last) {
                    length = position - last
                    builder?.append(totalText.subSequence(last, position))
                }
                last += length + value.length
                // Example: with Hi %s and %d, the builder gets Hi , then func(%s), then and , then
                // func(%d).
                builder?.append(format.call(value))
            }
            if (last < totalText.length)
                builder?.append(totalText.substring(last))
        } catch (ex: Throwable) {
            // On failure the error is only logged, so builder keeps what was appended up to that
            // point.
            LogHelper.error(ex)
        }
    }

    /**
     * Splits on every colon but keeps only the first two parts: detail:42 gives (detail, 42),
     * a:b:c gives (a, b), and a value with no colon gives two empty strings, which formatAction
     * treats as an unknown type.
     */
    private fun getAction(action: String): Pair<String, String> {
        val list = action.split(":")
        return if (list.size > 1)
            Pair(list[0], list[1])
        else
            Pair("", "")
    }

    private fun formatText(
        builder: SpannableStringBuilder?,
        text: String?,
        isBold: Boolean,
        extra: LocalizeFunc?
    ) {
        if (text.isNullOrEmpty()) return
        if (extra?.boldStyle != null && isBold) {
            // If boldStyle returns null, the span from ShareHelper.buildBoldSpan is used instead.
            builder?.append(
                extra.boldStyle?.call(text) ?: ShareHelper.buildBoldSpan(text)
            )
        } else {
            builder?.append(
                if (isBold)
                    ShareHelper.buildBoldSpan(text)
                else
                    text
            )
        }
    }

    // Placeholders are wrapped in braces; {icon} is replaced by the icon from the extra functions.
    private fun formatHolder(
        builder: SpannableStringBuilder?,
        text: String,
        isBold: Boolean,
        extra: LocalizeFunc?
    ) {
        val pattern = Pattern.compile("\\{(.*?)\\}")
        val matcher = pattern.matcher(text)
        var last = 0
        while (matcher.find()) {
            val value = matcher.group()
            val position = text.indexOf(value, last)
            if (position > last) {
                formatText(builder, text.substring(last, position), isBold, extra)
            }
            last = position + value.length
            // Only the exact token {icon} is replaced; if icon1 or its result is null nothing is
            // appended, and any other token such as {name} is kept with its braces.
            if (value == "{icon}") {
                extra?.icon1?.call(null)?.let { builder?.append(it) }
            } else {
                formatText(builder, value, isBold, extra)
            }
        }
        if (last < text.length)
            formatText(builder, text.substring(last), isBold, extra)
    }

    // Actions are written as [text](type:value), where type is feed, detail or other.
    private fun formatAction(
        builder: SpannableStringBuilder?,
        text: String,
        isBold: Boolean,
        extra: LocalizeFunc?
    ) {
        val pattern = Pattern.compile("\\[(.*?)]\\((.*?)\\)")
        val matcher = pattern.matcher(text)

        var last = 0
        while (matcher.find()) {
            val value = matcher.group()
            val position = text.indexOf(value, last)
            if (position > last) {
                val subText = text.substring(last, position)
                formatHolder(builder, subText, isBold, extra)
            }
            last = position + value.length
            if (matcher.groupCount() == 2) {
                val action = getAction(matcher.group(2) ?: "")
                val name = matcher.group(1) ?: ""
                // Each known type passes the link text, value and bold flag to its LocalizeFunc
                // function and falls back to the bare name when that function or its result is
                // null; unknown types only get bold styling, and link text is never scanned for
                // placeholders.
                when (action.first) {
                    "feed" -> {
                        builder?.append(
                            extra?.feed?.call(ActionModel(name, action.second, isBold)) ?: name
                        )
                    }
                    "detail" -> {
                        builder?.append(
                            extra?.detail?.call(ActionModel(name, action.second, isBold))
                                ?: name
                        )
                    }
                    "other" -> {
                        builder?.append(
                            extra?.other1?.call(ActionModel(name, action.second, isBold))
                                ?: name
                        )
                    }
                    else -> formatText(builder, name, isBold, extra)
                }
            }
        }

        if (last < text.length)
            formatHolder(builder, text.substring(last), isBold, extra)
    }

    /**
     * Unlike format, the result holds only specifier substitutions; ** and link markup are copied
     * unchanged.
     */
    fun formatStr(
        text: String,
        func: IFunction1<String, CharSequence>
    ): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        format(builder, text, func)
        return builder
    }
}
