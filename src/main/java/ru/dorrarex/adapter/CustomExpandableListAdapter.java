/*
 * Adapts a list of maps into a two-level expandable list. Each group map carries "id", "name" and
 * a "children" ArrayList of maps with their own "id" and "name". Group and child rows are inflated
 * once and reused through holder objects kept in each view's tag. Ids are parsed from the text
 * form of the "id" values. A group row's indicator image follows the expanded state and is hidden
 * for groups without children.
 */
package ru.dorrarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.dorrarex.R;

public class CustomExpandableListAdapter extends BaseExpandableListAdapter implements ExpandableListAdapter {

    private final LayoutInflater inf;
    private Context mContext;
    private ExpandableListView mExpandableListView;
    private List<Map<String, ?>> parentChildData;

    private int[] groupStatus;
    /**
     * The list is kept by reference, so later changes to it appear after the list is notified. The
     * inflater comes from the given context.
     */
    public CustomExpandableListAdapter(Context pContext, List<Map<String, ?>> pParentChildData) {
        mContext = pContext;
        groupStatus = new int[pParentChildData.size()];
        parentChildData = pParentChildData;
        inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Every child lookup reads the group's "children" entry as an ArrayList. If the entry is
        // missing, the next call throws NullPointerException; if it is another kind of list, the
        // cast throws ClassCastException.
        @SuppressWarnings("unchecked")
        ArrayList<Map<String, Object>> chObj = (ArrayList<Map<String, Object>>) parentChildData.get(groupPosition).get("children");
        // The name is cast to String, so a non-String name throws here, while getChildName below
        // turns any value into text.
        return (String) chObj.get(childPosition).get("name");
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        @SuppressWarnings("unchecked")
        ArrayList<Map<String, Object>> chObj = (ArrayList<Map<String, Object>>) parentChildData.get(groupPosition).get("children");
        // The id is read through its text form, for example Integer 42 gives "42" and then 42L. A
        // non-numeric value throws NumberFormatException.
        return Long.valueOf(String.valueOf(chObj.get(childPosition).get("id")));
    }

    public String getChildName(int groupPosition, int childPosition) {
        @SuppressWarnings("unchecked")
        ArrayList<Map<String, Object>> chObj = (ArrayList<Map<String, Object>>) parentChildData.get(groupPosition).get("children");
        // String.valueOf turns a missing name into the text "null" instead of throwing.
        return String.valueOf(chObj.get(childPosition).get("name"));
    }
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildHolder childHolder;
        // A recycled row already holds its holder in the tag, so findViewById runs only on the
        // first inflation.
        if (convertView == null) {
            convertView = inf.inflate(R.layout.expand_list_group_item, null);
            childHolder = new ChildHolder();
            childHolder.title = (TextView) convertView.findViewById(R.id.item_title);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        childHolder.title.setText(getChild(groupPosition, childPosition));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        @SuppressWarnings("unchecked")
        ArrayList<Map<String, Object>> chObj = (ArrayList<Map<String, Object>>) parentChildData.get(groupPosition).get("children");
        // getGroupView calls this for every group, so each group needs a "children" list, even an
        // empty one, or drawing it fails.
        return chObj.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parentChildData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return parentChildData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return Long.valueOf(String.valueOf(parentChildData.get(groupPosition).get("id")));
    }

    public String getGroupName(int groupPosition) {
        return String.valueOf(parentChildData.get(groupPosition).get("name"));
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolder groupHolder;
        if (convertView == null) {
            convertView = inf.inflate(R.layout.expand_list_group, null);
            groupHolder = new GroupHolder();
            groupHolder.img = (ImageView) convertView
                    .findViewById(R.id.explist_indicator);
            groupHolder.title = (TextView) convertView
                    .findViewById(R.id.group_title);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        // The indicator shows one drawable when the group is expanded and another when collapsed.
        if (isExpanded) {
            groupHolder.img.setImageResource(R.drawable.navigation_expand);
        } else {
            groupHolder.img.setImageResource(R.drawable.navigation_collapse);
		}

        // INVISIBLE keeps the indicator's space so titles stay aligned. The else branch is needed
        // because a recycled row may have been hidden before.
        if (getChildrenCount(groupPosition) == 0) {
			groupHolder.img.setVisibility(View.INVISIBLE);
		} else {
            groupHolder.img.setVisibility(View.VISIBLE);
		}

        Map<String, ?> obj = parentChildData.get(groupPosition);
        // The group name is cast to String, so a non-String "name" throws ClassCastException here.
        groupHolder.title.setText((String) obj.get("name"));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids mean each parsed "id" must keep naming the same item when the data changes.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupHolder {
        ImageView img;
        TextView title;
    }

    class ChildHolder {
        TextView title;
    }
}
