/*
 * Adapts PayListBean orders to pay_list_item rows, with labelled lines for the order id, amount,
 * status and times. addItem replaces the whole content, and getView turns each field into text on
 * a recycled or newly inflated row.
 */
package net.taldano.bjcamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.taldano.bjcamera.R;
import net.taldano.bjcamera.bean.PayListBean;

/**
 * One row per order: its id, amount, status and times.
 */
public class PayListAdapter extends ArrayAdapter<PayListBean> {

    public PayListAdapter(Context context) {
        super(context, R.layout.pay_list_item);
    }

    /** Shows exactly the given orders. */
    public void addItem(List<PayListBean> items) {
        // Clearing first means the rows are exactly the orders of the latest call.
        clear();
        addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.pay_list_item, parent, false);
        PayListBean bean = getItem(position);
        ((TextView) view.findViewById(R.id.orderid)).setText("订单号：" + bean.orderid);
        ((TextView) view.findViewById(R.id.paytotal)).setText(String.format("%.2f元", bean.paytotal / 100.0));
        ((TextView) view.findViewById(R.id.status)).setText(bean.status == 0 ? "未支付" : "已支付");
        ((TextView) view.findViewById(R.id.time)).setText("创建：" + bean.create_time + "\n支付：" + bean.pay_time);
        return view;
    }
}
