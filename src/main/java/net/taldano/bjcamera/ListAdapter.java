package net.taldano.bjcamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera rows: icon, title and subtitle.
 */
public class ListAdapter extends BaseAdapter {
    private final Context context;
    private final List<ListBean> list = new ArrayList<>();

    public ListAdapter(Context context) {
        this.context = context;
    }

    /** Shows exactly the given rows. */
    public void addCamera(List<ListBean> cameras) {
        list.clear();
        list.addAll(cameras);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ListBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        ListBean bean = list.get(position);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(bean.icon);
        ((TextView) view.findViewById(R.id.title)).setText(bean.title);
        ((TextView) view.findViewById(R.id.subTitle)).setText(bean.subTitle);
        return view;
    }
}
