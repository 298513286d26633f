/*
 * Checks the text styling in DisplayUtils: emoji codes become ImageSpans laid over the code text,
 * and a reply's @name prefix becomes a clickable span. It also checks one ID card number that ends
 * in the check character X.
 */
package me.evtatia.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Comment and feed texts: emoji codes from the picker show as pictures, "@name" as a link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisplayUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pickedEmojiCodeRendersAsPictureAndUnknownCodeStaysText() {
        TextView view = new TextView(app);
        // Joins plain text, the code for picker emoji 1 and a code that has no picture, so exactly
        // one picture span is expected.
        String text = "hi" + DisplayUtils.getEmojiText(1, app) + "[ee_99]";
        DisplayUtils.setRichText(view, text, app);

        Spanned shown = (Spanned) view.getText();
        ImageSpan[] pictures = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, pictures.length);
        // The picture starts right after hi, at 2, and ends after the emoji code, at 8: the length
        // of hi plus a six-character code.
        assertEquals(2, shown.getSpanStart(pictures[0]));
        assertEquals("hi[ee_2]".length(), shown.getSpanEnd(pictures[0]));
        // The underlying string still holds the codes, because the picture is a span over them,
        // not a replacement.
        assertEquals(text, shown.toString());
    }

    @Test
    public void replyPrefixIsTheLink() {
        TextView view = new TextView(app);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        };
        DisplayUtils.setLinkText(view, "@Ann: nice", app, span, android.R.color.black);

        Spanned shown = (Spanned) view.getText();
        assertEquals(0, shown.getSpanStart(span));
        // The span covers the name with its @, from 0 to 4, but not the colon or the message.
        assertEquals("@Ann".length(), shown.getSpanEnd(span));
        // A TextView needs a movement method for taps to reach a ClickableSpan.
        assertTrue(view.getMovementMethod() != null);
    }

    @Test
    public void idCardEndingInCheckLetterXIsAccepted() {
        // The 18th character of a mainland ID number may be X, which stands for a check value of
        // 10.
        assertTrue(StringValidator.isIdCard("11010119900307803X"));
    }
}
