/*
 * Adapts ListBean rows to the list_item layout, one row per bean. Callers replace the whole
 * content through addCamera, and getView fills a recycled or newly inflated row from the bean at
 * its position.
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
 * Camera rows: icon, title and subtitle.
 */
public class ListAdapter extends ArrayAdapter<ListBean> {

    public ListAdapter(Context context) {
        // Only the layout is given to the base class; getView does all inflating and binding
        // itself.
        super(context, R.layout.list_item);
    }

    /** Shows exactly the given rows. */
    public void addCamera(List<ListBean> cameras) {
        // Clearing first replaces the rows instead of appending, so cameras from an earlier call
        // do not remain.
        clear();
        addAll(cameras);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row the list hands back; a new row is inflated without attaching, since the
        // list adds it itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
        ListBean bean = getItem(position);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(bean.icon);
        ((TextView) view.findViewById(R.id.title)).setText(bean.title);
        ((TextView) view.findViewById(R.id.subTitle)).setText(bean.subTitle);
        return view;
    }
}
