/*
 * Shows the grid of frozen apps and switches between a normal view and an edit mode where the user
 * picks apps to unfreeze. Package add, remove and change broadcasts for all users update the
 * shared AppInfoTool data, then a debounced runnable asks mAppUpdateMonitor to refresh, and its
 * callback re-renders through updateView. updateView is the single rendering path: it reads
 * getFreezeApps(), syncs each item's checked flag with mPrepareUnfreezeList, and sets the adapter
 * and button states. Apps returned from AddActivity arrive in mPrepareFreezeList through
 * onActivityResult, and updateAddAppList animates them into the grid and then clears that list.
 */
package com.mitaren.icebox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitaren.icebox.adapter.MainRecyclerViewAdapter;
import com.mitaren.icebox.bean.AppItemInfo;
import com.mitaren.icebox.bean.Constants;
import com.mitaren.icebox.callback.AppUpdateMonitorCallback;
import com.mitaren.icebox.util.AppInfoTool;
import com.mitaren.icebox.util.Executors;
import com.mitaren.icebox.util.GsonUtils;
import com.mitaren.icebox.util.LogUtil;
import com.mitaren.icebox.util.NotificationModel;
import com.mitaren.icebox.util.PriEnableTable;
import com.mitaren.icebox.util.SysReflect;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, MainRecyclerViewAdapter.OnClickListener {

    /**
     * Extra key that onActivityResult reads the parcelable list of returned apps from.
     */
    public static final String PREPARE_FREEZE = "PrepareFreeze";
    //进入Theme
    public static final String THEME_EXE_ACTION = "appley_theme_ztefs";

    /**
     * Request code for the AddActivity launch; onActivityResult ignores results that carry any
     * other code.
     */
    public static final int REQUEST_CODE = 255;
    /**
     * Same value as Activity.RESULT_OK, which this field hides inside this class.
     */
    public static final int RESULT_OK = -1;

    private AppInfoTool mAppInfoTool;

    private ImageView mBackBtn;
    private TextView mTitle;
    private ViewGroup mFreezeView;
    private ViewGroup mEmptyFreezeView;
    private TextView mSelectTip;
    private ProgressBar mLoadProgressBar;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private ImageView mAddBtn, mUnfreezeBtn, mUnfreezeAppBtn;
    private MainRecyclerViewAdapter mAdapter;

    /**
     * Single animator, installed only when the adapter is first created in updateAddAppList, which
     * also sets its 500 ms add and remove durations.
     */
    private final DefaultItemAnimator mDefaultItemAnimator = new DefaultItemAnimator();

    //当前是否是编辑模式
    private boolean mEditMode = false;
    //准备冷冻的应用list
    private ArrayList<AppItemInfo> mPrepareFreezeList = new ArrayList<>();
    //准备解冻的应用list
    private ArrayList<AppItemInfo> mPrepareUnfreezeList = new ArrayList<>();

    private boolean isActivity = false;

    /**
     * Posted with a 200 ms delay by the receiver, which removes any pending copy first, so a burst
     * of package events arriving less than 200 ms apart triggers a single refresh.
     */
    private final Runnable mAppStateChangedRunnable = new Runnable() {
        @Override
        public void run() {
            mAppUpdateMonitor.handleUpdateAppStateChanged();
        }
    };

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing uid extra defaults to 0 before SysReflect turns it into a user id.
            int uId = intent.getIntExtra(Intent.EXTRA_UID, 0);
            int userId = SysReflect.getUserId(uId);
            // The filter only matches the "package" data scheme, so getData() is present and its
            // scheme-specific part is the bare package name, e.g. "package:com.x" gives "com.x".
            String pkg = intent.getData().getSchemeSpecificPart();
            boolean isSystemApp = AppInfoTool.isSystemApp(context, pkg);
            LogUtil.d("received: " + action + ", pkg: " + pkg + ", isSystemApp: " + isSystemApp + " , userId: " + userId);
            if (isSystemApp) {
                return;
            }

            // Each AppInfoTool call reports whether its data changed, and a refresh is scheduled
            // only then; any other action leaves needUpdate false.
            boolean needUpdate = false;
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                needUpdate = AppInfoTool.getInstance(MainActivity.this).addPackage(pkg, userId);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                needUpdate = AppInfoTool.getInstance(MainActivity.this).deletePackage(pkg, userId);
            } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                needUpdate = AppInfoTool.getInstance(MainActivity.this).updatePackage(pkg, userId);
            }
            if (needUpdate) {
                mHandler.removeCallbacks(mAppStateChangedRunnable);
                //延迟执行
                mHandler.postDelayed(mAppStateChangedRunnable, 200);
            }
        }
    };

    /**
     * Both callbacks re-render in the current mode with isUnfreezeApps false, so no removal
     * animation is played from here.
     */
    private final AppUpdateMonitorCallback mAppUpdateMonitorCallback = new AppUpdateMonitorCallback() {
        @Override
        public void updateScanAppSuccess() {
            LogUtil.d("MainActivity mAppUpdateMonitorCallback updateScanAppSuccess");
            updateView(mEditMode, false);
        }

        @Override
        public void updateChanged() {
            updateView(mEditMode, false);
        }

    };

    /**
     * Starts in a loading state (progress shown; grid, tip and empty view hidden; back button
     * disabled and showing the logo) that lasts until updateView runs from onResume or from the
     * monitor callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);

        mAppInfoTool = AppInfoTool.getInstance(this);

        mBackBtn = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mFreezeView = findViewById(R.id.freeze_view);
        mEmptyFreezeView = findViewById(R.id.empty_freeze_view);
        mSelectTip = findViewById(R.id.select_tip);
        mLoadProgressBar = findViewById(R.id.load_progress);
        mRecyclerView = findViewById(R.id.recycler_view);
        mLayoutManager = new GridLayoutManager(this, Constants.SPAN_COUNT);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAddBtn = findViewById(R.id.add_app_btn);
        mUnfreezeBtn = findViewById(R.id.unfreeze_btn);
        mUnfreezeAppBtn = findViewById(R.id.unfreeze_app_btn);
        mBackBtn.setOnClickListener(this);
        mAddBtn.setOnClickListener(this);
        // Returning false leaves the long press unconsumed, so releasing the finger still delivers
        // the normal click to onClick.
        mAddBtn.setOnLongClickListener(v -> false);
        mUnfreezeBtn.setOnClickListener(this);
        mUnfreezeAppBtn.setOnClickListener(this);

        mTitle.setText(R.string.app_name);
        mBackBtn.setImageResource(R.drawable.icon_logo);
        mBackBtn.setEnabled(false);
        mLoadProgressBar.setVisibility(View.VISIBLE);
        mFreezeView.setVisibility(View.INVISIBLE);
        mSelectTip.setVisibility(View.INVISIBLE);
        mEmptyFreezeView.setVisibility(View.INVISIBLE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        // Registered for all users so package changes in other user profiles also reach the
        // receiver; it is unregistered in onDestroy.
        AppInfoTool.getInstance(this).registerReceiverForAllUsers(this, mBroadcastReceiver, filter);
        mAppUpdateMonitor.registerCallback(mAppUpdateMonitorCallback);
    }

    /**
     * Parses a fixed JSON array of package names and, on the model executor, passes it to
     * setAppEnableds with a callback that posts a notification built by toContent from the list
     * the callback receives.
     */
    public void test1() {
        List<PriEnableTable> packageNames = GsonUtils.getObjectList("[\"com.ntyy.wifi.bigdipper\",\"com.wifi.wnwifimm\",\"com.android.znctsxfq.gwctsclean\",\"android.qctsxp.immctsapple\"]");

        String FULL_URL = "[\"com.ntyy.wifi.bigdipper\",\"com.wifi.wnwifimm\",\"com.android.znctsxfq.gwctsclean\",\"android.qctsxp.immctsapple\"]";
        Log.i("TAG", "handleDeeplink: " + FULL_URL);

        Executors.MODEL_EXECUTOR.execute(() -> {
            AppInfoTool.getInstance(this).setAppEnableds(this, packageNames, list -> {
                NotificationModel.getInstance().showNotification(this, OpenDeeplinkEnableAppActivity.toContent(list));
            });
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivity = true;
        // When the monitor reports that a reload is needed, the progress bar is shown again until
        // the monitor's callback renders the result.
        if (mAppUpdateMonitor.checkNeedReloadAppInfo(this, mHandler)) {
            mLoadProgressBar.setVisibility(View.VISIBLE);
        }
        // Clear notification
        NotificationModel.getInstance().hideNotification(this);
        // Renders only after the app scan has succeeded; before that the loading state remains and
        // updateScanAppSuccess does the first render.
        if (AppInfoTool.mScanSuccess) {
            LogUtil.d("MainActivity onResume mScanSuccess");
            updateView(mEditMode, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivity = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from either cleanup call are printed and swallowed so activity teardown
        // continues.
        try {
            unregisterReceiver(mBroadcastReceiver);
            mAppUpdateMonitor.removeCallback(mAppUpdateMonitorCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("MainActivity onActivityResult");
        // resultCode is not checked, so any non-null result data for this request code is
        // accepted.
        if (requestCode == REQUEST_CODE && data != null) {
            // Replaces the pending list rather than appending to it; nothing is drawn here,
            // because onResume runs after onActivityResult and its updateView call leads to
            // updateAddAppList, which animates these items in.
            mPrepareFreezeList = data.getParcelableArrayListExtra(PREPARE_FREEZE);
            if (!mPrepareFreezeList.isEmpty()) {
                for (AppItemInfo info : mPrepareFreezeList) {
                    // Each returned item gets its icon reloaded by package and user id before it
                    // is shown.
                    info.icon = AppInfoTool.getInstance(this).loadIcon(info.pkg, info.userId);
                    LogUtil.d("onActivityResult " + info.toString());
                }
            } else {
                LogUtil.d("MainActivity onActivityResult prepare freeze list is empty!!!");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                //退出编辑模式
                resetToNormalStateWithOutUnfreeze();
                break;
            case R.id.add_app_btn:
                Intent intent = new Intent();
                intent.setClass(this, AddActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing AddActivity instance in the task to
                // the top instead of stacking another copy.
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.unfreeze_btn:
                // isUnfreezeApps true makes updateView animate the selected items out and clear
                // the selection.
                updateView(true, true);
                break;
            case R.id.unfreeze_app_btn:
                // Enters edit mode with no removal, the same as a long press on a grid item.
                updateView(true, false);
                break;
            default:
                break;
        }
    }

    //更新UI
    private void updateView(boolean editMode /*是否是编辑模式*/, boolean isUnfreezeApps /*是否是要解冻应用*/) {
        // Stored before rendering so the back key handler and the monitor callbacks use the new
        // mode.
        mEditMode = editMode;
        if (editMode) {
            //编辑模式
            //恢复选中状态
            if (!mAppInfoTool.getFreezeApps().isEmpty()) {
                for (AppItemInfo info : mAppInfoTool.getFreezeApps()) {
                    if (isContains(info) != null) {
                        //数据源，所有选中的都在prepare集合里，所有只与集合存在恢复选中，否则不选中
                        info.checked = true;
                    } else {
                        info.checked = false;
                    }
                }
            }
            // The adapter is created only in updateAddAppList, so without a prior normal render no
            // items are updated here; with a non-empty selection and isUnfreezeApps, the selected
            // items are animated out and the selection is emptied, otherwise the whole list is
            // rebound.
            if (mAdapter != null) {
                if (isUnfreezeApps && !mPrepareUnfreezeList.isEmpty()) {
                    mAdapter.notifyItemRemove(mPrepareUnfreezeList, true);
                    mPrepareUnfreezeList.clear();
                } else {
                    mAdapter.notifyDataSetChanged(mAppInfoTool.getFreezeApps(), editMode);
                }
            }
            // When no frozen apps remain, for example after the last ones were removed, this falls
            // back to normal mode and its empty view; the return keeps the edit-mode controls from
            // being shown, and the recursion goes one level deep only because the false branch
            // never recurses.
            if (mAppInfoTool.getFreezeApps().isEmpty()) {
                updateView(false, false);
                return;
            }

            mAddBtn.setVisibility(View.GONE);
            mUnfreezeBtn.setVisibility(View.VISIBLE);
            // After a removal the selection has just been cleared, so the button is disabled
            // again; with a selection the tip shows its size, e.g. three selected apps format
            // select_result_tip with 3.
            if (mPrepareUnfreezeList.isEmpty()) {
                mUnfreezeBtn.setEnabled(false);
                mSelectTip.setText(R.string.select_tip);
            } else {
                mUnfreezeBtn.setEnabled(true);
                String select_tip = String.format(getResources().getString(R.string.select_result_tip), mPrepareUnfreezeList.size());
                mSelectTip.setText(select_tip);
            }
            mLoadProgressBar.setVisibility(View.GONE);
            mUnfreezeAppBtn.setVisibility(View.GONE);
            mTitle.setText(R.string.unfreeze_app_title_text);
            mBackBtn.setEnabled(true);
            mBackBtn.setImageResource(R.drawable.btn_back_drawable);
        } else {
            // Sets view visibility and adapter contents; the tip text written below repeats the
            // one updateAddAppList writes, and it stays hidden when the list is empty.
            updateAddAppList();
            mAddBtn.setVisibility(View.VISIBLE);
            mUnfreezeBtn.setVisibility(View.GONE);
            mUnfreezeAppBtn.setVisibility(View.VISIBLE);
            String select_tip = String.format(getResources().getString(R.string.freeze_app_tip), mAppInfoTool.getFreezeApps().size());
            mSelectTip.setText(select_tip);
            mTitle.setText(R.string.app_name);
            mBackBtn.setEnabled(false);
            mBackBtn.setImageResource(R.drawable.icon_logo);
        }
    }

    //RecyclerView 单击
    @Override
    public void onRecyclerViewClick(AppItemInfo info) {
        // Mirrors the clicked item's checked flag into mPrepareUnfreezeList, using isContains so
        // an app is never added twice and the stored instance is the one removed.
        AppItemInfo existsInfo = isContains(info);
        if (info.checked) {
            if (null == existsInfo) {
                mPrepareUnfreezeList.add(info);
            }
        } else {
            if (null != existsInfo) {
                mPrepareUnfreezeList.remove(existsInfo);
            }
        }
        //更新选择tip
        String select_tip = String.format(getResources().getString(R.string.select_result_tip), mPrepareUnfreezeList.size());
        mSelectTip.setText(select_tip);
        //删除按钮是否点亮
        if (mPrepareUnfreezeList.isEmpty()) {
            mUnfreezeBtn.setEnabled(false);
        } else {
            mUnfreezeBtn.setEnabled(true);
        }
    }

    //RecyclerView 长按
    @Override
    public void onRecyclerViewLongClick() {
        //更新UI进入编辑模式
        updateView(true, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //当用户按下返回键的时候
        if (keyCode == KeyEvent.KEYCODE_BACK && mEditMode) {
            //退出编辑模式
            resetToNormalStateWithOutUnfreeze();
            // Back in edit mode is consumed and only leaves edit mode; in normal mode the default
            // back handling runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //重置到普通状态
    private void resetToNormalStateWithOutUnfreeze() {
        //先将准备解冻的应用列表清空
        mPrepareUnfreezeList.clear();
        //更新UI退出编辑模式
        updateView(false, false);
    }

    /**
     * Matches on package name plus user id, so one package installed for two users counts as two
     * entries; returns the stored element, or null when there is no match.
     */
    private AppItemInfo isContains(AppItemInfo other) {
        for (AppItemInfo item : mPrepareUnfreezeList) {
            if (item.pkg.equals(other.pkg) && item.userId == other.userId) {
                return item;
            }
        }
        return null;
    }

    //更新添加的应用列表
    private void updateAddAppList() {
        // The empty state is shown only when both the stored freeze list and the pending additions
        // are empty.
        if (mAppInfoTool.getFreezeApps().isEmpty() && mPrepareFreezeList.isEmpty()) {
            LogUtil.d("MainActivity updateAddAppList notifyItemAdd $$$");
            mLoadProgressBar.setVisibility(View.GONE);
            mFreezeView.setVisibility(View.GONE);
            mSelectTip.setVisibility(View.GONE);
            mEmptyFreezeView.setVisibility(View.VISIBLE);
            mUnfreezeAppBtn.setEnabled(false);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged(mAppInfoTool.getFreezeApps(), false);
            }
        } else {
            mLoadProgressBar.setVisibility(View.GONE);
            mFreezeView.setVisibility(View.VISIBLE);
            mSelectTip.setVisibility(View.VISIBLE);
            mEmptyFreezeView.setVisibility(View.GONE);
            mUnfreezeAppBtn.setEnabled(true);

            // On the first non-empty render the adapter is built from the current freeze list, and
            // pending additions are animated in and then cleared so a later render cannot add them
            // a second time.
            if (mAdapter == null) {
                mAdapter = new MainRecyclerViewAdapter(this, false, mAppInfoTool.getFreezeApps(), this);
                mRecyclerView.setAdapter(mAdapter);

                mDefaultItemAnimator.setAddDuration(500);
                mDefaultItemAnimator.setRemoveDuration(500);
                mRecyclerView.setItemAnimator(mDefaultItemAnimator);

                if (!mPrepareFreezeList.isEmpty()) {
                    LogUtil.d("MainActivity updateAddAppList notifyItemAdd ~~~");
                    mAdapter.notifyItemAdd(mPrepareFreezeList, false);
                    mPrepareFreezeList.clear();
                }
            } else {
                // With an existing adapter, pending additions are animated in; otherwise the whole
                // list is rebound from AppInfoTool.
                if (!mPrepareFreezeList.isEmpty()) {
                    LogUtil.d("MainActivity updateAddAppList notifyItemAdd @@@");
                    mAdapter.notifyItemAdd(mPrepareFreezeList, false);
                    mPrepareFreezeList.clear();
                } else {
                    LogUtil.d("MainActivity updateAddAppList notifyItemAdd ###");
                    mAdapter.notifyDataSetChanged(mAppInfoTool.getFreezeApps(), false);
                }
            }
            String select_tip = String.format(getResources().getString(R.string.freeze_app_tip), mAppInfoTool.getFreezeApps().size());
            mSelectTip.setText(select_tip);
        }
    }

}
