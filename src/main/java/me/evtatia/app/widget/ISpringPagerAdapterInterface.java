/*
 * Lets a pager adapter return the scroll-check object for a given position.
 */
package me.evtatia.app.widget;

public interface ISpringPagerAdapterInterface {
    public ISpringInterface getCurrentItem(int position);
}
