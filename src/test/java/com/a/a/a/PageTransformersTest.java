/*
 * Runs seventeen page transformers against one 400 by 300 view in turn. Each must leave the page
 * at rest at position 0 and move it at position -0.5 or 0.5. No two transformers may leave the
 * same pair of states.
 */
package com.a.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageTransformersTest {

    /**
     * Rounds the eight transform properties to two places, so tiny float differences do not count
     * as movement.
     */
    private static String moves(View v) {
        return String.format("%.2f %.2f %.2f %.2f %.2f %.2f %.2f %.2f", v.getAlpha(), v.getTranslationX(),
                v.getTranslationY(), v.getRotation(), v.getRotationX(), v.getRotationY(), v.getScaleX(), v.getScaleY());
    }

    /**
     * Adds the pivot, which moves leaves out, so transformers that differ only in pivot still
     * count as distinct.
     */
    private static String state(View v) {
        return moves(v) + v.getPivotX() + "," + v.getPivotY();
    }

    @Test
    public void eachTransformMovesAHalfTurnedPageItsOwnWayAndLeavesACentredPageAtRest() {
        List<ViewPager.PageTransformer> all = Arrays.asList(new b_2(), new c_2(), new d_2(), new e_2(), new f_2(),
                new g(), new h(), new i(), new j(), new k(), new l(), new m(), new n(), new o(), new p(), new q(), new r());
        View page = new View(RuntimeEnvironment.getApplication());
        // Laid out so transformers that depend on the page's size see a real width and height.
        page.layout(0, 0, 400, 300);
        String rest = "1.00 0.00 0.00 0.00 0.00 0.00 1.00 1.00";
        Set<String> seen = new HashSet<>();
        for (ViewPager.PageTransformer t : all) {
            // The same view is reused, so each transformer must undo at position 0 everything it
            // set, the pivot aside.
            t.transformPage(page, 0f);
            assertEquals(t.getClass().getSimpleName(), rest, moves(page));
            t.transformPage(page, -0.5f);
            String left = moves(page);
            String moved = state(page);
            t.transformPage(page, 0.5f);
            // Fails only when both half-turned positions leave the page at rest.
            assertNotEquals(t.getClass().getSimpleName(), rest + rest, left + moves(page));
            moved += state(page);
            seen.add(moved);
        }
        // The list holds 17 transformers, so every one must produce a different pair of states.
        assertEquals(17, seen.size());
    }
}
