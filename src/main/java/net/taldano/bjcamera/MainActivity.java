/*
 * Hosts three tabs: map, list and settings. Bottom navigation hides every tab, adds the chosen one
 * if needed and shows it, so fragments are kept rather than recreated and keep their state. A
 * fresh start opens the map tab; after recreation the fields are rebound to the fragments the
 * manager restored. Pressing back twice within two seconds ends the process. Permission results
 * are passed to the map tab, which starts location.
 */
package net.taldano.bjcamera;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MainActivity extends AppCompatActivity {
    /**
     * Log tag, also used by ListFragment.
     */
    public static final String TAG = "XDY";

    private ListFragment listFrag;
    private MapFragment mapFrag;
    private SetFragment setFrag;

    // First time Press Back Key.
    private long exitTime = 0;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes to exit() and never reaches super, so the default back handling never
        // runs.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit(){

        // Example: a first press at 10000 ms with exitTime 0 shows the toast and stores 10000; a
        // press at 11500 ms is within 2000, so the app exits. A press after more than 2000 ms
        // shows the toast again.
        if((System.currentTimeMillis() - exitTime) > 2000){
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        }else{
            finish();
            // Ends the whole process after finishing, not just this activity.
            System.exit(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set before setContentView so the layout is inflated with this theme.
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_main);

        // initialize UMeng SDK
        UMConfigure.init(MainActivity.this.getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE,null);

        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Only a fresh start adds the map tab; after recreation the manager already holds the
        // fragments, so adding again would create duplicates.
        if (savedInstanceState == null) {
            setDefaultFrag();
        } else {
            // The fragment manager has brought the tabs back, hidden or shown as they were.
            for (Fragment frag : getSupportFragmentManager().getFragments()) {
                // Rebinding the fields makes later hide and show calls act on the restored
                // instances rather than on new ones.
                if (frag instanceof MapFragment) {
                    mapFrag = (MapFragment) frag;
                } else if (frag instanceof ListFragment) {
                    listFrag = (ListFragment) frag;
                } else if (frag instanceof SetFragment) {
                    setFrag = (SetFragment) frag;
                }
            }
        }
    }

    /**
     * Adds and shows in two separate transactions; addFrag skips the add if the map tab is already
     * attached.
     */
    private void setDefaultFrag() {
        if (mapFrag == null) {
            mapFrag = new MapFragment();
        }
        addFrag(mapFrag);
        getSupportFragmentManager().beginTransaction().show(mapFrag).commit();
    }

    private void addFrag(Fragment frag) {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        // Adds only a fragment that is not yet attached. The transaction is committed even when it
        // is empty.
        if (frag != null && !frag.isAdded()) {
            ft.add(R.id.main_content, frag);
        }
        ft.commit();
    }

    private void hideFrag(Fragment frag) {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        // Null or unattached tabs (never opened) are skipped, so hideAllFrag works before every
        // tab exists.
        if (frag != null && frag.isAdded()) {
            ft.hide(frag);
        }
        ft.commit();
    }

    private void hideAllFrag() {
        hideFrag(mapFrag);
        hideFrag(listFrag);
        hideFrag(setFrag);
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Everything is hidden first, so only the selected tab is visible afterwards.
            hideAllFrag();
            switch (item.getItemId()) {
                case R.id.navigation_list:

                    if (listFrag == null) {
                        listFrag = new ListFragment();
                    }
                    addFrag(listFrag);
                    getSupportFragmentManager().beginTransaction().show(listFrag).commit();
                    Log.d(TAG,"navigation_list");
                    return true;
                case R.id.navigation_map:

                    if (mapFrag == null) {
                        mapFrag = new MapFragment();
                    }
                    addFrag(mapFrag);
                    getSupportFragmentManager().beginTransaction().show(mapFrag).commit();
                    Log.d(TAG,"navigation_map");
                    return true;
                case R.id.navigation_set:

                    if (setFrag == null) {
                        setFrag = new SetFragment();
                    }
                    addFrag(setFrag);
                    getSupportFragmentManager().beginTransaction().show(setFrag).commit();
                    Log.d(TAG,"navigation_set");
                    return true;
            }
            // An unknown item id returns false, so that item is not selected.
            return false;
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Walks the results in step with the permission names. Example: results [GRANTED, DENIED]
        // check only index 1, and show the toast if the system says a rationale should be shown.
        int i = 0;
        while (true) {
            boolean isRequestAgain = false;
            if (i >= grantResults.length) {
                break;
            } else if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                isRequestAgain = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
            }
            if (isRequestAgain) {
                // mapFrag is set in onCreate, by setDefaultFrag or from the restored tabs.
                mapFrag.showToast("请允许定位存储等权限，否则无法使用");
            }
            i++;
        }
        // Called after the loop whatever the results were; mapFrag is set in onCreate.
        mapFrag.startLocation();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause for Umeng session statistics.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
