/*
 * Replacement (stand-in) for za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter
 * (PinnedHeaderListView library, not served by any registry). Written from the app's adapters
 * (calllog/CalllogAdapter, dialer/RCSectionedAdapter, meeting/MeetingAdapter,
 * contact/adapter/ContactsAdapter) and their callers: a subclass describes sections (a header and
 * a number of rows each); this class lays them out as one flat list, a section's header row
 * followed by its rows, and maps flat positions back to (section, position in section).
 */
package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class SectionedBaseAdapter extends BaseAdapter {

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /**
     * Whether the row at this flat position (header rows counted) may be swiped open to show its
     * menu in a PinnedHeaderListView. Header rows are never swiped, whatever this says.
     */
    public boolean getLeftSlidable(int position) {
        return true;
    }

    /**
     * The section titles in section order, for adapters that keep them; null otherwise.
     */
    public List<String> getHeaders() {
        return null;
    }

    public int getItemViewType(int section, int position) {
        return 0;
    }

    public int getItemViewTypeCount() {
        return 1;
    }

    public int getSectionHeaderViewType(int section) {
        return 0;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    /**
     * One header row per section plus every section's rows.
     */
    @Override
    public int getCount() {
        int count = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    /**
     * The row's item, or null for a header row.
     */
    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        if (section < 0 || inSection < 0) {
            return null;
        }
        return getItem(section, inSection);
    }

    /**
     * The row's id; a header row has id -1 - section.
     */
    @Override
    public long getItemId(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        if (section < 0) {
            return -1;
        }
        if (inSection < 0) {
            return -1 - section;
        }
        return getItemId(section, inSection);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        if (inSection < 0) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, inSection, convertView, parent);
    }

    /**
     * Row view types come first, then the header view types.
     */
    @Override
    public int getItemViewType(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        if (inSection < 0) {
            return getItemViewTypeCount() + getSectionHeaderViewType(section);
        }
        return getItemViewType(section, inSection);
    }

    @Override
    public int getViewTypeCount() {
        return getItemViewTypeCount() + getSectionHeaderViewTypeCount();
    }

    /**
     * The section the flat position belongs to (its header or one of its rows), or -1 when the
     * position is outside the list.
     */
    public int getSectionForPosition(int position) {
        if (position < 0) {
            return -1;
        }
        int start = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                return i;
            }
            start = end;
        }
        return -1;
    }

    /**
     * The position inside its section of the row at this flat position; -1 for a header row or a
     * position outside the list.
     */
    public int getPositionInSectionForPosition(int position) {
        if (position < 0) {
            return -1;
        }
        int start = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }

    public boolean isSectionHeader(int position) {
        return getSectionForPosition(position) >= 0 && getPositionInSectionForPosition(position) < 0;
    }

    /**
     * The flat position of the section's header row (getCount() for a section past the end).
     */
    public int getPositionForSection(int section) {
        int position = 0;
        int sections = Math.min(section, getSectionCount());
        for (int i = 0; i < sections; i++) {
            position += getCountForSection(i) + 1;
        }
        return position;
    }
}
