package ru.dorrarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.dorrarex.inc.ISpinnerItem;

/**
 * Spinner adapter over ISpinnerItem. The item id of a row is the item's own id, so
 * onItemSelected and getSelectedItemId give the server's id, not the position.
 */
public class DorrarexSpinnerAdapter extends BaseAdapter {

    private List<ISpinnerItem> mItems;
    private LayoutInflater mInflater;

    public DorrarexSpinnerAdapter(Context context, List<ISpinnerItem> items) {
        mItems = items;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ISpinnerItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).getId();
    }

    /**
     * Position of the first item with this id, or 0 when there is none.
     */
    public int getPositionById(int id) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getId() == id) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindTitle(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindTitle(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindTitle(int position, View convertView, ViewGroup parent, int layoutId) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(layoutId, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
        return view;
    }
}
