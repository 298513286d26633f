/*
 * Maps a user level to its badge drawable.
 */
package me.evtatia.app.model;

/**
 * The level badges of users (Classis.sLevel).
 */
public class Levels {

    /**
     * The badge drawable of a level: levels 1 to 9 each have their own, higher levels show the
     * last one; a level below 1 has none (0, which clears a background).
     */
    public static int getLevelIcon(int level) {
        if (level < 1) return 0;
        // With a table of nine icons, level 3 gives index 2, and level 12 gives min(12, 9) − 1 =
        // 8, the last icon.
        return Classis.sLevel[Math.min(level, Classis.sLevel.length) - 1];
    }
}
