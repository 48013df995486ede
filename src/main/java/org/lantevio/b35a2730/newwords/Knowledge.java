/*
 * Maps a score to one of six levels, each with a label, a threshold score and an ARGB colour.
 * colorFromScore chains the level lookup with the map lookup.
 */
package org.lantevio.b35a2730.newwords;

import java.util.HashMap;
import java.util.Map;

class Knowledge {

    // Levels constants
    public enum Level { LEVEL0, LEVEL1, LEVEL2, LEVEL3, LEVEL4, LEVEL_MAX };

    public static class LevelData {
        public final String name;
        public final int score;
        public final int color; // 0xAARRGGBB
        LevelData(String name, int score, int color) {
            this.name = name;
            this.score = score;
            this.color = color;
        }
    }

    // All constants
    public static Map<Level, LevelData> Levels = new HashMap<>();
    static {
        Levels.put(Level.LEVEL0, new LevelData("Nope", C.ScoreNoClue, 0x8FFF0000));    // Red
        Levels.put(Level.LEVEL1, new LevelData("Maybe heard", C.ScoreHeardSomewhere, 0x3FFF0000)); // Light red
        Levels.put(Level.LEVEL2, new LevelData("Let me think...", C.ScoreLetMeThink, 0x8FFFFF00));       // Yellow
        Levels.put(Level.LEVEL3, new LevelData("I think I know it", C.ScoreIThinkIKnowIt, 0x3000FF00));  // Light green
        Levels.put(Level.LEVEL4, new LevelData("I know it", C.ScoreIKnowIt, 0x8F00FF00));      // Green
        Levels.put(Level.LEVEL_MAX, new LevelData("Learned", C.ScoreMaximum, 0x5F0000FF));             // Blue
    }

    /**
     * Negative scores are clamped to 0, then strict less-than tests pick the level. For example,
     * 999 gives LEVEL0, 2999 gives LEVEL1, 3000 gives LEVEL2, and 10000 or more gives LEVEL_MAX.
     */
    public static Level levelFromScore(int score) {
        if (score < 0)
            score = 0;
        return score < C.ScoreHeardSomewhere ? Level.LEVEL0 :
                (score < C.ScoreLetMeThink ? Level.LEVEL1 :
                (score < C.ScoreIThinkIKnowIt ? Level.LEVEL2 :
                (score < C.ScoreIKnowIt ? Level.LEVEL3 :
                (score < C.ScoreMaximum ? Level.LEVEL4 :
                 Level.LEVEL_MAX))));
    }

    public static int colorFromLevel(Level level) {
        return Levels.get(level).color;
    }

    public static int colorFromScore(int score) {
        return colorFromLevel(levelFromScore(score));
    }

}
