/*
 * Keeps one shared, ordered trail of breadcrumb items (id, name, scroll position), with the root
 * at the start of the list and the current item at the end. Callers push, pop, reset or truncate
 * the trail, and each notifying change walks the registered listeners. The isInform flag decides
 * who is called: CrumbView listeners hear every notification, other listeners only those sent with
 * the flag true. cleanStack is the one mutator that notifies nobody.
 */
package com.lanvilio.videophone.view;

import com.lanvilio.base.util.YLog;

import java.util.ArrayList;
import java.util.List;

/**
 * <P>
 * 上级Item
 * <p/>
 * </P>
 */
public class CrumbStacks {
    private static String TAG = "CrumbStacks";

    /**
     * Ordered from the root at index 0 to the current item at the tail, where getCurrentItem,
     * pushItem and popItem all work.
     */
    private List<Item> mStack = new ArrayList<>();
    /**
     * Created eagerly and handed out by getInstance, so every caller and every CrumbView sees the
     * same trail.
     */
    private static CrumbStacks mInstance = new CrumbStacks();
    /**
     * Created lazily by the first addOnStackChangedListener, so it is null until then and
     * notifyStackChanged checks for that.
     */
    private List<OnStackChangedListener> mOnStackChangedListenerList;

    public static CrumbStacks getInstance() {
        return mInstance;
    }

    public interface OnStackChangedListener {
        void onStackChanged();
    }

    /**
     * Returns the tail item, or null when the stack is empty.
     */
    public Item getCurrentItem() {
        if (mStack.size() == 0) {
            return null;
        }

        return mStack.get(mStack.size() - 1);
    }

    /**
     * Wraps the values in a new Item and delegates, so the same top-of-stack duplicate check
     * applies.
     */
    public void pushItem(String groupId, String groupName, int position, boolean isInform) {
        Item item = new Item(groupId, groupName, position);
        pushItem(item, isInform);
    }

    /**
     * Inserts at the root with no duplicate check and shifts every existing item one place toward
     * the tail; the current item changes only if the stack was empty.
     */
    public void pushItemAtFirst(String groupId, String groupName, int position, boolean isInform) {
        Item item = new Item(groupId, groupName, position);
        YLog.d(TAG, "pushItem postion 0" + item.toString());
        mStack.add(0, item);
        notifyStackChanged(isInform);
    }

    public void pushItem(Item item, boolean isInform) {

        YLog.d(TAG, "pushItem " + item.toString());
        // Only the top is compared: with [A,B], pushing A gives [A,B,A], while pushing B again is
        // ignored and sends no notification.
        if (isCurrentGroup(item)) {
            return;
        }
        mStack.add(item);
        notifyStackChanged(isInform);
    }

    /**
     * Equality is by id and name, so a match with a different scrollBarPosition still counts as
     * already current.
     */
    private boolean isCurrentGroup(Item item) {
        if (item != null && item.equals(getCurrentItem())) {
            YLog.d(TAG, "The name  has been added already.");
            return true;
        }
        return false;
    }


    /**
     * Listeners are notified even when the stack was already empty and nothing was removed.
     */
    public void popItem(boolean isInform) {
        YLog.d(TAG, "popItem");
        if (!mStack.isEmpty()) {
            mStack.remove(mStack.size() - 1);
        }
        notifyStackChanged(isInform);
    }

    /**
     * Replaces the whole trail with a single root item, so listeners then see exactly one crumb.
     */
    public void resetGroup(String groupId, String groupName,int position, boolean isInform) {
        YLog.d(TAG, "resetGroup to name:" + groupName + " id:" + groupId);
        mStack.clear();
        Item item = new Item(groupId, groupName,position);
        mStack.add(item);
        notifyStackChanged(isInform);
    }

    /**
     * No notification is sent, so a CrumbView keeps showing its old crumbs until the next
     * notifying change.
     */
    public void cleanStack() {
        YLog.d(TAG, "cleanStack");
        mStack.clear();
    }

    /**
     * Index 0 is the root; an out-of-range index, including any index on an empty stack, logs an
     * error and returns null.
     */
    public Item getItemAt(int position) {
        if (position >= 0 && position < mStack.size()) {
            return mStack.get(position);
        }
        YLog.e(TAG, "index is not invalid");
        return null;
    }

    public void popBackStack(Item item, boolean isInform) {
        YLog.d(TAG, "popBackStack. item's name is " + item.getName());
        int position = -1;
        // The loop has no break, so when the item occurs more than once the last matching index
        // wins.
        for (int i = 0; i < mStack.size(); i++) {
            if (mStack.get(i).equals(item)) {
                position = i;
            }
        }

        YLog.d(TAG, "position is" + position);
        // If the item is already current nothing changes and no notification is sent; on an empty
        // stack the not-found -1 also equals size - 1 and returns here.
        if (position == mStack.size() - 1) {
            return;
        }
        // Example: stack [A,B,C,D] and item B give position 1 and count 4 - 1 - 1 = 2, so D then C
        // go, leaving [A,B]. An item that is not found removes nothing yet still notifies.
        if (position >= 0) {
            int count = mStack.size() - position - 1;
            YLog.d(TAG, "mStack.size() is " + mStack.size());
            for (int i = 0; i < count; i++) {
                mStack.remove(mStack.size() - 1);
            }
            YLog.d(TAG, "after mStack.size() is " + mStack.size());
        }

        notifyStackChanged(isInform);
    }

    public int getSize() {
        return mStack.size();
    }

    /**
     * 通知stack的变化
     *
     * @param isInform 是否通知界面更新
     */
    public void notifyStackChanged(boolean isInform) {
        if (mOnStackChangedListenerList != null) {
            for (OnStackChangedListener onStackChangedListener : mOnStackChangedListenerList) {
                YLog.d(TAG, "onStackChangedListener:" + onStackChangedListener.toString());
                // With isInform false only CrumbView listeners are called, so the breadcrumb row
                // redraws on each notification while other listeners hear only when the caller
                // asks.
                if (isInform || onStackChangedListener instanceof CrumbView) {
                    onStackChangedListener.onStackChanged();
                }
            }
        }
    }

    /**
     * 添加stack变化回调
     *
     * @param onStackChangedListener 回调事件
     */
    public void addOnStackChangedListener(OnStackChangedListener onStackChangedListener) {
        if (mOnStackChangedListenerList == null) {
            mOnStackChangedListenerList = new ArrayList<>();
        }
        // contains uses equals, so registering the same listener twice keeps one entry and it is
        // called once per change.
        if (!mOnStackChangedListenerList.contains(onStackChangedListener)) {
            YLog.d(TAG, "add onStackChangedListener:" + onStackChangedListener.toString());
            mOnStackChangedListenerList.add(onStackChangedListener);
        }
    }

    /**
     * 移除stack变化回调
     *
     * @param onStackChangedListener 移除该回调
     */
    public void removeOnStackChangedListener(OnStackChangedListener onStackChangedListener) {
        if (mOnStackChangedListenerList != null) {
            YLog.d(TAG, "removeOnStackChangedListener. " + onStackChangedListener.toString());
            mOnStackChangedListenerList.remove(onStackChangedListener);
        }
    }

    //item
    public class Item {
        String id;
        String name;
        int scrollBarPosition;

        public Item(String id, String name,int scrollBarPosition) {
            this.id = id;
            this.name = name;
            this.scrollBarPosition = scrollBarPosition;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getScrollBarPosition() {
            return scrollBarPosition;
        }

        public void setScrollBarPosition(int scrollBarPosition) {
            this.scrollBarPosition = scrollBarPosition;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Item item = (Item) o;

            if (id != null ? !id.equals(item.id) : item.id != null) {
                return false;
            }
            return name != null ? name.equals(item.name) : item.name == null;

        }

        @Override
        public int hashCode() {
            int result = id != null ? id.hashCode() : 0;
            // Combines the two field hashes, counting a null field as 0, so items equal by id and
            // name also hash alike.
            result = 31 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

}
