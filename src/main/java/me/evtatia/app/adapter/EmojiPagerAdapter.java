/*
 * Splits DisplayUtils.EMOJIS into GridView pages of 29 emojis plus a trailing delete cell and
 * serves them to a ViewPager. All pages and their click listeners are built in the constructor
 * against the given EditText, while each grid's EmojiGridAdapter is attached on first
 * instantiateItem and kept afterwards. Tapping an emoji inserts its text at the cursor, and
 * tapping a page's last cell sends a delete key to the EditText.
 */
package me.evtatia.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.DisplayUtils;

/**
 * 表情布局
 *
 */

public class EmojiPagerAdapter extends PagerAdapter {
    private Context context;
    private List<GridView> pages = null;
    private int pageCount = 0;

    public EmojiPagerAdapter(Context context, final EditText editText) {
        this.context = context;
        // Ceiling division by 29, e.g. 60 emojis give 60 / 29 = 2 with remainder 2, so pageCount
        // becomes 3.
        pageCount = DisplayUtils.EMOJIS.length / 29;
        if (DisplayUtils.EMOJIS.length % 29 != 0) {
            pageCount++;
        }
        pages = new ArrayList<>(pageCount);
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) LayoutInflater.from(EmojiPagerAdapter.this.context)
                    .inflate(R.layout.biaoqing_grid, null);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @SuppressWarnings("unchecked")
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The last cell of every grid is the delete button, because
                    // EmojiGridAdapter.getCount adds one cell after the emojis.
                    if (position >= parent.getCount() - 1) {
                        // Action 0 is a key-down of KEYCODE_DEL, so dispatching it removes one
                        // character before the cursor as a backspace would.
                        KeyEvent event = new KeyEvent(0, 0, 0,
                                KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                        editText.dispatchKeyEvent(event);
                    } else {
                        // 如果不是最后一个item，将表情名以字符串的形式显示在edittext上
                        int valuePosition = (int) parent
                                .getItemIdAtPosition(position);
                        // The item id is the global emoji index from EmojiGridAdapter.getItemId,
                        // e.g. page 1, cell 3 gives 1 * 29 + 3 = 32, which getEmojiText turns into
                        // the inserted text.
                        Integer imagePosition = valuePosition;
                        int idx = editText.getSelectionStart();
                        // getSelectionStart is negative when the field has no cursor, so the text
                        // is appended at the end instead.
                        if (idx < 0) {
                            idx = editText.getText().toString().length();
                        }
                        editText.getText().insert(idx,
                                DisplayUtils.getEmojiText(imagePosition, context));
                    }
                }
            });
            pages.add(gridView);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are created once and reused, so the adapter is only set the first time a page is
        // shown.
        GridView gridView = pages.get(position);
        if (gridView.getAdapter() == null) {
            gridView.setAdapter(new EmojiGridAdapter(position));
        }
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the stored page for this position, which is the same view instantiateItem
        // returned for it.
        container.removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Grid adapter for one page; positions are local to the page and turned into global emoji
     * indexes by multiplying the page by 29.
     */
    private class EmojiGridAdapter extends BaseAdapter {
        private int page = 0;

        @Override
        public Object getItem(int position) {
            return getIcon(position);
        }

        public EmojiGridAdapter(int page) {
            this.page = page;
        }

        @Override
        public int getCount() {
            // Full pages hold 30 cells (29 emojis plus delete); the last page holds the leftover
            // emojis plus delete, e.g. 60 emojis leave 60 % 29 = 2, so 3 cells.
            return this.page < pageCount - 1 ? 30 :
                    ((DisplayUtils.EMOJIS.length % 29) + 1);
        }

        public Integer getIcon(int position) {
            // Positions from getCount() - 1 on map to the delete drawable rather than to an emoji.
            if (position >= getCount() - 1) {
                return com.hyphenate.easeui.R.drawable.delete_expression;
            } else {
                int index = this.page * 29 + position;
                return DisplayUtils.EMOJIS[index];
            }
        }

        @Override
        public long getItemId(int position) {
            // Returns the global index even for the delete cell, but onItemClick handles that cell
            // before reading the id.
            return this.page * 29 + position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            try {
                if (view == null) {
                    // A recycled convertView is reused and only its image is replaced; any
                    // exception is printed and the view returned as is.
                    view = LayoutInflater.from(EvtaTiaApplication.getInstance().getApplicationContext()).inflate(
                            R.layout.chat_icon_grid_item, null);

                }
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                imageView.setImageResource(this.getIcon(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }
}
