// Stand-in for the AndroidSwipeLayout library's RecyclerSwipeAdapter (not served by any
// registry): a RecyclerView adapter whose rows hold a SwipeLayout (found by
// getSwipeLayoutResourceId). swipeManager keeps which row is open, one at a time: opening a row
// closes the others, and the open state follows the position when rows are rebound.
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements com.daimajia.swipe.b.b_2 {

    public final SwipeItemManager swipeManager = new SwipeItemManager();

    public abstract int getSwipeLayoutResourceId(int position);

    /**
     * Only one row can be open at a time, while the library's adapter can also be switched to a
     * Multiple mode.
     */
    public class SwipeItemManager {
        private int openPosition = RecyclerView.NO_POSITION;
        private final Set<SwipeLayout> shownLayouts = new HashSet<>();
        private final Map<SwipeLayout, Binding> bindings = new WeakHashMap<>();

        public void bindView(View target, int position) {
            SwipeLayout layout = (SwipeLayout) target.findViewById(getSwipeLayoutResourceId(position));
            if (layout == null) return;
            Binding binding = bindings.get(layout);
            if (binding == null) {
                binding = new Binding();
                bindings.put(layout, binding);
                layout.addSwipeListener(binding);
            }
            binding.position = position;
            shownLayouts.add(layout);
            if (position == openPosition) layout.open(false);
            else layout.close(false);
        }

        public void closeAllItems() {
            openPosition = RecyclerView.NO_POSITION;
            for (SwipeLayout layout : shownLayouts) {
                layout.close();
            }
        }

        public void removeShownLayout(SwipeLayout layout) {
            shownLayouts.remove(layout);
        }

        private class Binding implements SwipeLayout.SwipeListener {
            int position;

            @Override
            public void onOpen(SwipeLayout layout) {
                openPosition = position;
                for (SwipeLayout other : shownLayouts) {
                    if (other != layout) other.close();
                }
            }

            @Override
            public void onClose(SwipeLayout layout) {
                if (openPosition == position) openPosition = RecyclerView.NO_POSITION;
            }
        }
    }
}
