/*
 * Shows a searchable, paged list of camera records from a cloud database zone, and opens a map
 * screen for a tapped row. onCreateView builds the list, registers this fragment as the wrapper's
 * callback, opens the zone and asks for all cameras. Results come back through onAddOrQuery, which
 * turns each CameraInfo into a ListBean on the main thread, appends it to cameraList and keeps the
 * batch's last record as the paging cursor. Scrolling to the bottom and stopping asks for the next
 * 20 records after that cursor with the current keyword. A search action replaces the keyword,
 * clears the list and starts a new query.
 */
package net.taldano.bjcamera;

import android.content.Context;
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

import androidx.fragment.app.Fragment;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.taldano.bjcamera.huawei.CameraInfo;
import net.taldano.bjcamera.huawei.CloudDBZoneWrapper;

/**
 * Implements the wrapper's UI callback so query results and errors arrive in the overrides at the
 * bottom of the class.
 */
public class ListsFragment extends Fragment implements CloudDBZoneWrapper.UiCallBack {
    private AGConnectUser userInfo;

    private EditText mEditText;
    private ListView listView;

    /**
     * Created on the first result and then kept across pages, so each page adds to the rows
     * already there. A new search clears it, and toNewActivity reads the tapped row from it by
     * position.
     */
    private List<ListBean> cameraList;
    ListAdapter mAdapter;

    /**
     * The last submitted search text. An empty value means no name filter. Paging reuses it so
     * later pages match the current search.
     */
    String keyWord = "";

    /**
     * Set on every onScroll and read when scrolling stops, to decide whether to load more.
     */
    private boolean isLast = false;
    /**
     * Paging cursor: the final record of the latest batch, which the next-page query starts after.
     */
    private CameraInfo lastCamera = null;

    /**
     * Every list update is posted to this main-looper handler, whichever thread calls
     * onAddOrQuery.
     */
    private Handler mHandler = null;

    private final CloudDBZoneWrapper mCloudDBZoneWrapper = new CloudDBZoneWrapper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_list, container, false);

        TextView tv = view.findViewById(R.id.navigation_title);

        if (AGConnectAuth.getInstance()!=null)
            userInfo = AGConnectAuth.getInstance().getCurrentUser();

        mEditText = view.findViewById(R.id.editText);
        listView = view.findViewById(R.id.listView);
        mAdapter = new ListAdapter(getActivity());

        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toNewActivity(position);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With firstVisibleItem 10 and visibleItemCount 10, the flag is true for
                // totalItemCount 20, since the last row is on screen. For 21 rows it is false.
                isLast = totalItemCount == firstVisibleItem + visibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Waiting for the idle state means one scroll gesture loads at most one page, when
                // it comes to rest, rather than one on every onScroll call.
                if (isLast && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    CloudDBZoneQuery mCloudDBZoneQuery = CloudDBZoneQuery.where(CameraInfo.class);
                    // Continues after the last record already shown, so rows are not fetched
                    // twice.
                    mCloudDBZoneQuery.startAfter(lastCamera);
                    mCloudDBZoneQuery.limit(20);

                    // Uses the same name filter as the search path, so extra pages stay within the
                    // current results.
                    if (keyWord != null && keyWord.length() > 0)
                        mCloudDBZoneQuery.contains("name", keyWord);

                    mCloudDBZoneWrapper.queryCameras(mCloudDBZoneQuery);
                }
            }
        });

        tv.setText("列表");
        // The handler must exist before the queries below start, because onAddOrQuery posts to it.
        mHandler = new Handler(Looper.getMainLooper());

        initEditText(view);

        // The callback is registered before the zone is opened and queried, so the initial result
        // reaches onAddOrQuery.
        mCloudDBZoneWrapper.addCallBacks(this);
        // Initialize clouddb.
        mCloudDBZoneWrapper.createObjectType();
        mCloudDBZoneWrapper.openCloudDBZone();

        mCloudDBZoneWrapper.queryAllCameras();

        return view;
    }

    public void initEditText(View view) {

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a query. Any other editor action returns true and
                // does nothing else.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    keyWord = mEditText.getText().toString();

                    CloudDBZoneQuery mCloudDBZoneQuery = CloudDBZoneQuery.where(CameraInfo.class);
                    mCloudDBZoneQuery.limit(20);

                    // Empty search text goes back to the unfiltered full query.
                    if (keyWord != null && keyWord.length() > 0) {
                        mCloudDBZoneQuery.contains("name", keyWord);
                        mCloudDBZoneWrapper.queryCameras(mCloudDBZoneQuery);
                    } else {
                        mCloudDBZoneWrapper.queryAllCameras();
                    }

                    // onAddOrQuery appends to this list, so clearing it makes the new results
                    // replace the old ones instead of following them.
                    if (cameraList != null)
                        cameraList.clear();

                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    //强制隐藏Android输入法窗口
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } else {
                    return true;
                }
                // Returns false after a search, so the action is not reported as consumed.
                return false;
            }
        });
    }

    /**
     * Sends the tapped row's title, subtitle and coordinates to the map screen as intent extras.
     */
    private void toNewActivity(int position) {
        ListBean listBean = cameraList.get(position);
        Log.d("XDY",  listBean.title);
        Intent intent = new Intent(getContext(), MapViewActivity.class);
        intent.putExtra("title", listBean.title);
        intent.putExtra("subtitle", listBean.subTitle);
        intent.putExtra("lon", listBean.lon);
        intent.putExtra("lat", listBean.lat);

        startActivity(intent);
    }

    private void showToast(String string) {
        Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
        if (AGConnectAuth.getInstance()!=null)
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDelete(List<CameraInfo> cameraInfoList) {

    }

    @Override
    public void onSubscribe(List<CameraInfo> cameraInfoList) {

    }

    @Override
    public void onAddOrQuery(List<CameraInfo> cameraInfoList) {
        // The conversion and adapter update run on the main looper.
        mHandler.post(()->{

            if (cameraList == null) {
                cameraList = new ArrayList<>();
            }

            for(int i=0; i<cameraInfoList.size(); i++) {

                ListBean listBean = new ListBean();
                listBean.icon = R.drawable.list_icon;
                listBean.title = cameraInfoList.get(i).getName();
                listBean.subTitle = "收录时间："+ cameraInfoList.get(i).getTime();
                // A null coordinate would throw here.
                listBean.lat = cameraInfoList.get(i).getLat().doubleValue();
                listBean.lon = cameraInfoList.get(i).getLon().doubleValue();
                cameraList.add(listBean);
                // The batch's final record becomes the next startAfter cursor. An empty batch
                // skips the loop, so the cursor stays as it was.
                if (i == cameraInfoList.size() - 1) {
                    lastCamera = cameraInfoList.get(i);
                }
            }

            // Gives the adapter the whole accumulated list, not only this batch.
            mAdapter.addCamera(cameraList);
        });
    }

    @Override
    public void updateUiOnError(String errorMessage) {
        // Query errors are only logged. Nothing is shown to the user.
        Log.d("XDY", errorMessage);
    }
}
