/*
 * Flattens a list of captioned child adapters into one list, with a header row before each child's
 * rows drawn by the subclass's getHeaderView. Each method walks mSections from the start,
 * subtracting each section's size (child count plus one) until the position lands on a header (0)
 * or a child row (position minus one). Headers take view type 0, and each child's types are
 * shifted past the blocks of earlier sections. Item ids come from the children.
 */
package com.syverix.withus.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class WUSectionedListAdapter extends BaseAdapter {
    class Section {
        String mCaption;
        Adapter mAdapter;

        Section(String caption, Adapter adapter) {
            mCaption = caption;
            mAdapter = adapter;
        }
    }
    
    private static int TYPE_SECTION_HEADER = 0;

    private List<Section> mSections = new ArrayList<Section>();

    public void addSection(String caption, Adapter adapter) {
        // The list is not notified here, so callers adding sections to a list already on screen
        // must call notifyDataSetChanged themselves.
        mSections.add(new Section(caption, adapter));
    }
    
    @Override
    public Object getItem(int position) {
        // Example: children with 1 and 2 rows give 2 + 3 = 5 positions. Position 2 is the second
        // section's header and returns that Section, position 4 returns the second child's item 1,
        // and positions from 5 on return null.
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
        // One header type plus each child's own count; for example, children with 1 and 2 types
        // give 4.
        int total = 1; // start off with one for the header type
        for (Section section : mSections) {
            total += section.mAdapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Each child's types are offset by 1 plus the type counts of all earlier children. A
        // position past the end returns -1, which AdapterView ignores for recycling.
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

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows of type 0 are the headers, so only child rows are enabled.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header callback receives the zero-based section index counted here. Child rows get
        // the child's own view, with convertView passed through because the list recycles by view
        // type.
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
        // A header's id is the position left after earlier sections are subtracted, which is
        // always 0, and child rows take their child's own id. Example: with children of 1 and 2
        // rows, positions 0 and 2 both give id 0, so ids are not unique across the whole list.
        for (Section section : mSections) {
            if ( 0 == position ) {
                return position;
            }

            int size = section.mAdapter.getCount() + 1;
            if ( position < size ) {
                return section.mAdapter.getItemId(position - 1); 
            }

            position -= size;
        }
        // A position beyond the end returns whatever is left after all sections have been
        // subtracted.
        return position;
    }

    protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);
}
