/*
 * initPage sets the page slice and the column count, then installs PageAdapter and a click
 * listener. The adapter asks EmoticonUtil on every call, so EmoticonUtil.initEmoticons must run
 * first; otherwise every page shows only the delete cell. A click on the last cell goes to
 * onEmojiDelete, and a click on any other cell goes to onEmojiClick with the emoji text.
 */
package cn.com.dormetra.phonecall.im.YTX;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * One page of the emoji panel: a grid of emoji followed by a delete cell.
 */
public class EmojiGrid extends GridView {

    public interface OnEmojiItemClickListener {
        /**
         * @param emojiCount the number of emoji in the panel
         * @param content    the emoji text
         */
        void onEmojiClick(int emojiCount, String content);

        void onEmojiDelete();
    }

    /**
     * May be null, and clicks are then ignored.
     */
    private OnEmojiItemClickListener listener;
    private int perPage;
    private int page;

    public EmojiGrid(Context context) {
        super(context);
    }

    public EmojiGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEmojiItemClickListener(OnEmojiItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows emoji [page * perPage, page * perPage + perPage) in the given number of columns; the
     * width is not needed, the grid stretches its columns.
     */
    public void initPage(int perPage, int page, int columns, int width) {
        this.perPage = perPage;
        this.page = page;
        setNumColumns(columns);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setAdapter(new PageAdapter());
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) {
                    return;
                }
                // The delete cell is always last, because getCount adds one cell after the emoji.
                if (position == parent.getCount() - 1) {
                    listener.onEmojiDelete();
                } else {
                    // getItemAtPosition returns the adapter's getItem, which is the emoji string
                    // for these positions.
                    listener.onEmojiClick(EmoticonUtil.getEmojiCount(), (String) parent.getItemAtPosition(position));
                }
            }
        });
    }

    private class PageAdapter extends BaseAdapter {
        private int emojiOnPage() {
            // Clamped to 0..perPage. With the 80 emoji and perPage 20, page 3 gives min(20, 80 -
            // 60) = 20 and page 4 gives max(0, min(20, 0)) = 0. With perPage 21, page 3 gives 80 -
            // 63 = 17.
            return Math.max(0, Math.min(perPage, EmoticonUtil.getEmojiCount() - page * perPage));
        }

        @Override
        public int getCount() {
            return emojiOnPage() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the page's emoji, which means the delete cell, give null.
            return position < emojiOnPage() ? EmoticonUtil.getEmoji(page * perPage + position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when it is a TextView; otherwise a new one is created.
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(24);
            cell.setPadding(0, 12, 0, 12);
            Object emoji = getItem(position);
            // A null item marks the delete cell, which shows the erase glyph.
            cell.setText(emoji != null ? (String) emoji : "⌫");
            return cell;
        }
    }
}
