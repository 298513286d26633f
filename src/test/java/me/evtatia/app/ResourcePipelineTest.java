/*
 * Checks the generated R constants and the resources behind them: fixed ids for one layout and one
 * view, and that the layout inflates with its expected children. It also checks that styleable
 * indices stay where code reads them by number, and that no layout's android:text looks like an id
 * name or a plain English word.
 */
package me.evtatia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewAnimator;

import org.robolectric.RuntimeEnvironment;

import com.calmetro.evtatia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The resource pipeline: res/ linked by aapt2, R generated with the first commit's ids, loaded by Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

    @Test
    public void layoutInflatesThroughGeneratedRWithFirstCommitIds() {
        // Exact values are asserted, so any change in how ids are assigned fails here.
        assertEquals(0x7f030196, R.layout.z_footer_view);
        assertEquals(0x7f0d0148, R.id.options);

        Application app = RuntimeEnvironment.getApplication();
        View footer = LayoutInflater.from(app).inflate(R.layout.z_footer_view, null);
        ViewAnimator options = footer.findViewById(R.id.options);
        assertNotNull(options);
        assertNotNull(options.findViewById(R.id.label));
        assertTrue(footer.findViewById(R.id.progress) != null);
        // Mapping the id back to its entry name shows that the loaded resource table and R agree.
        assertEquals("z_footer_view", app.getResources().getResourceEntryName(R.layout.z_footer_view));
    }

    @Test
    public void styleablesKeepTheIndicesWidgetsReadByNumber() {
        // CircleProgressBar, RoundRectWithArrow and ProColorView read attributes by literal index.
        assertEquals(1, R.styleable.CircleProgressBar_Color);
        assertEquals(8, R.styleable.RoundRectWithArrow_arrow_gravity);
        assertEquals(10, R.styleable.ProSixlineBaseView_sixline_chord_finger_value_color);
        // The two styleables must hold the same attribute ids in the same order, so one index
        // works for both.
        assertArrayEquals(R.styleable.ProSixlineBaseView, R.styleable.ProColorView);
    }

    @Test
    public void layoutsShowNoIdNameOrEnglishWordAsText() throws Exception {
        // Every public field of R.layout is a layout id, so every layout is checked.
        for (java.lang.reflect.Field f : R.layout.class.getFields()) {
            XmlResourceParser xml = RuntimeEnvironment.getApplication().getResources().getLayout(f.getInt(null));
            // Walks every parse event from the start up to END_DOCUMENT; only START_TAG events
            // carry attributes.
            for (int e = xml.getEventType(); e != XmlResourceParser.END_DOCUMENT; e = xml.next()) {
                String text = e == XmlResourceParser.START_TAG ? xml.getAttributeValue("http://schemas.android.com/apk/res/android", "text") : null;
                // Fails on a text made of a letter followed only by lowercase letters, digits,
                // spaces or underscores, e.g. "footer_label" or "Loading more". Texts such as
                // "OK", a value starting with @, non-Latin text and a missing attribute (null) all
                // pass.
                assertFalse(f.getName() + ": " + text, text != null && text.matches("[A-Za-z][a-z0-9 _]*"));
            }
        }
    }
}
