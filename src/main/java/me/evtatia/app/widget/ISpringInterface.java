/*
 * Lets a view report whether its content can scroll further up.
 */
package me.evtatia.app.widget;

public interface ISpringInterface {
    boolean canChildScrollUp();
}
