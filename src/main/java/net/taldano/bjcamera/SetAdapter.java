/*
 * Adapts SetBean rows to a layout chosen by the caller, which must contain an ImageView with id
 * icon and a TextView with id name. getView fills each row from the bean at its position, reusing
 * rows the list hands back.
 */
package net.taldano.bjcamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the given list itself, so a relabelled row shows after notifyDataSetChanged.
 */
public class SetAdapter extends ArrayAdapter<SetBean> {
    /**
     * Kept so that getView can inflate the same layout the caller passed to the base class.
     */
    private final int resourceId;

    public SetAdapter(Context context, int resourceId, List<SetBean> list) {
        // The base class keeps this list as its content, so later changes to the caller's beans
        // reach the rows.
        super(context, resourceId, list);
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        SetBean bean = getItem(position);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(bean.iconId);
        ((TextView) view.findViewById(R.id.name)).setText(bean.menuName);
        return view;
    }
}
