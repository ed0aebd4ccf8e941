/*
 * Holds one level's settings and saved play state, filled once through its Builder. The game reads
 * the page URL, the tile count, the time limit and the two star bounds. millisLeft and progress
 * are the values that change while a level runs, and the tests see progress still stored after a
 * pause.
 */
package app.levels;

/**
 * One level as LevelStore reads it from its JSON. The star bounds are seconds left: [0] is the
 * two-star bound, [1] the one-star bound. The level's page is the asset named by its name, told
 * its tile count.
 */
public final class Level {
    private int id;
    private String name;
    private int numTales;
    private int levelTime;
    private long millisLeft;
    private int attempts;
    private int score;
    private int stars;
    private int bestTime;
    private int[] starSegments;
    private int coins;
    private int lives;
    private int status;
    private int progress;
    private int bonusType;
    // The page numbers its tiles from 1.
    private final int startNumber = 1;

    private Level() {
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return name;
    }

    public String getUrl() {
        return "file:///android_asset/" + name + "?tales=" + numTales;
    }

    public int getStartNumber() {
        return startNumber;
    }

    /**
     * Tiles run from getStartNumber up to this count, so 1 to 9 on a nine-tile level.
     */
    public int getNumberCount() {
        return numTales;
    }

    public int getTimeLimitSeconds() {
        return levelTime;
    }

    /**
     * Milliseconds left on the level's timer, first set through the Builder's setTimeUntilFinish
     * and later replaced through setMillisLeft.
     */
    public long getMillisLeft() {
        return millisLeft;
    }

    public void setMillisLeft(long millisLeft) {
        this.millisLeft = millisLeft;
    }

    public int getStarsEarned() {
        return stars;
    }

    public int getTwoStarThreshold() {
        // Throws if starSegments was never set or has no element 0; the Builder stores the array
        // as given, without copying it.
        return starSegments[0];
    }

    public int getOneStarThreshold() {
        return starSegments[1];
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        // The count of tiles already found in order; the tests read 3 after tapping 1 to 3 and
        // pausing.
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getBonusType() {
        return bonusType;
    }

    public void setBonusType(int bonusType) {
        this.bonusType = bonusType;
    }

    public static final class Builder {
        /**
         * Each builder makes one Level: build returns this same instance, so setters called after
         * build still change it.
         */
        private final Level level = new Level();

        public Builder setId(int id) {
            level.id = id;
            return this;
        }

        /**
         * The name is the asset file that the page URL points at.
         */
        public Builder setName(String name) {
            level.name = name;
            return this;
        }

        public Builder setNumTales(int numTales) {
            level.numTales = numTales;
            return this;
        }

        public Builder setLevelTime(int levelTime) {
            level.levelTime = levelTime;
            return this;
        }

        public Builder setTimeUntilFinish(long timeUntilFinish) {
            level.millisLeft = timeUntilFinish;
            return this;
        }

        public Builder setAttempts(int attempts) {
            level.attempts = attempts;
            return this;
        }

        public Builder setScore(int score) {
            level.score = score;
            return this;
        }

        public Builder setStars(int stars) {
            level.stars = stars;
            return this;
        }

        public Builder setBestTime(int bestTime) {
            level.bestTime = bestTime;
            return this;
        }

        public Builder setStarSegments(int[] starSegments) {
            level.starSegments = starSegments;
            return this;
        }

        public Builder setCoins(int coins) {
            level.coins = coins;
            return this;
        }

        public Builder setLives(int lives) {
            level.lives = lives;
            return this;
        }

        public Builder setStatus(int status) {
            level.status = status;
            return this;
        }

        public Builder setProgress(int progress) {
            level.progress = progress;
            return this;
        }

        public Builder setBonusType(int bonusType) {
            level.bonusType = bonusType;
            return this;
        }

        public Level build() {
            return level;
        }
    }
}
