/*
 * Holds a text with its URL, colour spans and a selection range given by start and end offsets.
 */
package drataren.workmates.social.models;

import java.util.List;

import drataren.workmates.social.ui.widget.customEditText.TextColorSpan;

public class TextLinkModel {
    public List<TextColorSpan> spans;
    public String text;
    public String url;
    public int selectStart;
    public int selectEnd;
}
