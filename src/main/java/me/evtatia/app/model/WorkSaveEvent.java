/*
 * Immutable event object carrying one success flag, fixed at construction.
 */
package me.evtatia.app.model;

public class WorkSaveEvent {

    private boolean success;

    public WorkSaveEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
