/*
 * Base adapter that flattens titled sections of items into one list, with a header row before each
 * section's items. titles and sections are parallel lists kept at the same length, and every
 * mutator notifies the list. getItemInfo maps a flat position back to its section and item, and
 * getItem, isSectionHeader and getSectionAndIndex all use it. getFlatPosition maps the other way.
 * Subclasses draw item rows through getItemView, and header rows are drawn here.
 */
package cn.com.dormetra.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;

import java.util.ArrayList;

import junit.framework.Assert;

@SuppressWarnings("javadoc")
public abstract class SectionAdapter<T> extends BaseAdapter {
    private ArrayList<String> titles = new ArrayList<String>();
    /**
     * One item list for each entry in titles, at the same index.
     */
    private ArrayList<ArrayList<T>> sections = new ArrayList<ArrayList<T>>();
    /**
     * When false, header rows still count toward getCount, but their views are set to GONE.
     */
    boolean titleVisible = true;

    @SuppressWarnings("unchecked")
    public int addSection(int position,String sectionTitle){
        // Checks that titles and sections still pair up before inserting into both at the same
        // position.
        Assert.assertTrue(titles.size() == sections.size());
        titles.add(position,sectionTitle);
        sections.add(position, new ArrayList<T>());
        notifyDataSetChanged();
        return position;
    }


    public int appendSection(String sectionTitle){
        return addSection(titles.size(), sectionTitle);
    }

    public int insertItem(int sectionIndex,int itemIndex, T data){
        ArrayList<T> list = sections.get(sectionIndex);
        list.add(itemIndex, data);
        notifyDataSetChanged();
        return itemIndex;
    }

    public int addItem(int sectionIndex,T data){
        // Appends by inserting at the section's current size.
        return insertItem(sectionIndex,getSectionSize(sectionIndex), data);
    }

    public void clear(){
        sections.clear();
        titles.clear();
        notifyDataSetChanged();
    }

    public void removeSection(int sectionIndex){
        sections.remove(sectionIndex);
        titles.remove(sectionIndex);
        notifyDataSetChanged();
    }

    public void removeItem(int sectionIndex,int itemIndex){
        sections.get(sectionIndex).remove(itemIndex);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for(int i=0;i<sections.size();i++)
        {
            // Each section adds its items plus one header row. For section sizes [2,0,3] the count
            // is 3+1+4 = 8.
            count += sections.get(i).size() + 1;
        }
        return count;
    }

    public int getSectionCount()
    {
        return sections.size();
    }
    public String getSectionTitle(int sectionIndex){
        return titles.get(sectionIndex);
    }
    public int getSectionSize(int sectionIndex)
    {
        return sections.get(sectionIndex).size();
    }
    public static class ItemInfo<T>{
        public int sectionIndex;
        public int itemIndex;
        public T item;
        public ArrayList<T> sectionItems;
    }
    public ItemInfo<T> getItemInfo(int position)
    {
        ItemInfo<T> info = new ItemInfo<T>();
        // Walks the sections, keeping p as the flat position of the current header. For sizes
        // [2,0,3], position 0 is header 0, positions 1 and 2 are items 0 and 1 of section 0, 3 is
        // header 1, 4 is header 2, and 5 to 7 are items 0 to 2 of section 2. A header gets
        // itemIndex -1 and its section's list. A position at or past getCount() returns null, so
        // callers must stay in range.
        int p = 0;
        for(int i=0;i<sections.size();i++)
        {
            ArrayList<T> sec = sections.get(i);
            if(p == position)
            {
                info.sectionIndex = i;
                info.itemIndex = -1;
                info.sectionItems = sec;
                return info;
            }
            ++p;
            if(position < p+sec.size())
            {
                info.sectionIndex = i;
                info.itemIndex = position - p;
                info.item = sec.get(position - p);
                return info;
            }
            p += sec.size();
        }
        return null;
    }
    @Override
    public Object getItem(int position) {
        ItemInfo<T> info = getItemInfo(position);
        // A header row yields its section's whole item list, and an item row yields the item
        // itself.
        return info.itemIndex == -1? info.sectionItems :info.item;
    }

    public T getChildItem(int sectionIndex, int index){
        return sections.get(sectionIndex).get(index);
    }

    public ArrayList<T> getSectionItems(int sectionIndex){
        return sections.get(sectionIndex);
    }

    @Override
    public int getViewTypeCount() {
        // There are two view types, 0 for headers and 1 for items, so the list hands each getView
        // a convertView of the matching kind.
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position)? 0 : 1;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return isSectionHeader(position) ? getSectionView(position, convertView, parent) : getItemView(position, convertView, parent);
    }
    public View getSectionView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            // Inflated from the application context, since this class holds no context of its own.
            LayoutInflater inflater = LayoutInflater.from(PhoneCallApplication.getInstance());
            convertView = inflater.inflate(R.layout.list_item_section_title, parent, false);
        }
        ((TextView)convertView.findViewById(R.id.tv_title)).setText(getSectionTitle(getSectionOf(position)));
        convertView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
        return convertView;
    }
    public abstract View getItemView(int position, View convertView, ViewGroup parent);
    /**
     * @param position
     * @return 0:section index 1:index in section
     */
    public int[] getSectionAndIndex(int position)
    {
        ItemInfo<T> info = getItemInfo(position);
        int[] r = new int[2];
        r[0] = info.sectionIndex;
        r[1] = info.itemIndex;
        return r;
    }
    public int getSectionOf(int position)
    {
        return getSectionAndIndex(position)[0];
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    public int getFlatPosition(int sectionIndex, int index)
    {
        // Returns -1 for an out-of-range section, or for an index outside -1 to size-1. Index -1
        // gives the header's position. With sizes [2,0,3], section 2 index 1 gives 3+1 = 4 for the
        // earlier sections, then 4+1+1 = 6.
        int position = -1;
        if(sectionIndex < 0 || sectionIndex >= sections.size())
            return position;
        ArrayList<T> sec = sections.get(sectionIndex);
        if(index < -1 || index >= sec.size())
            return position;
        position = 0;
        for(int i=0;i<sectionIndex;i++)
        {
            position += sections.get(i).size() + 1;
        }
        position += 1 + index;
        return position;
    }

    public int getSectionPosition(String title){
        // Uses the first section with an equal title and returns its header position, or -1 when
        // no title matches.
        int i = titles.indexOf(title);
        int position = -1;
        if(i == -1){
            return position;
        }
        return getFlatPosition(i,-1);
    }
    public boolean isSectionHeader(int position)
    {
        ItemInfo<T> info = getItemInfo(position);
        return info.itemIndex == -1;
    }
}
