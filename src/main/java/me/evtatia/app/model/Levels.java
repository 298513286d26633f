package me.evtatia.app.model;

import com.calmetro.evtatia.R;

/**
 * The level badges of users.
 */
public class Levels {

    private static final int[] ICONS = {R.drawable.icon_user_level1, R.drawable.icon_user_level2,
            R.drawable.icon_user_level3, R.drawable.icon_user_level4, R.drawable.icon_user_level5,
            R.drawable.icon_user_level6, R.drawable.icon_user_level7, R.drawable.icon_user_level8,
            R.drawable.icon_user_level9};

    /**
     * The badge drawable of a level: levels 1 to 9 each have their own, higher levels show the
     * last one; a level below 1 has none (0, which clears a background).
     */
    public static int getLevelIcon(int level) {
        if (level < 1) return 0;
        return ICONS[Math.min(level, ICONS.length) - 1];
    }
}
