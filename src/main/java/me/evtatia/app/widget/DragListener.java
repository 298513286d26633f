package me.evtatia.app.widget;

import android.view.View;

public interface DragListener {
    // When item is long clicked
    public interface OnItemLongClickListener {
        public void onItemLongClick(View view, int position);
    }
    // when an item is drag moved
    public interface OnItemMoveListener {
        /**
         * fx and fy are the move coordinates; mode's values are defined by the caller.
         */
        public void onItemMove(View view, int fx, int fy, int mode);
    }
    
    public interface OnItemMoveUpClickListener {
        public void onItemMoveUpClick(View view, int position, int x, int y);
    }
    
    // when an item is clicked
    public interface OnItemClickListener {
        /**
         * state carries an extra flag whose meaning is set by the caller.
         */
        public void onItemClick(View view, int position, boolean state);
    }
}
