/*
 * Lets the user pick apps from the list in AppInfoTool.getThirdApps() and returns the picks to the
 * caller. Once AppInfoTool reports a finished scan, either in onResume or through the monitor
 * callback, updateAddAppList shows the grid or an empty view. Adapter clicks add items to or
 * remove them from mPrepareFreezeList, matched by package and user id, and keep the tip text and
 * freeze button in step. Pressing the freeze button puts the list in the result Intent before
 * finishing.
 */
package com.mitaren.icebox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitaren.icebox.adapter.AddRecyclerViewAdapter;
import com.mitaren.icebox.bean.AppItemInfo;
import com.mitaren.icebox.bean.Constants;
import com.mitaren.icebox.callback.AppUpdateMonitorCallback;
import com.mitaren.icebox.util.AppInfoTool;
import com.mitaren.icebox.util.LogUtil;

import java.util.ArrayList;

public class AddActivity extends BaseActivity implements View.OnClickListener, AddRecyclerViewAdapter.OnClickListener {
    private static final String TAG = "AddActivity";

    private ImageView mFreezeBtn;

    private TextView mSelectTip;
    private ProgressBar mLoadProgressBar;
    private ViewGroup mEmptyFreezeView;
    private RecyclerView mRecyclerView;
    private AddRecyclerViewAdapter mAdapter;

    /**
     * Selected apps, with at most one entry per package and user id pair; sent back as a
     * Parcelable list when the freeze button is pressed.
     */
    private ArrayList<AppItemInfo> mPrepareFreezeList = new ArrayList<AppItemInfo>();

    /**
     * Both callbacks rebuild the view from AppInfoTool's current app list; it is registered in
     * onCreate and removed in onDestroy, so the monitor does not call into a destroyed activity.
     */
    private final AppUpdateMonitorCallback mAppUpdateMonitorCallback = new AppUpdateMonitorCallback() {
        @Override
        public void updateScanAppSuccess() {
            LogUtil.d("AddActivity mAppUpdateMonitorCallback updateScanAppSucess");
            updateAddAppList();
        }

        @Override
        public void updateChanged() {
            updateAddAppList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_layout);

        View backBtn = findViewById(R.id.back);
        mFreezeBtn = findViewById(R.id.freeze_btn);

        mSelectTip = findViewById(R.id.select_tip);
        mLoadProgressBar = findViewById(R.id.load_progress);

        mEmptyFreezeView = findViewById(R.id.empty_freeze_view);
        mRecyclerView = findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, Constants.SPAN_COUNT);
        mRecyclerView.setLayoutManager(layoutManager);

        // Stays disabled until the first selection, because only onRecyclerViewClick enables it.
        mFreezeBtn.setEnabled(false);

        backBtn.setOnClickListener(this);
        mFreezeBtn.setOnClickListener(this);

        mPrepareFreezeList.clear();
        // Registered before onResume runs, so scan results sent through the monitor reach
        // updateAddAppList.
        mAppUpdateMonitor.registerCallback(mAppUpdateMonitorCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the monitor reports that a reload is needed, the spinner shows until
        // updateAddAppList hides it; mHandler is passed so the scan result is handled on the main
        // looper.
        if (mAppUpdateMonitor.checkNeedReloadAppInfo(this, mHandler)) {
            mLoadProgressBar.setVisibility(View.VISIBLE);
        }
        // If a scan has already finished, the list is shown at once instead of waiting for a
        // callback.
        if (AppInfoTool.mScanSuccess) {
            updateAddAppList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppInfoTool.getInstance(this).resetThirdAppsState();
        mAppUpdateMonitor.removeCallback(mAppUpdateMonitorCallback);
    }

    /**
     * Hides the spinner, then shows either the empty view or the grid. The adapter is created only
     * once; later calls pass the fresh list to its notifyDataSetChanged overload instead of
     * replacing the adapter.
     */
    private void updateAddAppList() {
        mLoadProgressBar.setVisibility(View.GONE);

        if (AppInfoTool.getInstance(this).getThirdApps().isEmpty()) {
            mSelectTip.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mEmptyFreezeView.setVisibility(View.VISIBLE);
        } else {
            mSelectTip.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyFreezeView.setVisibility(View.GONE);
            if (mAdapter == null) {
                mAdapter = new AddRecyclerViewAdapter(this,
                        AppInfoTool.getInstance(this).getThirdApps(), this);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged(AppInfoTool.getInstance(this).getThirdApps());
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.freeze_btn:
                // With nothing selected, the activity finishes without setting a result, so the
                // caller receives RESULT_CANCELED.
                if (!mPrepareFreezeList.isEmpty()) {
                    LogUtil.d(TAG + " --> freeze_btn onClick, prepare freeze size : " + mPrepareFreezeList.size());
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(MainActivity.PREPARE_FREEZE, mPrepareFreezeList);
                    // The caller must check for this 255 result code to read the PREPARE_FREEZE
                    // list.
                    setResult(255, intent);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The adapter's checked flag on the clicked item decides whether to add or remove it. The
     * isContains lookup keeps duplicates out, and removal drops the stored entry, which can be a
     * different object with the same package and user. Example: checking two apps shows a count of
     * 2 and enables the button; unchecking both gives 0 and disables it.
     */
    @Override
    public void onRecyclerViewClick(AppItemInfo appItemInfo) {
        AppItemInfo info = isContains(appItemInfo);
        if (appItemInfo.checked) {
            if (info == null) {
                mPrepareFreezeList.add(appItemInfo);
            }
        } else {
            if (info != null) {
                mPrepareFreezeList.remove(info);
            }
        }
        // The tip string takes the selection count as its only format argument.
        String tip = String.format(getResources().getString(R.string.select_result_tip), mPrepareFreezeList.size());
        mSelectTip.setText(tip);

        mFreezeBtn.setEnabled(!mPrepareFreezeList.isEmpty());
    }

    /**
     * Linear search by package name and user id rather than object identity; returns the stored
     * entry or null. The same package under two user ids counts as two apps.
     */
    private AppItemInfo isContains(AppItemInfo appItemInfo) {
        for (AppItemInfo item : mPrepareFreezeList) {
            if (item.pkg.equals(appItemInfo.pkg) && item.userId == appItemInfo.userId) {
                return item;
            }
        }
        return null;
    }
}
