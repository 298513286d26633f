/*
 * Mutable scoring state: each private field has a plain getter and setter, and there is no other
 * logic. Rule tables are float arrays, one of them nested; counts are int arrays; and the running
 * values curStatus, curScore and curTotalScore are floats. Setters store array references as given
 * and getters return those same references, so callers share the arrays with this object. Nothing
 * here updates one field from another, so any link between totals and counts is kept by callers.
 */
package me.evtatia.app.player.parse.game;

public class GameScore {

    private float[] statusRuleArr;
    /**
     * Rows may be null or differ in length; no shape is checked.
     */
    private float[][] continueRuleArr;
    private int[] statusCountArr;
    private int[] continueCountArr;
    private int[] statusExclusiveCountArr;
    private int involveCount;
    private float curStatus;
    private int statusIndex;
    /**
     * Float sums drift: adding 0.1f ten times gives about 1.0000001f, not exactly 1.
     */
    private float curScore;
    private float curTotalScore;
    /**
     * An int with no range check, so negatives are kept as given.
     */
    private int priority;

    public float[] getStatusRuleArr() {
        return statusRuleArr;
    }

    public void setStatusRuleArr(float[] statusRuleArr) {
        this.statusRuleArr = statusRuleArr;
    }

    public float[][] getContinueRuleArr() {
        return continueRuleArr;
    }

    public void setContinueRuleArr(float[][] continueRuleArr) {
        this.continueRuleArr = continueRuleArr;
    }

    public int[] getStatusCountArr() {
        return statusCountArr;
    }

    public void setStatusCountArr(int[] statusCountArr) {
        this.statusCountArr = statusCountArr;
    }

    public int[] getContinueCountArr() {
        return continueCountArr;
    }

    public void setContinueCountArr(int[] continueCountArr) {
        this.continueCountArr = continueCountArr;
    }

    public int[] getStatusExclusiveCountArr() {
        return statusExclusiveCountArr;
    }

    public void setStatusExclusiveCountArr(int[] statusExclusiveCountArr) {
        this.statusExclusiveCountArr = statusExclusiveCountArr;
    }

    public int getInvolveCount() {
        return involveCount;
    }

    public void setInvolveCount(int involveCount) {
        this.involveCount = involveCount;
    }

    public float getCurStatus() {
        return curStatus;
    }

    public void setCurStatus(float curStatus) {
        this.curStatus = curStatus;
    }

    public int getStatusIndex() {
        return statusIndex;
    }

    public void setStatusIndex(int statusIndex) {
        this.statusIndex = statusIndex;
    }

    public float getCurScore() {
        return curScore;
    }

    public void setCurScore(float curScore) {
        this.curScore = curScore;
    }

    public float getCurTotalScore() {
        return curTotalScore;
    }

    public void setCurTotalScore(float curTotalScore) {
        this.curTotalScore = curTotalScore;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

}
