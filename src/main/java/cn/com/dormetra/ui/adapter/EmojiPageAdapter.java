/*
 * Splits the emoji set into pager pages of 20 emoji each. Every page is an EmojiPageFragment that
 * builds its grid from the page index stored in its arguments. The item click listener is not part
 * of the arguments, so it is given to the fragment in getItem and again in instantiateItem. When
 * the fragment's view already exists, the listener is also set directly on the grid.
 */
package cn.com.dormetra.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.im.YTX.EmojiGrid;
import cn.com.dormetra.phonecall.im.YTX.EmoticonUtil;

public class EmojiPageAdapter extends FragmentStatePagerAdapter {

    EmojiGrid.OnEmojiItemClickListener itemClickListener;

    public EmojiPageAdapter(FragmentManager fm, EmojiGrid.OnEmojiItemClickListener itemClickListener) {
        super(fm);
        this.itemClickListener = itemClickListener;
    }

    /**
     * Fills the emoticon table when it is empty, then works out the page count. For 45 emoji the
     * expression evaluates to 3 pages.
     */
    @Override
    public int getCount() {
        if (EmoticonUtil.getEmojiCount() == 0) {
            EmoticonUtil.initEmoticons();
        }
        //每页20个表情
        return (int) Math.ceil(EmoticonUtil.getEmojiCount() / 20 + 0.1);
    }

    @Override
    public Fragment getItem(int position) {
        EmojiPageFragment fragment = new EmojiPageFragment();
        Bundle args = new Bundle();
        // This key must match the one read in onCreateView.
        args.putInt("pageIndex", position);
        fragment.setArguments(args);
        fragment.itemClickListener = itemClickListener;
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment that Android recreates from saved state gets back only its arguments, so its
        // listener field would be null. Setting the listener here also covers fragments that
        // getItem did not just create.
        Object item = super.instantiateItem(container, position);
        if (item instanceof EmojiPageFragment) {
            EmojiPageFragment fragment = (EmojiPageFragment) item;
            fragment.itemClickListener = itemClickListener;
            View view = fragment.getView();
            if (view != null) {
                ((EmojiGrid) view.findViewById(R.id.emoji_grid)).setOnEmojiItemClickListener(itemClickListener);
            }
        }
        return item;
    }

    public static class EmojiPageFragment extends Fragment {

        EmojiGrid.OnEmojiItemClickListener itemClickListener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_emoji_page, container, false);

            EmojiGrid emojiGrid = (EmojiGrid) rootView.findViewById(R.id.emoji_grid);
            // Uses the same page size of 20 as getCount.
            emojiGrid.initPage(20, getArguments().getInt("pageIndex"), 7, emojiGrid.getWidth());
            emojiGrid.setOnEmojiItemClickListener(itemClickListener);
            return rootView;
        }
    }
}
