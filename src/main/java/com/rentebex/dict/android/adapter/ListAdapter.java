/*
 * Generic list adapter over an untyped item list, drawing each row through an ItemViewHolder
 * subclass created by reflection. With one view type every row uses the first holder class; with
 * more, itemTypes runs parallel to items and holds each row's index into viewHolderClasses, filled
 * by addItemWithType. An optional checkedItems map, keyed by position, records selected rows once
 * setChoiceMode picks a mode other than none. addAll, setItems, clearAll, the Notify methods and
 * the check methods refresh the list, while insertAt, addItem, addItemWithType, clearItems,
 * removeAt and removeItem leave the refresh to the caller.
 */
package com.rentebex.dict.android.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListAdapter extends BaseAdapter {

    private List items = new ArrayList(10);   //通用对象类型的list

    public LayoutInflater inflater;
    public Resources resources;
    public Activity activity;
    public View parentView;

    /**
     * 支持多种类型的viewHolder
     */
    private List viewHolderClasses;

    /**
     * 每项对应的viewHolder类型序号
     */
    private List itemTypes;
    /**
     * Fixed at construction; ListView reads getViewTypeCount when the adapter is set, so it must
     * not change afterwards.
     */
    private int viewTypeCount = 1;

    /**
     * Registers no holder class, so classes come only from addItemWithType; a count above 1 also
     * creates itemTypes.
     */
    public ListAdapter(Activity activity, View list, int viewTypeCount) {
        this(activity, list, null, viewTypeCount);
    }

    public void insertAt(int index, Object item) {
        // An index past the end appends: with 4 items, index 9 becomes 4.
        if (index >= items.size())
            index = items.size();
        items.add(index, item);
    }

    public void addItem(Object item) {
        items.add(item);
    }

    public void addItemWithType(Object item, Class viewHolderClass) {
        // Each new class takes the next index, so the first class added is type 0 and a repeated
        // class reuses its index; the constructor's count must be above 1 so itemTypes exists, and
        // large enough to cover every class.
        int id = viewHolderClasses.indexOf(viewHolderClass);
        if (id == -1) {
            viewHolderClasses.add(viewHolderClass);
            id = viewHolderClasses.indexOf(viewHolderClass);
        }
        items.add(item);
        itemTypes.add(id);
    }

    public void insertAndNotify(int index, Object item) {
        insertAt(index, item);
        notifyDataSetChanged();
    }

    public void addAndNotify(Object item) {
        addItem(item);
        notifyDataSetChanged();
    }

    public void addAll(List datas) {
        items.addAll(datas);
        notifyDataSetChanged();
    }

    public void clearChecked() {
        if (checkedItems == null)
            return;
        checkedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Sends no refresh; callers follow it with a refreshing call such as addAll, or use clearAll
     * instead.
     */
    public void clearItems() {
        items.clear();
        if (this.itemTypes != null) {
            itemTypes.clear();
        }
    }

    public void clearAll() {
        clearItems();
        notifyDataSetChanged();
    }

    public List getItems() {
        return this.items;
    }

    public Class getItemClass(int postion) {
        return (Class) viewHolderClasses.get(getItemViewType(postion));
    }

    /**
     * Null until setChoiceMode picks a mode other than none; isChecked, toggleChecked and checkAll
     * need it set. Keys are positions and values are true.
     */
    public Map checkedItems;

    public boolean isChecked(int position) {
        return (checkedItems.get(position) != null);
    }

    public int choiceMode = 0;

    public void toggleChecked(int position) {
        // Single mode keeps only this position, multiple mode flips it, and any other mode changes
        // nothing but still refreshes.
        switch (choiceMode) {
            case ListView.CHOICE_MODE_SINGLE:
                checkedItems.clear();
                checkedItems.put(position, true);
                break;
            case ListView.CHOICE_MODE_MULTIPLE:
                if (checkedItems.get(position) != null) {
                    checkedItems.remove(position);
                } else {
                    checkedItems.put(position, true);
                }
                break;
        }
        notifyDataSetChanged();
    }

    public void checkAll() {

        // Only multiple mode marks every position from 0 to size-1; otherwise the call just
        // refreshes.
        if (choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                if (checkedItems.get(i) == null) {
                    checkedItems.put(i, true);
                }
            }
        }

        notifyDataSetChanged();
    }

    public void removeAt(int index) {
        items.remove(index);
        if (itemTypes != null) {
            itemTypes.remove(index);
        }
        // Checked positions after the removed one shift down by one and the removed one is
        // dropped: with 1, 3 and 5 checked, removing 3 leaves 1 and 4.
        if (checkedItems != null) {
            Map shifted = new HashMap(10);
            for (Object key : checkedItems.keySet()) {
                int k = (Integer) key;
                if (k != index)
                    shifted.put(k > index ? k - 1 : k, checkedItems.get(key));
            }
            checkedItems = shifted;
        }
    }

    public void removeItem(Object o) {
        int index = items.indexOf(o);
        if (index < 0)
            return;
        removeAt(index);
    }

    public void removeAndNotify(int index) {
        removeAt(index);
        notifyDataSetChanged();
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
        // Each mode other than none starts a fresh empty map, dropping earlier checks; switching
        // to none keeps the old map.
        if (choiceMode != ListView.CHOICE_MODE_NONE) {
            checkedItems = new HashMap(10);
        }
    }

    /**
     * Copies the rows into the adapter's own list with a single refresh from addAll, so later
     * changes to rows do not reach the adapter.
     */
    public void setItems(List rows) {
        items.clear();
        addAll(rows);
    }

    public ListAdapter(Activity activity, View parentView, Class viewHolderClass) {
        this(activity, parentView, viewHolderClass, 1);
    }

    @SuppressWarnings("rawtypes")
    private ListAdapter(Activity activity, View parentView, Class viewHolderClass, int viewTypeCount) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.resources = activity.getResources();
        this.parentView = parentView;
        this.viewTypeCount = viewTypeCount;
        this.viewHolderClasses = new ArrayList<Class>(viewTypeCount);
        if (viewHolderClass != null)
            this.viewHolderClasses.add(viewHolderClass);
        if (viewTypeCount > 1)
            this.itemTypes = new ArrayList(10);

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // Single-type adapters report 0 for every row; otherwise itemTypes must hold an entry for
        // the position.
        return viewTypeCount == 1 ? 0 : (Integer) itemTypes.get(position);
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        int type = getItemViewType(position);
        // A fresh row builds its holder from the type's class, which needs a public no-argument
        // constructor, then inflates the holder's layout without a parent, lets the holder find
        // its views and stores it as the view's tag.
        if (convertView == null) {
            try {
                holder = (ItemViewHolder) Class.forName(((Class) viewHolderClasses.get(type)).getName()).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                holder = null;
            }
            holder.adapter = this;
            convertView = inflater.inflate(holder.getLayout(), null);
            holder.getView(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries a holder of the right class, because ListView only
            // passes back views of the type reported for this position.
            holder = (ItemViewHolder) convertView.getTag();
        }
        // Position and item are reset on every call, so a reused holder shows the current row.
        holder.position = position;
        holder.item = getItem(position);
        holder.showView();
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return this.viewTypeCount;
    }
}
