/*
 * Exposes the three scoring tables as the raw arrays it holds, without copying, so every caller
 * shares the same arrays and any change made through one is seen by all.
 */
package me.evtatia.app.model;

/**
 * The scoring rules of the start reply for the game and the score player: points (score ranges),
 * rule (thresholds) and level (the grade names for each range).
 */
public class StartExpression {

    private int[][] points;
    private int[] rule;
    private String[][] level;

    public int[][] getPoints() {
        return points;
    }

    public int[] getRule() {
        return rule;
    }

    public String[][] getLevel() {
        return level;
    }
}
