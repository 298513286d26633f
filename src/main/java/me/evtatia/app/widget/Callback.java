/*
 * A generic callback that hands its implementer one value of each type parameter.
 */
package me.evtatia.app.widget;

public interface Callback<T, E> {
    public void onCallback(T a, E b);
}
