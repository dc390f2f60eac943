/*
 * Lists cameras from a cloud database zone, 20 at a time, and opens a map screen for a tapped one.
 * Each onResume refreshes the signed-in user and requests the config. On success it stores the
 * config in BaseApplication.config, registers this fragment as the wrapper's callback, opens the
 * zone and queries the first page if nothing is listed yet. Results come back through
 * onAddOrQuery, which appends rows to cameraList and keeps the last camera as the cursor for the
 * next page. Opening a row and loading more pass the same gate: a signed-in user, then VIP or
 * fewer than five free uses, otherwise the pay screen.
 */
package net.taldano.bjcamera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.taldano.bjcamera.api.ApiService;
import net.taldano.bjcamera.huawei.CameraInfo;
import net.taldano.bjcamera.huawei.CloudDBZoneWrapper;
import net.taldano.bjcamera.model.ConfigResp;
import net.taldano.bjcamera.utils.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ListFragment extends Fragment implements CloudDBZoneWrapper.UiCallBack{

    private ListView listView;
    private EditText mEditText;
    ListAdapter mAdapter;
    /**
     * Current search text; empty means unfiltered. Paging reuses it so later pages keep the same
     * filter.
     */
    String keyWord = "";
    private AGConnectUser userInfo;
    /**
     * Written by onScroll and read by onScrollStateChanged to decide whether to fetch the next
     * page.
     */
    private boolean isLast = false;
    /**
     * Paging cursor: the last camera of the most recent result, passed to startAfter.
     */
    private CameraInfo lastCamera = null;

    /**
     * Null until the first result arrives; requestConfig uses that null to decide whether to query
     * the first page. Row positions index into it.
     */
    private List<ListBean> cameraList;

    private Handler mHandler = null;
    /**
     * One wrapper per fragment; this fragment is registered again as its callback on every
     * successful config response.
     */
    private final CloudDBZoneWrapper mCloudDBZoneWrapper = new CloudDBZoneWrapper();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);

        TextView tvTitle = root.findViewById(R.id.navigation_title);

        if (AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }


        mEditText = root.findViewById(R.id.editText);
        listView = root.findViewById(R.id.listView);
        mAdapter = new ListAdapter(this.getActivity());
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Signed-out users get the login prompt instead of the map.
                if (userInfo == null) {
                    showLoginAlert();
                } else {
                    int freeCount = CommonUtils.getFreeCount();
                    // Relies on requestConfig having stored a config before the first tap.
                    if (BaseApplication.config.vip == 1) {
                        toNewActivity(i);
                    } else {
                        // Example: a count of 4 shows the trial toast and opens the row; 5 or more
                        // sends the user to the pay screen.
                        if (freeCount < 5) {
                            showToast("免费试用");
                            toNewActivity(i);
                        } else {
                            showToast("免费试用次数已经用完,请购买VIP继续使用。");
                            goPayActivity();
                        }
                    }

                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Example: first visible 10, 10 visible, 20 total gives 10 + 10 == 20, so the last row
            // is showing.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //判断是否滚动到底部
                isLast = totalItemCount == (firstVisibleItem + visibleItemCount);

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Fetches only when scrolling comes to rest at the bottom, so one stop triggers
                // one request rather than one per onScroll frame.
                if (isLast && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Continues after the last camera already shown and asks for at most 20 more.
                    CloudDBZoneQuery query = CloudDBZoneQuery.where(CameraInfo.class).startAfter(lastCamera).limit(20);

                    // Reapplies the active search on "name" so the next page matches the rows
                    // above it.
                    if (keyWord != null && keyWord.length() > 0) {
                        query.contains("name", keyWord);
                    }

                    // Same login and VIP or free-use gate as a row tap, applied before the next
                    // page is fetched.
                    if (userInfo == null) {
                        showLoginAlert();
                    } else {
                        int freeCount = CommonUtils.getFreeCount();
                        if (BaseApplication.config.vip == 1) {
                            mCloudDBZoneWrapper.queryCameras(query);
                        } else {
                            if (freeCount < 5) {
                                showToast("免费试用");
                                mCloudDBZoneWrapper.queryCameras(query);
                            } else {
                                showToast("免费试用次数已经用完,请购买VIP继续使用。");
                                goPayActivity();
                            }
                        }

                    }

                }

            }
        });


        tvTitle.setText("列表");


        // Initialize the handler instance.
        mHandler = new Handler(Looper.getMainLooper());

        initEditText(root);
        return root;
    }

    /**
     * Called from every onResume. A signed-out user sends an empty uid.
     */
    public void requestConfig() {
        String version = CommonUtils.getVersion();
        String channelName = CommonUtils.getChannelName();
        String uid = userInfo != null ? userInfo.getUid() : "";
        ApiService.getInstance().getConfig(uid, version, channelName).enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, Response<ConfigResp> response) {
                // A missing body goes to onFailure, which only prints the trace, so the previous
                // config stays in place.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                BaseApplication.config = response.body().config;

                if (userInfo != null) {
                    // Runs on every onResume; the first page is queried only while nothing has
                    // been listed, so a search or the pages already loaded stay on coming back.
                    mCloudDBZoneWrapper.addCallBacks(ListFragment.this);

                    // The object type is registered and the zone opened before any query is
                    // issued.
                    mCloudDBZoneWrapper.createObjectType();
                    mCloudDBZoneWrapper.openCloudDBZone();
                    if (cameraList == null) {
                        mCloudDBZoneWrapper.queryAllCameras();
                    }

                } else {
                    // Signed-out users see the prompt again after each resume.
                    showLoginAlert();
                }
            }

            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                t.printStackTrace();
            }

        });
    }

    /**
     * Only a confirm button is set; closing the dialog any other way leaves the user on the list.
     */
    public void showLoginAlert() {
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        builder.setTitle("登录提示");
        builder.setMessage("登录以后查看全部摄像头数据");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                goLoginActivity();
            }
        });
        builder.show();
    }

    public void goLoginActivity() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
    }

    public void goPayActivity() {
        Intent intent = new Intent(getContext(), PayActivity.class);
        startActivity(intent);
    }

    public void initEditText(View root) {
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action runs a query.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Stored in the field so scroll paging later applies the same filter.
                    keyWord = mEditText.getText().toString();

                    // No startAfter here, so the search begins again from the first 20 rows.
                    CloudDBZoneQuery querySearch = CloudDBZoneQuery.where(CameraInfo.class).limit(20);

                    // An empty search falls back to the unfiltered first page.
                    if (keyWord != null && keyWord.length() > 0) {
                        querySearch.contains("name", keyWord);
                        mCloudDBZoneWrapper.queryCameras(querySearch);
                    } else {
                        mCloudDBZoneWrapper.queryAllCameras();
                    }

                    // Cleared now, before results arrive through a later main-thread post, so new
                    // rows replace the old ones rather than adding to them.
                    if (cameraList != null) {
                        cameraList.clear();
                    }

                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
                    // False lets the default handling of the search action continue; other actions
                    // return true and count as handled.
                    return false;
                }
                return true;

            }
        });

    }

    /**
     * Position i indexes cameraList because the adapter is handed that same list in onAddOrQuery.
     */
    private void toNewActivity(int i) {
        ListBean listBean = cameraList.get(i);
        Log.d(MainActivity.TAG, listBean.title);
        Intent intent = new Intent(getContext(), MapViewActivity.class);
        intent.putExtra("title", listBean.title);
        intent.putExtra("subtitle", listBean.subTitle);
        // Coordinates are passed as double extras, as onAddOrQuery stored them.
        intent.putExtra("lon", listBean.lon);
        intent.putExtra("lat", listBean.lat);
        startActivity(intent);
    }

    private void showToast(String string) {
        // Use the Toast to display hint information.
        Toast.makeText(this.getActivity(), string, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        // Refreshing the user here picks up a sign-in made in LoginActivity when returning to this
        // fragment.
        super.onResume();
        // Paired with onPause for Umeng page statistics.
        MobclickAgent.onResume(this.getActivity());

        if (AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
        requestConfig();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this.getActivity());
    }

    // Query result callback: appends the cameras to the list on the main thread.
    @Override
    public void onAddOrQuery(List<CameraInfo> cameraInfos) {
        mHandler.post(()->{

            // Created on the first result; once it exists, later resumes no longer query the first
            // page.
            if (cameraList == null) {
                cameraList = new ArrayList<>();
            }

            for (int i = 0; i < cameraInfos.size(); i++) {
                ListBean listBean = new ListBean();
                listBean.icon = R.drawable.list_icon;
                listBean.title = cameraInfos.get(i).getName();
                listBean.subTitle = cameraInfos.get(i).getTime();
                // Stored as primitive doubles, ready for the double extras in toNewActivity.
                listBean.lat = cameraInfos.get(i).getLat().doubleValue();
                listBean.lon = cameraInfos.get(i).getLon().doubleValue();
                cameraList.add(listBean);

                // The final element becomes the paging cursor; an empty result leaves the previous
                // cursor unchanged. Example: 20 results make index 19 the cursor.
                if (i == cameraInfos.size() - 1) {
                    lastCamera = cameraInfos.get(i);
                }
            }

            // Passes the whole accumulated list, not just the rows added in this call.
            mAdapter.addCamera(cameraList);



        });
    }

    /**
     * Deletions do not change the list.
     */
    @Override
    public void onDelete(List<CameraInfo> cameraInfos) {

    }

    /**
     * Subscription updates do not change the list.
     */
    @Override
    public void onSubscribe(List<CameraInfo> cameraInfos) {

    }

    /**
     * Query errors are only logged; the list and cursor stay as they were.
     */
    @Override
    public void updateUiOnError(String errorMessage) {
        Log.d("XDY", errorMessage);
    }


}
