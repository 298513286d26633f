/*
 * Holds the counts and percentages of one graded play and turns them into a letter level and a
 * pass flag. measure derives right, error and all five percentages from early, later, perfect and
 * total. It then walks rows of threshold strings to choose level and state. getAnInstance builds a
 * fixed sample.
 */
package me.evtatia.app.model;

import java.io.Serializable;

public class ScoreResult implements Serializable {

    //总评级
    public String level;
    //评分
    public int score;
    //技能值
    public int skill;

    //    左右手同时弹到的
    public int perfect;
    //							   没有弹对的
    public int error;
    //								总数
    public int total;
    //								    晚到
    public int later;
    //								    提前
    public int early;
    //							弹对的
    public int right;

    //		左右手同时弹到的
    public float perfectPercent;
    //							   没有弹对的
    public float errorPercent;
    //								    晚到
    public float laterPercent;
    //								    提前
    public float earlyPercent;
    //							弹对的
    public float rightPercent;

    /**
     * Set by measure: true when the chosen level begins with A, B, C or D, and false when a row
     * fails to match.
     */
    public boolean state;

    public float curStatus, curTotalScore, curScore;

    public int statusIndex;

    /**
     * Sample with perfect 10, error 10, total 20 and every other field zero.
     */
    public static ScoreResult getAnInstance() {
        ScoreResult scoreResult = new ScoreResult();
        scoreResult.perfect = 10;
        scoreResult.total = 20;
        scoreResult.error = 10;
        return scoreResult;
    }

    @Override
    public String toString() {
        return "ScoreResult{" +
                "curScore=" + curScore +
                ", curStatus=" + curStatus +
                ", curTotalScore=" + curTotalScore +
                ", early=" + early +
                ", later=" + later +
                ", perfect=" + perfect +
                '}';
    }

    /**
     * Each row reads as lower bound, upper bound, level, rate, upper level. Missing cells keep 0,
     * 1, "F", 1 and "F", and a non-numeric number cell makes Float.valueOf throw. The first row
     * containing rightPercent sets level and state and returns. Each non-matching row sets "F" and
     * false, so that result stands when none match, and an empty array leaves both unchanged. With
     * total 0 the ratios are NaN or infinite and match no row with finite bounds.
     */
    public void measure(String[][] countStandard) {
        right = early + later + perfect;
        error = total - right;

        rightPercent = ((float) right / (float) total);
        perfectPercent = ((float) perfect / (float) total);
        laterPercent = ((float) later / (float) total);
        earlyPercent = ((float) early / (float) total);
        errorPercent = ((float) error / (float) total);
        // The share of correct hits that were perfect, compared with the row's rate. Perfect 6,
        // early 2 and later 2 give right 10 and 0.6; right 0 gives 0 instead of dividing by zero.
        float rightLevelPercent = right == 0 ? 0 : ((float) perfect / (float) right);

        for (String[] standard : countStandard) {
            float rightLessThan = 1;
            String levelWithRate1 = "F", levelWithRate2 = "F";
            float rightLargerThan = 0;
            float levelRate = 1;

            for (int i = 0; i < standard.length; i++) {
                switch (i) {
                    case 0:
                        rightLargerThan = Float.valueOf(standard[i]);
                        break;
                    case 1:
                        rightLessThan = Float.valueOf(standard[i]);
                        break;
                    case 2:
                        levelWithRate1 = String.valueOf(standard[i]);
                        break;
                    case 3:
                        levelRate = Float.valueOf(standard[i]);
                        break;
                    case 4:
                        levelWithRate2 = String.valueOf(standard[i]);
                        break;
                }
            }

            // An upper bound of exactly 1 is inclusive so that rightPercent 1.0 can match; every
            // other upper bound is exclusive.
            if (rightLessThan == 1) {
                if (rightPercent <= rightLessThan && rightPercent >= rightLargerThan) {
                    level = levelWithRate1;
                    if (rightLevelPercent > levelRate) {
                        level = levelWithRate2;
                    }

                    state = level.startsWith("A") || level.startsWith("B") || level.startsWith("C") || level.startsWith("D");
                    return;
                } else {
                    state = false;
                    level = "F";
                }
            } else {
                // Example: rightPercent 0.5 against row {"0.4","0.6","C","0.5","B"} lies in [0.4,
                // 0.6) and takes C. It then takes B because 0.6 > 0.5, and state is true.
                if (rightPercent < rightLessThan && rightPercent >= rightLargerThan) {
                    level = levelWithRate1;
                    if (rightLevelPercent > levelRate) {
                        level = levelWithRate2;
                    }

                    // This branch upper-cases the level before testing its first letter; the
                    // inclusive branch tests the level as given.
                    state = level.toUpperCase().startsWith("A") || level.toUpperCase().startsWith("B") || level.toUpperCase().startsWith("C") || level.toUpperCase().startsWith("D");

                    return;

                } else {
                    state = false;
                    level = "F";
                }
            }
        }
    }
}
