/*
 * Combines several child adapters into one list, with each child's rows preceded by a caption row
 * built by the subclass's getHeaderView. Every lookup walks mSections in order and treats each
 * section as one header plus its child's rows. Position 0 of a section is the header, positions 1
 * to count map to child position minus one, and larger positions are reduced by the section size
 * before moving on. View types are renumbered so the header owns type 0 and each child's types
 * follow in a block after the previous section's.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class WUSectionAdapter extends BaseAdapter {
    private class Section {
        private final String mCaption;
        private final Adapter mAdapter;

        Section(String caption, Adapter adapter) {
            mCaption = caption;
            mAdapter = adapter;
        }
    }

    /**
     * Header rows always report view type 0, and child types start at 1.
     */
    private static int TYPE_SECTION_HEADER = 0;

    private List<Section> mSections = new ArrayList<Section>();

    protected final LayoutInflater mInflater;

    public WUSectionAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void addSection(String caption, Adapter adapter) {
        // Adding a section does not call notifyDataSetChanged, so a list already showing this
        // adapter is not refreshed until someone notifies it.
        mSections.add(new Section(caption, adapter));
    }
    
    @Override
    public Object getItem(int position) {
        // Example: children with 2 and 3 rows give sections of 3 and 4 positions. For position 4,
        // the first section does not match (4 is not below 3), the position becomes 1, and item 0
        // of the second child is returned. A header position returns the Section object itself,
        // and a position past the end returns null.
        for (Section section : mSections) {
            if ( 0 == position ) {
                return section;
            }

            int size = section.mAdapter.getCount() + 1;
            if ( position < size ) {
                return section.mAdapter.getItem(position - 1); 
            }

            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Section section : mSections) {
            total += section.mAdapter.getCount() + 1; // add one for header
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // The type count is one shared header type plus the sum of every child's type count, which
        // covers every value getItemViewType returns for a valid position.
        int total = 1; // start off with one for the header type
        for (Section section : mSections) {
            total += section.mAdapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: if the first child reports 2 types, the second section's types start at 1 + 2 =
        // 3, so its child type 0 becomes 3. A position past the end returns -1, which AdapterView
        // treats as its ignore type.
        int typeOffset = TYPE_SECTION_HEADER + 1; // start counting from here
        for (Section section : mSections) {
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }

            int size = section.mAdapter.getCount() + 1;
            if ( position < size ) {
                return typeOffset + section.mAdapter.getItemViewType(position - 1);
            }

            position -= size;
            typeOffset += section.mAdapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is disabled exactly when its type is 0, so headers cannot be clicked or selected;
        // areAllItemsEnabled returning false makes the list ask row by row.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // sectionnum counts the sections already passed, giving the header callback the zero-based
        // index of its section. convertView is passed on unchanged, which works because the list
        // recycles views only within one view type.
        int sectionnum = 0;
        for (Section section : mSections) {
            if ( 0 == position ) {
                return getHeaderView(section.mCaption, sectionnum, convertView, parent);
            }

            int size = section.mAdapter.getCount() + 1;
            if ( position < size ) {
                return section.mAdapter.getView(position - 1, convertView, parent);
            }

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        // Ids are the flat positions, so they shift whenever sections are added or cleared.
        return position;
    }
    
    public void reset() {
        // Observers are notified here, so a list showing this adapter empties at once.
        mSections.clear();
        notifyDataSetChanged();
    }

    protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);
}
