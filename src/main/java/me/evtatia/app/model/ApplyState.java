/*
 * Wraps the state int; a reply without it reads as 0, which means none.
 */
package me.evtatia.app.model;

/**
 * State of the teacher verification: 0 none, -1 refused, 1 waiting, 2 passed.
 */
public class ApplyState {

    private int state;

    public int getState() {
        return state;
    }
}
