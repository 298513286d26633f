/*
 * Pages fragments by keeping every fragment once added, hiding it when the pager destroys its page
 * and showing it again when the page returns. Fragments are found by a tag built from the
 * container id and getItemId. All operations from one pager update go into a single transaction
 * that finishUpdate commits and runs at once. setPrimaryItem gives the menu and the user-visible
 * hint to the current page only.
 */
package me.evtatia.app.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter that hides and shows its fragments instead of detaching them.
 */
public abstract class FragmentPageAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Created lazily by the first destroyItem or instantiateItem of an update, then committed and
     * cleared in finishUpdate.
     */
    private FragmentTransaction curTransaction = null;
    private Fragment currentPrimary = null;

    public FragmentPageAdapter(FragmentManager fragmentManager) {
        super();
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        if (this.curTransaction == null) {
            this.curTransaction = this.fragmentManager.beginTransaction();
        }
        // Hides the fragment instead of removing it, so the fragment and its view stay in the
        // manager and instantiateItem can show it again by tag.
        this.curTransaction.hide((Fragment) object);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        if (this.curTransaction == null) {
            this.curTransaction = this.fragmentManager.beginTransaction();
        }
        long itemId = this.getItemId(position);
        String tag = makeTag(viewGroup.getId(), itemId);
        // The same container id and item id always give the same tag, so a fragment added earlier
        // is found and shown instead of being created again.
        Fragment fragment = this.fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            this.curTransaction.show(fragment);
        } else {
            fragment = this.createItem(position);
            this.curTransaction.add(viewGroup.getId(), fragment, makeTag(viewGroup.getId(), itemId));
        }
        // A new or re-shown page starts with no menu and no user-visible hint unless it is already
        // the primary page; setPrimaryItem turns them on.
        if (fragment != currentPrimary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                currentPrimary.setMenuVisibility(false);
                currentPrimary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimary = fragment;
        }
    }

    public abstract Fragment createItem(int position);

    @Override
    public void finishUpdate(ViewGroup viewGroup) {
        if (this.curTransaction != null) {
            // Allowing state loss means a commit after the activity has saved its state does not
            // throw, though it may be lost on restore; the pending work is then run at once, so
            // the fragments have their views before isViewFromObject compares them.
            this.curTransaction.commitAllowingStateLoss();
            this.curTransaction = null;
            this.fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Defaults to the position; since it forms the lookup tag, subclasses override it when
     * positions do not stay tied to the same fragment.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * For example, container id 42 and item 2 give "android:switcher:42:2".
     */
    private static String makeTag(int viewId, long position) {
        return "android:switcher:" + viewId + ":" + position;
    }
}
