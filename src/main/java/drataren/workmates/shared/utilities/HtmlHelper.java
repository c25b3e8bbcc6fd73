/*
 * Prepares HTML snippets for display as Android text. formatList rewrites ul and ol lists as
 * indented paragraphs with bullets or numbers. removeHtmlTags collapses markup into plain text
 * through Html.fromHtml.
 */
package drataren.workmates.shared.utilities;

import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlHelper {

    /**
     * These tags are matched exactly and case-sensitively, so uppercase tags or tags with
     * attributes are not recognised.
     */
    private static final String openUl = "<ul>";
    private static final String closeUl = "</ul>";
    private static final String openOl = "<ol>";
    private static final String closeOl = "</ol>";
    private static final String openLi = "<li>";
    private static final String closeLi = "</li>";

    /**
     * Copies text between lists and replaces each list with one indented paragraph per item. For
     * example, an ol holding items a and b yields paragraphs "1. a" and "2. b". Any exception,
     * such as a missing close tag, returns the input unchanged.
     */
    public static String formatList(String html) {
        if (html == null) {
            return null;
        }

        try {
            StringBuilder builder = new StringBuilder();

            int olIndex = html.indexOf(openOl);
            int ulIndex = html.indexOf(openUl);
            int ulEndIndex = html.indexOf(closeUl);
            int olEndIndex = html.indexOf(closeOl);
            int indexOfRemainingString = 0;
            while(ulIndex > -1 || olIndex > -1){
                // Handles whichever list starts first; an index of -1 means no more lists of that
                // kind.
                if(ulIndex > -1 && (ulIndex < olIndex || olIndex < 0)){
                    //unordered list
                    builder.append(html.substring(indexOfRemainingString, ulIndex));
                    // The close tag used is simply the next one found, so nested lists of the same
                    // kind are not tracked.
                    indexOfRemainingString = ulEndIndex + closeUl.length();
                    String list = html.substring(ulIndex, indexOfRemainingString).replace(openUl, "").replace(closeUl, "");

                    int start = list.indexOf(openLi);
                    int end = list.indexOf(closeLi);
                    while (start > -1){
                        builder.append("<p>&nbsp;&nbsp;&nbsp;&nbsp;").append("&#8226 ").append(list.substring(start + openLi.length(), end)).append("</p>");

                        // The next item is searched after the current close tag. When none
                        // remains, start becomes -1 and the item loop ends.
                        start = list.indexOf(openLi, end);
                        end = list.indexOf(closeLi, start);
                    }

                    // The search resumes after the consumed list. A -1 result ends this branch
                    // even though the following close-tag search then restarts from the beginning.
                    ulIndex = html.indexOf(openUl, ulEndIndex);
                    ulEndIndex = html.indexOf(closeUl, ulIndex);
                } else if(olIndex > -1){
                    //ordered list
                    builder.append(html.substring(indexOfRemainingString, olIndex));
                    indexOfRemainingString = olEndIndex + closeOl.length();
                    String list = html.substring(olIndex, indexOfRemainingString).replace(openOl, "").replace(closeOl, "");

                    int start = list.indexOf(openLi);
                    int end = list.indexOf(closeLi);
                    // Numbering restarts at 1 for every ordered list.
                    int order = 0;
                    while (start > -1){
                        order++;
                        builder.append("<p>&nbsp;&nbsp;&nbsp;&nbsp;").append(order).append(". ").append(list.substring(start + openLi.length(), end)).append("</p>");

                        start = list.indexOf(openLi, end);
                        end = list.indexOf(closeLi, start);
                    }

                    olIndex = html.indexOf(openOl, olEndIndex);
                    olEndIndex = html.indexOf(closeOl, olIndex);
                }
            }

            // Text after the last list, or the whole input when there were no lists, is appended
            // here.
            builder.append(html.substring(indexOfRemainingString));
            return builder.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return html;
    }

    /**
     * Text before each tag is kept, and <p> and &nbsp; become a space. After 250 collected
     * characters the rest is appended untouched and left to Html.fromHtml.
     */
    public static String removeHtmlTags(String html) {
        // Matches any tag or the non-breaking space entity.
        Pattern pattern = Pattern.compile("<[^>]+>|&nbsp;");
        Matcher matcher = pattern.matcher(html);
        StringBuilder collected = new StringBuilder();

        int prevIndex = 0;
        while (matcher.find()) {
            String match = matcher.group();
            // Locates this match from prevIndex, the end of the previous match, to get its start
            // position.
            int start = html.indexOf(match, prevIndex);
            boolean addExtraSpace = StringHelper.equals(match, "<p>") || StringHelper.equals(match, "&nbsp;");
            collected.append(html.substring(prevIndex, start));
            if(addExtraSpace){
                collected.append(" ");
            }
            prevIndex = start + match.length();
            if(collected.length() >= 250){
                break;
            }
        }

        // When no text was gathered, for example input without tags or made only of tags, the
        // original string goes to Html.fromHtml unchanged.
        if(collected.length() == 0){
            collected.append(html);
        } else if(prevIndex < html.length()){
            collected.append(html.substring(prevIndex));
        }

        // Parse to text (remove html tags)
        String result = Html.fromHtml(collected.toString()).toString();
        // Strips the object replacement characters that Html.fromHtml leaves for images, and
        // zero-width spaces, from the parsed text.
        return result != null ? result.replace("\uFFFC", "").replace("\u200B", "") : "";
    }
}
