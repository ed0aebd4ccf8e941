/*
 * Shared names and numbers for the game's classes and tests: string keys for saved preferences and
 * for a level's JSON fields, integer codes for level status and bonus type, the grid sizes the
 * menu pager divides by, and the intent extra that names a level. Java inlines static final
 * constants like these into the classes that use them at compile time, so after a value changes,
 * those classes must be rebuilt.
 */
package app.constants;

/**
 * Keys and fixed values of the game: the preference keys, the keys of a level's JSON, the level
 * states and the size of the level grid (nine levels to a page and to a group, 36 in all).
 */
public final class GameConstants {
    public static final String PREFS_NAME = "numbers_data";
    public static final String DATA_VERSION = "data_version";
    public static final String NUM_LEVELS = "num_levels";
    public static final String CURRENT_LEVEL = "current_level";
    public static final String TOTAL_STARS = "total_stars";
    public static final String MUSIC = "music";
    public static final String VIBRATION = "vibration";
    public static final String HINTS = "hints";
    public static final String SOUND_ENABLED = "sound_enabled";
    public static final String DIFFICULTY = "difficulty";
    public static final String STARS_THRESHOLD = "stars_threshold";
    public static final String INTRO_SHOWN = "intro_shown";

    // A current level of 0 sends the first start to the intro.
    public static final int DEFAULT_CURRENT_LEVEL = 0;
    public static final int DEFAULT_MUSIC = 1;
    public static final int DEFAULT_VIBRATION = 1;
    public static final boolean DEFAULT_SOUND_ENABLED = true;
    public static final int DEFAULT_DIFFICULTY = 5;
    public static final int DEFAULT_STARS_THRESHOLD = 5;

    /**
     * Each level key matches a Level.Builder setter by name; timeUntilFinish fills millisLeft, and
     * listStarSegments fills the two star bounds.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_NUM_TALES = "numTales";
    public static final String KEY_LEVEL_TIME = "levelTime";
    public static final String KEY_TIME_UNTIL_FINISH = "timeUntilFinish";
    public static final String KEY_ATTEMPTS = "attempts";
    public static final String KEY_SCORE = "score";
    public static final String KEY_STARS = "stars";
    public static final String KEY_BEST_TIME = "bestTime";
    public static final String LIST_STAR_SEGMENTS = "listStarSegments";
    public static final String KEY_COINS = "coins";
    public static final String KEY_LIVES = "lives";
    public static final String KEY_STATUS = "status";
    public static final String KEY_COMPLETED = "completed";
    public static final String KEY_BONUS_TYPE = "bonusType";

    /**
     * Level.getStatus returns one of these; the tests see level 2 go from locked to open once
     * level 1 earns enough stars.
     */
    public static final int STATUS_LOCKED = 0;
    public static final int STATUS_OPEN = 1;
    public static final int BONUS_NO_REWARD = 0;
    public static final int BONUS_REWARD = 1;

    /**
     * 36 levels at nine to a page make four menu pages; the tests play level 9 as a bonus level.
     */
    public static final int LEVELS_PER_PAGE = 9;
    public static final int LEVELS_PER_GROUP = 9;
    public static final int BONUS_LEVEL_INTERVAL = 9;
    public static final int MAX_LEVEL = 36;

    /**
     * Intent extra that carries the level number MainActivity starts with; the tests also read it
     * back from the next-level intent.
     */
    public static final String EXTRA_LEVEL_ID = "level_id";

    private GameConstants() {
    }
}
