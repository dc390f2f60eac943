/*
 * Shows the signed-in user's tip history. onCreate reads the current user and either fetches the
 * list by uid or opens login when nobody is signed in. The fetch callback copies each server entry
 * into a PayListBean, appends it to payList and hands that list to the adapter. The fetch runs
 * only from onCreate, so coming back from login does not load the list.
 */
package net.taldano.bjcamera;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;

import java.util.ArrayList;
import java.util.List;

import net.taldano.bjcamera.adapter.PayListAdapter;
import net.taldano.bjcamera.api.ApiService;
import net.taldano.bjcamera.bean.PayListBean;
import net.taldano.bjcamera.model.PayListResp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class PayListActivity extends AppCompatActivity {


    private ListView listView;
    PayListAdapter mAdapter;

    /**
     * Created on the first non-empty response and never cleared, so each further getPayList call
     * appends its rows after the earlier ones.
     */
    private List<PayListBean> payList;
    private AGConnectUser userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_list);
        TextView navigation_title = findViewById(R.id.navigation_title);
        navigation_title.setText("打赏记录");

        listView = findViewById(R.id.listView);
        mAdapter = new PayListAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        if(AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
        if(userInfo != null) {
            getPayList(userInfo.getUid());
        }else{
            startActivity(new Intent(PayListActivity.this, LoginActivity.class));
        }
    }

    public void getPayList(String uid){
        ApiService.getInstance().getPayList(uid).enqueue(new Callback<PayListResp>() {
            @Override
            public void onResponse(Call<PayListResp> call, Response<PayListResp> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                PayListResp resp = response.body();
                // A null or empty server list leaves payList and the adapter unchanged.
                if(resp.payList != null && resp.payList.size() > 0) {
                    if(payList == null){
                        payList = new ArrayList<PayListBean>();
                    }
                    // Copies six fields of each entry into a new PayListBean rather than reusing
                    // the response objects.
                    for(int i = 0; i < resp.payList.size(); i++) {
                        PayListBean bean = new PayListBean();
                        bean.uid = resp.payList.get(i).uid;
                        bean.orderid = resp.payList.get(i).orderid;
                        bean.status = resp.payList.get(i).status;
                        bean.paytotal = resp.payList.get(i).paytotal;
                        bean.create_time = resp.payList.get(i).create_time;
                        bean.pay_time = resp.payList.get(i).pay_time;
                        payList.add(bean);
                    }

                    // Passes the whole accumulated list, not only this response's rows.
                    mAdapter.addItem(payList);
                }
                Log.d("XDY", "");
            }

            @Override
            public void onFailure(Call<PayListResp> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }


    /**
     * Back button handler named in the layout; closes this screen.
     */
    public void onBackClick(View view) {
        finish();
    }
}
