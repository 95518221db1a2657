package html;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.TypefaceSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Renders the tags of a product description that Html.fromHtml leaves to a tag handler: list
 * items of ul (bullets) and ol (numbers, "1. ", "2. "), nested lists indented one step per level,
 * strike-through (strike, s, del), code (monospace), and table rows and cells as lines and
 * spaced text. Html.fromHtml renders the tags it knows itself and passes only the others here, so
 * which of these arrive depends on the platform version.
 */
public class HtmlTagHandler implements Html.TagHandler {

    private static final int INDENT_PX = 30;

    /**
     * Open lists, innermost first; each entry counts the items seen so far, and -1 marks a ul.
     */
    private final Deque<int[]> lists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        String name = tag.toLowerCase();
        switch (name) {
            case "ul":
            case "ol":
                if (opening) {
                    lists.push(new int[]{name.equals("ul") ? -1 : 0});
                } else if (!lists.isEmpty()) {
                    lists.pop();
                }
                ensureLineBreak(output);
                break;
            case "li":
                handleListItem(opening, output);
                break;
            case "strike":
            case "s":
            case "del":
                handleSpan(opening, output, new StrikeMark(), new StrikethroughSpan());
                break;
            case "code":
                handleSpan(opening, output, new CodeMark(), new TypefaceSpan("monospace"));
                break;
            case "tr":
                ensureLineBreak(output);
                break;
            case "td":
            case "th":
                if (!opening) {
                    output.append("  ");
                }
                break;
            case "hr":
                if (opening) {
                    ensureLineBreak(output);
                }
                break;
            default:
                // Other unknown tags keep their text without styling.
                break;
        }
    }

    private void handleListItem(boolean opening, Editable output) {
        if (opening) {
            ensureLineBreak(output);
            output.setSpan(new ItemMark(), output.length(), output.length(), Spannable.SPAN_MARK_MARK);
            return;
        }
        ensureLineBreak(output);
        ItemMark mark = getLast(output, ItemMark.class);
        if (mark == null) {
            return;
        }
        int start = output.getSpanStart(mark);
        output.removeSpan(mark);
        int level = Math.max(lists.size(), 1);
        int[] list = lists.peek();
        if (list != null && list[0] >= 0) {
            list[0]++;
            String number = list[0] + ". ";
            output.insert(start, number);
            output.setSpan(new LeadingMarginSpan.Standard(INDENT_PX * (level - 1)), start, output.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (start < output.length()) {
            output.setSpan(new LeadingMarginSpan.Standard(INDENT_PX * (level - 1)), start, output.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.setSpan(new BulletSpan(INDENT_PX / 2), start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The opening tag leaves a mark of the tag's kind; the closing tag styles the text from the
     * last such mark to the end.
     */
    private static void handleSpan(boolean opening, Editable output, Object mark, Object style) {
        if (opening) {
            output.setSpan(mark, output.length(), output.length(), Spannable.SPAN_MARK_MARK);
            return;
        }
        Object last = getLast(output, mark.getClass());
        if (last == null) {
            return;
        }
        int start = output.getSpanStart(last);
        output.removeSpan(last);
        if (start < output.length()) {
            output.setSpan(style, start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void ensureLineBreak(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }

    private static <T> T getLast(Editable text, Class<T> kind) {
        T[] spans = text.getSpans(0, text.length(), kind);
        return spans.length == 0 ? null : spans[spans.length - 1];
    }

    private static final class ItemMark {
    }

    private static final class StrikeMark {
    }

    private static final class CodeMark {
    }
}
