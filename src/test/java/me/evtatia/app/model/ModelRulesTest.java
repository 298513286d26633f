/*
 * Checks rules kept in the model classes rather than in any screen: when a parsed page reports its
 * end, which models compare equal, which drawable a user level maps to, and how ScoreResult grades
 * a play. Each test builds its models from JSON, through the model's own parse method or through
 * Gson, and asserts directly on the result.
 */
package me.evtatia.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calmetro.evtatia.R;
import com.google.gson.Gson;

import org.junit.Test;

/** Rules the models carry: where paging ends, which items are the same, which badge a level shows. */
public class ModelRulesTest {

    @Test
    public void competitionEndsOnlyOnLastIdZeroWithNoItems() {
        // Only the first case is the end: last_id "0" with an empty list; a non-empty list at "0",
        // or an empty list at "7", still counts as more to load.
        assertTrue(Competition.parse("{\"result\":1,\"data\":{\"last_id\":\"0\",\"list\":[]}}").getData().isEnd());
        assertFalse(Competition.parse("{\"result\":1,\"data\":{\"last_id\":\"0\",\"list\":[{}]}}").getData().isEnd());
        assertFalse(Competition.parse("{\"result\":1,\"data\":{\"last_id\":\"7\",\"list\":[]}}").getData().isEnd());
    }

    @Test
    public void praiseRankEndsOnLastIdZeroEvenWithItems() {
        // Unlike Competition, the praise rank counts last_id "0" as the end even though its list
        // still holds one item.
        assertTrue(CompetitionPraiseRank.parse("{\"result\":1,\"data\":{\"last_id\":\"0\",\"list\":[{}]}}").getData().isEnd());
    }

    @Test
    public void scoreItemsAreTheSameScoreByMid() {
        ScoreListItem listed = ScoreListItem.parse("{\"result\":1,\"data\":[{\"mid\":\"s1\",\"name\":\"Morning Stroll\"}]}").getData().get(0);
        SearchScore hit = new Gson().fromJson("{\"scoreId\":\"s1\",\"scoreName\":\"Morning Stroll (live)\"}", SearchScore.class);
        SearchScore other = new Gson().fromJson("{\"scoreId\":\"s2\"}", SearchScore.class);
        // An item built from a SearchScore with the same id equals the listed item despite its
        // different name, while a different id makes them unequal, so equality follows the score
        // id.
        assertEquals(listed, ScoreListItem.newInstance(hit));
        assertFalse(listed.equals(ScoreListItem.newInstance(other)));
        ScoreDetails details = new Gson().fromJson("{\"mid\":\"s1\",\"_id\":\"9f\"}", ScoreDetails.class);
        // The equality here crosses two types: a CourseUser made from a ScoreDetails compares
        // equal to that ScoreDetails itself.
        assertTrue(new CourseUser(details).equals(details));
    }

    @Test
    public void albumsAreTheSameAlbumByAid() {
        Gson gson = new Gson();
        assertEquals(gson.fromJson("{\"aid\":\"a1\",\"schedule\":\"0/3\"}", Album.class),
                gson.fromJson("{\"aid\":\"a1\",\"schedule\":\"2/3\"}", Album.class));
        assertFalse(gson.fromJson("{\"aid\":\"a1\"}", Album.class).equals(gson.fromJson("{\"aid\":\"a2\"}", Album.class)));
    }

    @Test
    public void levelBadgesStopAtNineAndLevelZeroHasNone() {
        assertEquals(R.drawable.icon_user_level1, Levels.getLevelIcon(1));
        assertEquals(R.drawable.icon_user_level9, Levels.getLevelIcon(9));
        // Any level above nine, such as 12, reuses the level-nine badge, while level 0 maps to 0
        // instead of to a drawable.
        assertEquals(R.drawable.icon_user_level9, Levels.getLevelIcon(12));
        assertEquals(0, Levels.getLevelIcon(0));
    }

    @Test
    public void aPlayGradedBPasses() {
        ScoreResult result = new ScoreResult();
        result.total = 20;
        result.early = 17;
        // measure takes rows of strings, here a single row; after it runs, level holds "B" and
        // state is true. total and early are set before the call.
        result.measure(new String[][]{{"0.8", "0.9", "B", "0.6", "B+"}});
        assertEquals("B", result.level);
        assertTrue(result.state);
    }
}
