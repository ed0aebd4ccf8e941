/*
 * Keeps the game's levels and settings in one private SharedPreferences file. Each level is a JSON
 * object string stored under its number as a key ("1", "2", …). When no data version is stored,
 * the constructor copies levels.json from the assets into those entries and writes default
 * settings. A store at version 1 instead gets field patches on selected levels and is raised to
 * version 2. Level methods parse the stored string, change fields and write the whole string back.
 * Settings accessors read or write one preference value each, and the toggles flip 0/1 ints.
 */
package app.levels

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.util.Pair
import app.constants.GameConstants
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.nio.charset.Charset
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LevelStore(private val context: Context) : Serializable {
    private val preferences: SharedPreferences
      /**
       * Count of levels copied during this construction, or otherwise the stored level count. It
       * is read once and never refreshed after the constructor.
       */
      private var numLevels = 0
    init {
           preferences = context.getSharedPreferences(GameConstants.PREFS_NAME, Context.MODE_PRIVATE)
        // A value of -1 means nothing has been stored yet. This value decides between the
        // first-run copy below and the version 1 patches.
        val storedVersion = preferences.getInt(GameConstants.DATA_VERSION, -1)

           // load initial levels from assets
        if (storedVersion == -1) {
            val editor = preferences.edit()
            val jsonFileString = loadLevelsJson()
            var levelsObject: JSONObject? = null
            try {
                levelsObject = JSONObject(jsonFileString)
            } catch (e: JSONException) {
                Log.d("TAG", "loadFromJsonFromAsset error: $e")
            }
            if (levelsObject != null) {
                val names = levelsObject.names()
                val numLevels = names!!.length()
                this.numLevels = 0
                if (numLevels > 0) {
                    // Keys are tried as 1 to n, where n is the number of top-level names, so the
                    // asset's level keys must run from 1 without gaps. A missing key is logged and
                    // not counted. For example, names 1, 2 and 4 give n = 3, store levels 1 and 2,
                    // and a count of 2.
                    for (i in 0 until numLevels) {
                        val key = i + 1
                        try {
                            val level = levelsObject.getJSONObject(key.toString()).toString()
                            editor.putString(key.toString(), level)
                                 this.numLevels++
                        } catch (e: JSONException) {
                            Log.d("TAG", "NumbersData: putString exception $e")
                        }
                    }
                }
                editor.putInt(GameConstants.NUM_LEVELS, this.numLevels)
                // Fresh data is written directly as version 2. Because storedVersion still holds
                // -1, the version 1 patch block below does not run on this path.
                editor.putInt(GameConstants.DATA_VERSION, 2)
                editor.putInt(GameConstants.MUSIC, GameConstants.DEFAULT_MUSIC)
                editor.putInt(GameConstants.VIBRATION, GameConstants.DEFAULT_VIBRATION)
                editor.putInt(GameConstants.TOTAL_STARS, 0)
                editor.apply()
            }
        }
        // Falls back to the stored count when this run copied nothing: the store already existed,
        // the asset failed to parse, or no level key was found.
        if ( this.numLevels == 0)  this.numLevels = preferences.getInt(GameConstants.NUM_LEVELS, 0)

        // update initial levels if necessary
        if (storedVersion == 1) {



            // This editor writes only the version. updateLevel and addLevelPair each make and
            // apply their own editor, so every level patch is applied before the version is
            // raised.
            val editor = preferences.edit()

            // level 29
            val levelPair1 = HashMap<String, Any>()
            // One map is reused for each group of patches. It is cleared between groups so each
            // updateLevel call gets only its own fields, while levels 31 and 32, and 34 and 35,
            // share the same values. In each group, timeUntilFinish is levelTime times 1000.
            levelPair1["numTales"] = 30
            levelPair1["levelTime"] = 120
            levelPair1["timeUntilFinish"] = 120000
            val zigZagArray = JSONArray()
            zigZagArray.put(80)
            zigZagArray.put(40)
            levelPair1["listStarSegments"] = zigZagArray

            updateLevel(29, levelPair1)

            // add level id to level 30
            levelPair1.clear()

            addLevelPair(30, Pair("id", 30))

         // levels 31 and 32
            levelPair1["numTales"] = 35
            levelPair1["levelTime"] = 140
            levelPair1["timeUntilFinish"] = 140000

            val zigZagArray1 = JSONArray()
            zigZagArray1.put(93)
            zigZagArray1.put(47)
            levelPair1["listStarSegments"] = zigZagArray1

            updateLevel(31, levelPair1)

            updateLevel(32, levelPair1)
            levelPair1.clear()

         // levels 34 and 35
            levelPair1["numTales"] = 40
            levelPair1["levelTime"] = 160
            levelPair1["timeUntilFinish"] = 160000

            val zigZagArray2 = JSONArray()
            zigZagArray2.put(106)
            zigZagArray2.put(54)
            levelPair1["listStarSegments"] = zigZagArray2
            updateLevel(34, levelPair1)

            updateLevel(35, levelPair1)

            // update levels 9, 18, 27, 36
            levelPair1.clear()
            // The same pair sets levelTime to 32 on each of the four levels, leaving their other
            // fields as stored.
            val levelPair2 = Pair("levelTime", 32)
            addLevelPair(9, levelPair2)
            addLevelPair(18, levelPair2)
            addLevelPair(27, levelPair2)
            addLevelPair(36, levelPair2)

            editor.putInt(GameConstants.DATA_VERSION, 2)
            editor.apply()
        }
    }

    /**
     * Reads the whole asset in one read sized by available() and decodes it as UTF-8. Returns null
     * if the asset cannot be opened or read.
     */
    private fun loadLevelsJson(): String? {
        var json: String?
        try {
            val inputStream: InputStream = context.assets.open("levels.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val charset: Charset = Charset.forName("UTF-8")
            json = String(buffer, charset)
        } catch (e: IOException) {
            e.printStackTrace()
             return null
        }
        return json
    }

    /**
     * Adds or replaces one field in a stored level. The pair's first value is turned into the JSON
     * key, and the rest of the level is written back unchanged.
     */
    fun addLevelPair(key: Int, pair: Pair<*, *>) {
        val levelDataString = preferences.getString(key.toString(), "")
        var levelObject: JSONObject? = null
        try {
            levelObject = JSONObject(levelDataString)
            levelObject.put(pair.first.toString(), pair.second)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val editor = preferences.edit()
        editor.putString(key.toString(), levelObject.toString())
        editor.apply()
    }

    /**
     * Updates a level in the preference store
     * @param key the level number
     * @param mapOfValuesToChange the values to updated
     */
    fun updateLevel(key: Int, mapOfValuesToChange: HashMap<String, Any>) {
        val levelDataString = preferences.getString(key.toString(), "")
        var levelObject: JSONObject? = null
        try {
            levelObject = JSONObject(levelDataString)
            // Keys already in the level are overwritten and new keys are added. Fields not in the
            // map keep their stored values.
            for (entry in mapOfValuesToChange.entries) {
                levelObject.put(entry.key, entry.value)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val editor = preferences.edit()
        editor.putString(key.toString(), levelObject.toString())
        editor.apply()
    }

    /**
     * Every listed field is required. Any missing or mistyped key, or an unparsable stored string,
     * gives null rather than a partly filled Level.
     */
    fun getLevel(key: Int): Level? {
        return try {
            val levelDataString = preferences.getString(key.toString(), "")
            val levelObject = JSONObject(levelDataString)
            // The star segments are copied in stored order. For example, level 29 after the
            // version 1 patch yields [80, 40].
            val starSegmentsJson = levelObject.getJSONArray(GameConstants.LIST_STAR_SEGMENTS)
            val starSegments = IntArray(starSegmentsJson.length())
            for (i in 0 until starSegmentsJson.length()) {
                starSegments[i] = starSegmentsJson.getInt(i)
            }
            val level: Level = Level.Builder()
                    .setId(levelObject.getInt(GameConstants.KEY_ID))
                    .setName(levelObject.getString(GameConstants.KEY_NAME))
                    .setNumTales(levelObject.getInt(GameConstants.KEY_NUM_TALES))
                    .setLevelTime(levelObject.getInt(GameConstants.KEY_LEVEL_TIME))
                    .setTimeUntilFinish(levelObject.getLong((GameConstants.KEY_TIME_UNTIL_FINISH)))
                    .setAttempts(levelObject.getInt(GameConstants.KEY_ATTEMPTS))
                    .setScore(levelObject.getInt(GameConstants.KEY_SCORE))
                    .setStars(levelObject.getInt(GameConstants.KEY_STARS))
                    .setBestTime(levelObject.getInt(GameConstants.KEY_BEST_TIME))
                    .setStarSegments(starSegments)
                    .setCoins(levelObject.getInt(GameConstants.KEY_COINS))
                    .setLives(levelObject.getInt(GameConstants.KEY_LIVES))
                    .setStatus(levelObject.getInt(GameConstants.KEY_STATUS))
                    .setProgress(levelObject.getInt(GameConstants.KEY_COMPLETED))
                    .setBonusType(levelObject.getInt(GameConstants.KEY_BONUS_TYPE))
                    .build()
            level
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Defaults to 0 here, unlike the -1 the constructor uses to detect a first run.
     */
    val dataVersion: Int
          get() = preferences.getInt(GameConstants.DATA_VERSION, 0)
    val currentLevel: Int
              get() = preferences.getInt(
                    GameConstants.CURRENT_LEVEL,
                    GameConstants.DEFAULT_CURRENT_LEVEL
            )

    /**
     * Reads the boolean under SOUND_ENABLED. setPurchaseCheckDue writes the same key.
     */
    fun isPurchaseCheckDue(): Boolean {
        return preferences.getBoolean(
                GameConstants.SOUND_ENABLED,
                GameConstants.DEFAULT_SOUND_ENABLED
        )
    }

           /**
            * Stored under DIFFICULTY, the same key setFindNextCount writes.
            */
           val findNextCount: Int
         get() = preferences.getInt(
                GameConstants.DIFFICULTY,
                GameConstants.DEFAULT_DIFFICULTY
        )
    val totalStars: Int
        get() = preferences.getInt(GameConstants.TOTAL_STARS, 0)
    /**
     * Stored under STARS_THRESHOLD, the same key setAddTimeCount writes.
     */
    val addTimeCount: Int
              get() = preferences.getInt(
                    GameConstants.STARS_THRESHOLD,
                    GameConstants.DEFAULT_STARS_THRESHOLD
            )
     fun getNumLevels(): Int {
        return numLevels
    }

    /**
     * Reads the INTRO_SHOWN boolean, which becomes true only through setAdRemoved. Nothing in this
     * class sets it back to false.
     */
    val isAdRemoved: Boolean
        get() = preferences.getBoolean(GameConstants.INTRO_SHOWN, false)
    /**
     * Stored as an int. Analytics counts as on while nothing is stored, whereas music and vibration
     * count as off.
     */
    val isAnalyticsEnabled: Boolean
                get() = preferences.getInt(
                    GameConstants.HINTS,
                    1
            ) == 1

    /**
     * Only a stored 1 counts as on. The first-run setup writes DEFAULT_MUSIC here.
     */
    val isMusicOn: Boolean
                get() = preferences.getInt(
                    GameConstants.MUSIC,
                    0
            ) == 1
    val isVibrationOn: Boolean
                get() = preferences.getInt(
                    GameConstants.VIBRATION,
                    0
            ) == 1

            /**
             * The listener fires for a change to any key in this file, including level strings and
             * star totals. SharedPreferences holds listeners weakly, so the caller must keep its
             * own reference for callbacks to keep arriving.
             */
            fun registerPreferenceListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }

    fun setAdRemoved() {
        val editor = preferences.edit()
        editor.putBoolean(GameConstants.INTRO_SHOWN, true)
        editor.apply()
    }

    /**
     * Sets the current level
     * @param level
     */
    fun setCurrentLevel(level: Int) {
        val editor = preferences.edit()
        editor.putInt(GameConstants.CURRENT_LEVEL, level)
        editor.apply()
    }

    /**
     * Sets whether the menu checks the store for purchases when it starts
     * @param enabled
     */
    fun setPurchaseCheckDue(enabled: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(GameConstants.SOUND_ENABLED, enabled)
        editor.apply()
    }

    /**
     * Sets the find-next counter
     * @param findNextCount
     */
    fun setFindNextCount(findNextCount: Int) {
        val editor = preferences.edit()
        editor.putInt(GameConstants.DIFFICULTY, findNextCount)
        editor.apply()
    }

    /**
     * Sets the add-time counter
     * @param addTimeCount
     */
    fun setAddTimeCount(addTimeCount: Int) {
        val editor = preferences.edit()
        editor.putInt(GameConstants.STARS_THRESHOLD, addTimeCount)
        editor.apply()
    }

    /**
     * Any nonzero value becomes 0 and 0 becomes 1. With the default of 1, the first toggle on an
     * empty store turns analytics off.
     */
    fun toggleAnalytics() {
        val hints = preferences.getInt(GameConstants.HINTS, 1)
        val newValue = if (hints != 0) 0 else 1
        val editor = preferences.edit()
        editor.putInt(GameConstants.HINTS, newValue)
        editor.apply()
    }

    /**
     * Here any nonzero value becomes 0 and 0 becomes 1. With the default of 0, the first toggle on
     * an empty store turns music on.
     */
    fun toggleMusic() {
        val music = preferences.getInt(GameConstants.MUSIC, 0)
        val newValue = if (music == 0) 1 else 0
        val editor = preferences.edit()
        editor.putInt(GameConstants.MUSIC, newValue)
        editor.apply()
    }

    fun toggleVibration() {
        val vibration = preferences.getInt(GameConstants.VIBRATION, 0)
        val newValue = if (vibration == 0) 1 else 0
        val editor = preferences.edit()
        editor.putInt(GameConstants.VIBRATION, newValue)
        editor.apply()
    }

    /**
     * Update the number of stars in a level
     * @param levelNumber
     * the level number
     * @param newStars
     * the new number of stars
     */
    fun updateLevelStars(levelNumber: Int, newStars: Int) {
        val levelDataString = preferences.getString(levelNumber.toString(), "")
        var oldStars = 0
        val editor = preferences.edit()
        var levelObject: JSONObject? = null
        try {
            levelObject = JSONObject(levelDataString)
            // If reading the old count fails, oldStars stays 0, so the whole of newStars is added
            // to the total.
            oldStars = levelObject.getInt(GameConstants.KEY_STARS)
            levelObject.put(GameConstants.KEY_STARS, newStars)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        editor.putString(levelNumber.toString(), levelObject.toString())
        editor.apply()

        // update total stars
        var totalStars = preferences.getInt(GameConstants.TOTAL_STARS, 0)
        totalStars += newStars - oldStars
        editor.putInt(GameConstants.TOTAL_STARS, totalStars)
        editor.apply()
    }
}
