/*
 * Hosts the main screen: a sliding side menu holding a searchable device tree, and a content area
 * of option-tab fragments. The tree is loaded by async tasks started here, and the results come
 * back through callbacks such as onParseTreeInfoTaskCompleted and onConnectCarCompleted. A tap on
 * a tree leaf is routed by the application's current tab value to one of four actions: connect for
 * live video, subscribe to GPS, track playback, or online playback. A retained UI-less fragment
 * keeps the node list, the running tasks and the search key across rotation. The bound local
 * service and the async tasks hold a reference to this activity, which is cleared when state is
 * saved and set again in onResume.
 */
package com.symetia.ceibaii;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ceiba.common.OSIDeviceInfo;
import com.dvr.common.NetWorkUtils;
import com.symetia.ceibaii.adapter.CarListTreeAdapter;
import com.symetia.ceibaii.asynctask.AlarmStatusAsyncTask;
import com.symetia.ceibaii.asynctask.ConnectCarAsyncTask;
import com.symetia.ceibaii.asynctask.GPSSubscribeAsyncTask;
import com.symetia.ceibaii.asynctask.LoadingTreeAsyncTask;
import com.symetia.ceibaii.asynctask.LogoutWorkAsyncTask;
import com.symetia.ceibaii.asynctask.OLStatusAsyncTask;
import com.symetia.ceibaii.asynctask.SearchTreeAsyncTask;
import com.symetia.ceibaii.callback.GPSSubscribeListener;
import com.symetia.ceibaii.common.ErrorCode;
import com.symetia.ceibaii.data.FragmentMainData;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.fragment.FragmentOptions;
import com.symetia.ceibaii.qj.FragmentPlayBack;
import com.symetia.ceibaii.utils.InputMethodManagerUtils;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.view.SlidingMenu;
import com.symetia.ceibaii.webservice.DataEntity;
import com.symetia.ceibaii.webservice.WebService;
import com.symetia.treeview.helper.Node;
import com.symetia.treeview.helper.TreeListViewAdapter;
import com.symetia.videoview.biz.BaseBiz;
import com.symetia.videoview.utils.VideoPreviewControl;
import com.veltec.vplayer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Activity MainActivity : 初始化主UI,初始化配置树的相关参数，根据不同的Option加载不同的子Fragment。
 * <p>
 * 包含功能:
 * 1.加载设备配置树
 * 2.在线状态实时更新
 * 3.是否订阅设备GPS信息
 * 4.在线视频
 * 5.历史轨迹
 * 6.在线回放
 * 
 */
public class MainActivity extends ActionBarActivity implements View.OnClickListener {

	private static final String TAG = "MainActivity";
	/**
	 * 判断当前界面是否可见
	 */
	private boolean isResume = false;
	
	/**
	 * 判断是否在线视频中打开了车辆树
	 */
	private boolean isOnineOpenVideo = false;

	/**
	 * 判断是否在搜索的时候是否点击了GO
	 */
	private int mGoCount = 0;

	/**
	 * 登录信息相关
	 */
	private CeibaiiApplication myApp;

	private SlidingMenu mMenu;
	private View mSearchView;
	private EditText mSearchEditText;
	private ImageView mSearchImageView;
	private ImageView mSearchExitImageView;
	private Button mRefreshButton;
	private ListView mCarListTree;

	private TreeListViewAdapter<Node> mTreeAdapter;

	/**
	 * Starts empty so the adapter has a list to build on. It is replaced by the list saved in the
	 * retained fragment, or by the list the adapter returns after parsing, so it may become null.
	 */
	private List<Node> mTreeNodeList = new ArrayList<Node>();

	/**
	 * Also stored in the retained fragment, so a task started before rotation can be found again
	 * and pointed at the new activity instance.
	 */
	private LoadingTreeAsyncTask mLoadingTreeAsyncTask;
	private ConnectCarAsyncTask mConnectCarAsyncTask;

	/**
	 * 告警信息，是否开启了告警中心
	 */
	private boolean isAlarmCenter = false;

	/**
	 * 保存订阅GPS信息的设备ID
	 */
	private Set<String> mGPSSubscribeSet;

	/**
	 * 订阅GPS时是否立即获取最新GPS信息
	 */
	private boolean isGetLastGPS = false;


	/**
	 * Stays null until the asynchronous bind completes in mServiceConnection. Code that runs
	 * before that, such as an early tree load, receives null.
	 */
	private CeibaiiLocalService mCeibaiiLocalService;

	/**
	 * Registered from outside through setGPSSubscribeListener. Each notification below is skipped
	 * while it is null.
	 */
	private GPSSubscribeListener mGPSSubscribeListener;

	
	
	/**
	 * 旋转屏幕时保存配置树数据和异步任务的Fragment
	 */
	private FragmentMainData mFragmentData;

	public static final String LOGING_LOADING_DATA_TREE = "loginlodingdatatree";
	
	
	/**
	 * 主界面各选项页的Fragment
	 */
	private FragmentOptions mFragmentTabOptions;

	/**
	 * Order matters here. Views are bound first, then the tree adapter and its listeners, then the
	 * retained fragment is looked up, and only then is saved tree data restored or a fresh load
	 * scheduled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogManager.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_layout_main);

		myApp = CeibaiiApplication.newInstance();

		Intent mServiceIntent = new Intent(this, CeibaiiLocalService.class);
		// Binding is asynchronous, so mCeibaiiLocalService is still null when onCreate returns.
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

		mMenu = (SlidingMenu) findViewById(R.id.main);
		mMenu.setParentActivity(this);
		mRefreshButton = (Button) findViewById(R.id.carlist_refresh);
		mRefreshButton.setOnClickListener(this);
		mSearchEditText = (EditText) findViewById(R.id.carlist_search_et);
		mSearchEditText.setOnClickListener(this);
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The overlay view is shown and the search button disabled only while the field is
				// empty. Any typed text hides the overlay and enables searching.
				if (!"".equals(s.toString())) {
					mSearchView.setVisibility(View.GONE);
					mSearchImageView.setEnabled(true);
				} else {
					mSearchView.setVisibility(View.VISIBLE);
					mSearchImageView.setEnabled(false);
				}
			}
		});

		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only ENTER events with a non-null KeyEvent are handled. The counter makes every
				// second such event run one search, and the first is consumed without action. An
				// empty field gives a toast instead, and the counter resets in both cases.
				if(event != null && event.getKeyCode() ==  KeyEvent.KEYCODE_ENTER) {
					LogManager.d(TAG, "onEditorAction("+event.getKeyCode()+")");
					mGoCount ++;
					if (mGoCount == 2) {
						if (!"".equals(mSearchEditText.getText().toString())) {
							mSearchImageView.performClick();
						} else {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.main_not_null),
									Toast.LENGTH_SHORT).show();
						}
						mGoCount = 0;
					}
					return true;
				}
				return false;
			}
		});

		// Returning false from onCreateActionMode stops the text-selection action mode from being
		// created, so no copy/paste bar appears for the search field.
		mSearchEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public void onDestroyActionMode(ActionMode mode) {

			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}
		});

		mSearchImageView = (ImageView) findViewById(R.id.carlist_search_imageview);
		mSearchImageView.setOnClickListener(this);
		mSearchExitImageView = (ImageView) findViewById(R.id.carlist_search_exit_imageview);
		mSearchExitImageView.setOnClickListener(this);
		mSearchView = findViewById(R.id.carlist_search_view);

		mCarListTree = (ListView) findViewById(R.id.carlist_tree);
		// Construction or listener setup failures are caught and printed, so onCreate continues.
		try {
			/**
			 * 初始化车辆配置树的 标记起始默认展开等级level为10
			 */
			mTreeAdapter = new CarListTreeAdapter<Node>(mCarListTree, myApp, mTreeNodeList, 10);

			/**
			 * 设置配置树的基本点击事件，根据当前选项页对叶子结点做相应操作。
			 */
			mTreeAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					// Only leaf nodes react. Group nodes are handled inside the adapter.
					if (node.isLeaf()) {

						/**
						 * 当前选择的页面是在线视频
						 */
						if (myApp.getCurrentItemOptions() == 2) {
							// When isOnineOpenVideo is set, an offline device (state 0) only gets
							// a toast. Otherwise the connection is attempted whatever the online
							// state is.
							if(isOnineOpenVideo) {
								if (node.getOlState() == 0) {
									Toast.makeText(getApplicationContext(), node.getName() + " "+ getResources().getString(R.string.main_connect_offline), Toast.LENGTH_SHORT).show();
								} else {
									connectCarTask(node, false, true);
								}
							} else {
								connectCarTask(node, false, true);
							}
						} else if (myApp.getCurrentItemOptions() == 1) {
							
							/**
							 * 当前选择的页面是GPS订阅页面
							 */
							mTreeAdapter.updateTreeCheckedStatus(true, node);
							// The tapped node has just been forced checked. The complete checked
							// set is read back, then saved in the application and in preferences
							// so it persists.
							mGPSSubscribeSet = mTreeAdapter.getGPSSubscribe();
							myApp.setmGPSSubscribe(mGPSSubscribeSet);
							SharedPreferencesUtil.getInstance().putGPSSubscribe(mGPSSubscribeSet);
							if (mGPSSubscribeListener != null) {
								mGPSSubscribeListener.onSelectedDevId(node.getId());
							}
							// The latest GPS fix for only the tapped device is requested, and only
							// when the API object exists and its handle is nonzero.
							if (myApp.getmAPIs() != null && myApp.getmAPIsHandle() != 0) {
								List<String> list = new ArrayList<String>();
								list.add(node.getId());
								myApp.getmAPIs().GetLastGPS(myApp.getmAPIsHandle(), list.toArray());
							}
							// isGetLastGPS is cleared before the menu closes after 500 ms. The
							// subscribe task started when a menu close reaches openMenuStateChange
							// then reads false, because this device's last fix was just requested.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									isGetLastGPS = false;
									mMenu.toggleMenu();
								}
							}, 500);
						} else if (myApp.getCurrentItemOptions() == 3) {
							
							/**
							 * 当前选择的页面是历史轨迹页面
							 */
							if (mFragmentTabOptions != null) {
								// Track playback gets the licence, the register IP and the
								// transmit port as a string, plus the device id.
								mFragmentTabOptions.loadTrackPlayBack(node.getCarLicence(), node.getRegisterIp(),
										String.valueOf(node.getTransmitPort()), node.getId());
							}

							mMenu.toggleMenu();
						} else if (myApp.getCurrentItemOptions() == 4) {
							
							/**
							 * 当前选择的页面是在线回放页面
							 */
							String deviceID = node.getId();
							// Online playback takes the register IP together with both the
							// register and transmit ports. The ports go into the Bundle as strings
							// under the keys read by FragmentPlayBack.
							String serverIP = node.getRegisterIp();
							String rport = String.valueOf(node.getRegisterPort());
							String vport = String.valueOf(node.getTransmitPort());

							Bundle bundle = new Bundle();
							bundle.putString("DEVICEID", deviceID);
							bundle.putString("SERVERIP", serverIP);
							bundle.putString("RPORT", rport);
							bundle.putString("VPORT", vport);

							FragmentPlayBack fragmentPlayBack = new FragmentPlayBack();
							fragmentPlayBack.setArguments(bundle);
							FragmentManager mFragmentManager = getSupportFragmentManager();
							FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
							// replace() swaps out any earlier playback fragment in the container,
							// so each tap shows only the newest device.
							mFragmentTransaction.replace(R.id.realback_container, fragmentPlayBack);
							mFragmentTransaction.commit();

							mMenu.toggleMenu();
						}
					}
				}
			});

			/**
			 * 点击CheckBox时更新配置树的选择状态和GPS订阅。
			 */
			mTreeAdapter.setOnTreeMarkClickListener(new TreeListViewAdapter.OnTreeMarkClickListener() {
				@Override
				public void onClick(View v) {
					// The CheckBox's tag carries its Node. isChecked already reflects the state
					// after the click.
					CheckBox mCheckBox = (CheckBox) v;
					boolean isChecked = mCheckBox.isChecked(); // is clicked true ? checked : notchecked
					Node node = (Node) v.getTag();
					mTreeAdapter.updateTreeCheckedStatus(isChecked, node);
					mGPSSubscribeSet = mTreeAdapter.getGPSSubscribe();// all of selected dev
					// The difference must be computed against the application's previous set
					// before that set is overwritten just below. If the order were reversed, the
					// listener would always get an empty change set.
					Set<String> checkResult = getChangeGPSSubscribe(myApp.getmGPSSubscribe(), mGPSSubscribeSet, isChecked);
					if (mGPSSubscribeListener != null) {
						mGPSSubscribeListener.onChangeGPSSubscribe(checkResult, isChecked);
					}
					myApp.setmGPSSubscribe(mGPSSubscribeSet);
					SharedPreferencesUtil.getInstance().putGPSSubscribe(mGPSSubscribeSet);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		mCarListTree.setAdapter(mTreeAdapter);

		/**
		 * 用无界面的Fragment保存旋转屏幕后的配置树数据和异步任务
		 */
		FragmentManager mFragmentManager = getSupportFragmentManager();
		// The data fragment is found by its tag after rotation. It is added only on a fresh start,
		// so one instance persists.
		mFragmentData = (FragmentMainData) mFragmentManager.findFragmentByTag("maindata");
		if (mFragmentData == null) {
			mFragmentData = new FragmentMainData();
			mFragmentManager.beginTransaction().add(mFragmentData, "maindata").commit();
		}
		
		/**
		 * 旋转屏幕后保留各种挂载操作
		 */
		mLoadingTreeAsyncTask = mFragmentData.getGetTreeData();
		// Tasks that survived rotation are re-pointed at this new activity so their completion
		// callbacks reach live views.
		if (mLoadingTreeAsyncTask != null) {
			mLoadingTreeAsyncTask.setActivity(this);
		}
		mConnectCarAsyncTask = mFragmentData.getConnCarData();
		if (mConnectCarAsyncTask != null) {
			mConnectCarAsyncTask.setActivity(this);
		}
		mTreeNodeList = mFragmentData.getCarTreeDatas();
		// If saved nodes exist they are reused without reloading. A saved non-empty search key
		// puts the UI back into the search state with the search box locked.
		if (mTreeNodeList != null && mTreeNodeList.size() != 0) {
			mTreeAdapter.setTreeNodes(mTreeNodeList);
			if (!"".equals(mFragmentData.getSearchChar())) {
				mTreeAdapter.setmShowState(1);
				mTreeAdapter.onSearchByKey(mFragmentData.getSearchChar());
				mSearchEditText.setEnabled(false);
				mSearchImageView.setVisibility(View.GONE);
				mSearchExitImageView.setVisibility(View.VISIBLE);
			}
		} else if (mLoadingTreeAsyncTask == null) {
			// On a fresh start with no load in progress, the connected car is cleared and the tree
			// load is delayed by 1200 ms.
			myApp.setmConnectedCarInfoEntity(null);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingTreeTask(false);
				}
			}, 1200);
		}

		// The alarm-center flag and the GPS subscription set are restored from preferences. The
		// set is shared with the application for other screens.
		isAlarmCenter = SharedPreferencesUtil.getInstance().isAlarmCenter();
		mGPSSubscribeSet = SharedPreferencesUtil.getInstance().getGPSSubscribe();
		myApp.setmGPSSubscribe(mGPSSubscribeSet);
		LogManager.d(TAG, "mGPSSubscribeSet.size()=" + mGPSSubscribeSet.size());
		// If the application recorded the menu as open, it is opened again. isGetLastGPS is set so
		// the next subscribe also fetches last fixes.
		if (myApp.isOpen()) {
			isGetLastGPS = true;
			mMenu.toggleMenu();
		}

		/**
		 * 开启主Activity加载各个option的 Fragment
		 */
		if (savedInstanceState == null) {
			// A null savedInstanceState means a fresh start, so the options fragment is created
			// once under the tag "options".
			LogManager.d(TAG, "onCreate(null)");
			mFragmentTabOptions = FragmentOptions.newInstance();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_container, mFragmentTabOptions, "options").commit();
		} else {
			LogManager.d(TAG, "onCreate(not null)");
			// After recreation the framework has already restored the options fragment, so it is
			// looked up by tag instead of added again.
			mFragmentTabOptions = (FragmentOptions) getSupportFragmentManager().findFragmentByTag("options");
		}
		
		// Login type 1 is reported on a background thread.
		UploadLoginLog(1);
	}

	/**
	 * 开启一些基本的Click操作
	 */
	@Override
	public void onClick(View v) {
		// Dispatches by view id for the refresh button, the search field and the search enter/exit
		// icons.
		LogManager.d(TAG, "onClick()");
		switch (v.getId()) {
		case R.id.carlist_refresh:
			loadingTreeTask(false);
			break;
		case R.id.carlist_search_et:
			// The field is made focusable and the keyboard opened only on the first tap while it
			// is not focusable. Later taps do nothing here.
			if(!mSearchEditText.isFocusable()){
				mSearchEditText.setFocusable(true);
				mSearchEditText.setFocusableInTouchMode(true);
				mSearchEditText.requestFocus();
				mSearchEditText.requestFocusFromTouch();
				InputMethodManagerUtils.openInputMethod(this, mSearchEditText);
			}
			break;
		case R.id.carlist_search_imageview:
			// The current expansion map is saved in the application before show state 1 (search)
			// filters the tree, so exiting can restore it. The key is trimmed both where it is
			// stored and where it is used to search.
			if (!"".equals(mSearchEditText.getText().toString())) {
				mSearchEditText.setEnabled(false);
				mSearchImageView.setVisibility(View.GONE);
				mSearchExitImageView.setVisibility(View.VISIBLE);
				searchCarTask();
				myApp.setmExpandMap(mTreeAdapter.getExpandMap());
				mTreeAdapter.setmShowState(1);
				mFragmentData.setSearchChar(mSearchEditText.getText().toString().trim());
				mTreeAdapter.onSearchByKey(mSearchEditText.getText().toString().trim());
			}
			break;
		case R.id.carlist_search_exit_imageview:
			// Show state 2 and the saved expansion map put the tree back as it was before the
			// search. Clearing the stored key stops a search being reapplied after rotation.
			mSearchEditText.setEnabled(true);
			mSearchImageView.setVisibility(View.VISIBLE);
			mSearchExitImageView.setVisibility(View.GONE);
			mTreeAdapter.setmShowState(2);
			mFragmentData.setSearchChar("");
			mTreeAdapter.expandTree(myApp.getmExpandMap());
			break;

		default:
			break;
		}
	}

	/**
	 * 连续按两次返回键退出程序，并执行退出任务
	 */
	private boolean isExit = false;

	/**
	 * The first BACK press arms isExit and shows a hint toast. A second press within 2500 ms
	 * finishes the activity, starts logoutTask and kills the process. A press after the timer has
	 * cleared the flag just arms it again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, getResources().getString(R.string.main_exit), Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2500);
			} else {
				finish();
				logoutTask();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogManager.e(TAG, "onRestoreInstanceState()");
	}

	/**
	 * The tasks and the service outlive this instance, so their references are dropped here.
	 * onResume sets them again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogManager.e(TAG, "onSaveInstanceState()");
		/**
		 * 保存状态时解除异步任务和服务对Activity的引用
		 */
		if (mLoadingTreeAsyncTask != null) {
			mLoadingTreeAsyncTask.setActivity(null);
		}
		if (mConnectCarAsyncTask != null) {
			mConnectCarAsyncTask.setActivity(null);
		}
		if (mCeibaiiLocalService != null) {
			mCeibaiiLocalService.setmMainActivity(null);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * 设置GPS订阅监听
	 * @param mGPSSubscribeListener
	 */
	public void setGPSSubscribeListener(GPSSubscribeListener mGPSSubscribeListener) {
		// A newly registered listener first gets the current state: the connected device, the
		// alarm flag, the online map and the subscription set. The polling, GPS and alarm tasks
		// start only once the tree has nodes.
		LogManager.d(TAG, "setGPSSubscribeListener()");
		this.mGPSSubscribeListener = mGPSSubscribeListener;

		if (mGPSSubscribeListener != null) {
			if (myApp.getmConnectedCarInfoEntity() != null) {
				mGPSSubscribeListener.onSelectedDevId(myApp.getmConnectedCarInfoEntity().getId());
			}

			mGPSSubscribeListener.onChangeAlarmCenter(isAlarmCenter);

			mGPSSubscribeListener.setOLStatus(getCarOLStatus());
			mGPSSubscribeListener.setGPSSubscribe(mGPSSubscribeSet);

			if (mTreeNodeList != null && mTreeNodeList.size() > 0) {
				new OLStatusAsyncTask().executeOnExecutor(BaseBiz.getMultiExe(), 1);
				if (mGPSSubscribeSet != null) {
					isGetLastGPS = true;
					new GPSSubscribeAsyncTask(mGPSSubscribeSet, isGetLastGPS)
							.executeOnExecutor(BaseBiz.getMultiExe());
				}
				new AlarmStatusAsyncTask().executeOnExecutor(BaseBiz.getMultiExe(), 1);
				LogManager.d(TAG, "mGPSSubscribeSet.size() = " + mGPSSubscribeSet.size());
			}
		}

	}

	/**
	 * 获取变化的GPS订阅值
	 * @param set1 原始Set
	 * @param set2	当前Set
	 * @param isChecked 是否选择
	 * @return
	 */
	public Set<String> getChangeGPSSubscribe(Set<String> set1, Set<String> set2, boolean isChecked) {
		// Returns only the devices that changed. Checked with an old set {A,B} and a new set
		// {A,B,C} gives {C}. Unchecked with an old set {A,B,C} and a new set {A} gives {B,C}. A
		// null old set returns the new set whole, and a null new set returns the old set
		// unchanged.
		LogManager.d(TAG, "originalSet=" + set1 + "\nnewSet=" + set2);
		if (set2 != null) {
			/**
			 * 原始订阅不存在时，直接使用当前订阅
			 */
			if (set1 == null) {
				set1 = set2;
			} else {
				Set<String> set = new HashSet<String>();
				if (isChecked) {
					for (String mDevId : set2) {
						if (!set1.contains(mDevId)) {
							set.add(mDevId);
						}
					}
				} else {
					for (String mDevId : set1) {
						if (!set2.contains(mDevId)) {
							set.add(mDevId);
						}
					}
				}
				LogManager.d(TAG, "set=" + set);
				set1 = set;
			}
		}
		return set1;
	}

	/**
	 * 设置是否开启告警中心
	 * @param isAlarmCenter
	 */
	public void setChangeAlarmCenter(boolean isAlarmCenter) {
		this.isAlarmCenter = isAlarmCenter;
		if (mGPSSubscribeListener != null) {
			mGPSSubscribeListener.onChangeAlarmCenter(isAlarmCenter);
		}
	}

	/**
	 * key = DevId value = CarLicence
	 * 
	 * @return
	 */
	public Map<String, String> getCarLicence() {
		// Nodes with gId equal to -1 are treated as devices, as in the other lookups below. The
		// value stored is the node name, not getCarLicence. The result is never null, only
		// possibly empty.
		Map<String, String> carLincenceMap = new HashMap<String, String>();
		if (mTreeNodeList != null) {
			for (Node mNode : mTreeNodeList) {
				if (mNode.getgId() == -1) {
					carLincenceMap.put(mNode.getId(), mNode.getName());
				}
			}
			return carLincenceMap;
		}
		return carLincenceMap;
	}
	
	/**
	 * 获取通道数
	 * @param devid
	 * @return
	 */
	public int checkChannelCount(String devid) {
		// Returns 0 for an empty id, a missing list or an unknown device, so callers cannot tell
		// "not found" from a device that has no channels.
		int count = 0;
		if(!TextUtils.isEmpty(devid) && mTreeNodeList != null) {
			for (Node mNode : mTreeNodeList) {
				if (mNode.getgId() == -1) {
					if(devid.equals(mNode.getId())) {
						count = mNode.getChannelCount();
						break;
					}
				}
			}
		}
		return count;
	}

	/**
	 * key = DevId value = State
	 * 
	 * @return
	 */
	public Map<String, Integer> getCarOLStatus() {
		// Each device node is mapped to its raw online state. This is the map used to seed
		// listeners and to preserve state across a tree refresh.
		Map<String, Integer> carOLStatusMap = new HashMap<String, Integer>();
		if (mTreeNodeList != null) {
			for (Node mNode : mTreeNodeList) {
				if (mNode.getgId() == -1) {
					carOLStatusMap.put(mNode.getId(), mNode.getOlState());
				}
			}
			return carOLStatusMap;
		}
		return carOLStatusMap;
	}

	/**
	 * Key = DevId value 告警时间的毫秒数
	 * 
	 * @return
	 */
	public Map<String, Long> getCarAlarmStatus() {
		// Only devices whose alarm state is 1 are included, each with its alarm time in
		// milliseconds.
		Map<String, Long> carAlarmStatusMap = new HashMap<String, Long>();
		if (mTreeNodeList != null) {
			for (Node mNode : mTreeNodeList) {
				if (mNode.getgId() == -1 && mNode.getAlarmState() == 1) {
					carAlarmStatusMap.put(mNode.getId(), mNode.getAlarmTimeMillis());
				}
			}
			return carAlarmStatusMap;
		}
		return carAlarmStatusMap;
	}
	
	/**
	 * 锁定时固定为当前屏幕方向，解锁后跟随传感器旋转
	 * @param isLock
	 */
	@SuppressLint("InlinedApi")
	public void isLockMapScreen(boolean isLock){
		LogManager.e(TAG, "isLockMapScreen("+isLock+")");
		// When locked, the sensor landscape or portrait variants keep the current orientation but
		// still allow a 180° flip. Any other orientation value leaves the request unchanged.
		// Unlocking lets every sensor orientation through.
		if (isLock) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
	
	
	/**
	 * Copies every connection field of the matching device node into a new OSIDeviceInfo. Returns
	 * null for an empty id, an empty tree or no match.
	 */
	public OSIDeviceInfo getOSIDeviceInfo(String devId) {

		OSIDeviceInfo mOSIDeviceInfo = new OSIDeviceInfo();
		if (devId != null && !"".equals(devId)) {
			if ((mTreeNodeList != null) && (mTreeNodeList.size() != 0)) {
				for (Node mNode : mTreeNodeList) {
					if (mNode.getgId() == -1) {
						if (devId.equals(mNode.getId())) {
							mOSIDeviceInfo.carLicence = mNode.getCarLicence();
							mOSIDeviceInfo.channelCount = mNode.getChannelCount();
							mOSIDeviceInfo.deviceId = mNode.getId();
							mOSIDeviceInfo.deviceUserName = mNode.getDeviceUserName();
							mOSIDeviceInfo.devicePassWord = mNode.getDevicePassword();
							mOSIDeviceInfo.deviceType = mNode.getDeviceType();
							mOSIDeviceInfo.groupId = mNode.getgId();
							mOSIDeviceInfo.linkType = mNode.getLinkType();
							mOSIDeviceInfo.registerIp = mNode.getRegisterIp();
							mOSIDeviceInfo.registerPort = mNode.getRegisterPort();
							mOSIDeviceInfo.transmitIp = mNode.getTransmitIp();
							mOSIDeviceInfo.transmitPort = mNode.getTransmitPort();
							return mOSIDeviceInfo;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 退出登录并返回登录界面，供Fragment调用。
	 */
	public void settingLogOut() {
		// The logout log (type 0) is sent first on its own thread. The UI steps run on the main
		// thread, so Fragments may call this from any thread. Both option values are reset to 1,
		// and "cancelauto" is passed to the login screen.
		UploadLoginLog(0);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logoutTask();
				myApp.setCurrentOptions(1);
				myApp.setCurrentItemOptions(1);
				Intent mLoginIntent = new Intent(MainActivity.this, LoginActivity.class);
				mLoginIntent.putExtra("cancelauto", true);
				startActivity(mLoginIntent);
				finish();
			}
		});
	}

	/**
	 * 开启车辆配置树的异步任务
	 * @param isRefresh 是否刷新
	 */
	public void loadingTreeTask(final boolean isRefresh) {
		// Any running load is cancelled, so at most one tree load is active. The new task is
		// registered in the retained fragment so it survives rotation.
		if (mLoadingTreeAsyncTask != null) {
			mLoadingTreeAsyncTask.cancel(true);
			mLoadingTreeAsyncTask = null;
		}
		if (mLoadingTreeAsyncTask == null) {
			mLoadingTreeAsyncTask = new LoadingTreeAsyncTask(mCeibaiiLocalService, this, isRefresh);
			mFragmentData.setGetTreeData(mLoadingTreeAsyncTask);
			mLoadingTreeAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
		}
	}

	/**
	 * Called when a load finishes. Clears the task in both places so the next refresh starts a new
	 * one.
	 */
	public void onLoadingTreeTaskCompleted() {
		mLoadingTreeAsyncTask = null;
		mFragmentData.setGetTreeData(mLoadingTreeAsyncTask);
	}

	/**
	 * 搜索车辆关键字进行的异步任务
	 */
	public void searchCarTask() {
		// Runs on the shared multi-thread executor with a progress message. The visible filtering
		// itself is done by onSearchByKey.
		new SearchTreeAsyncTask(this, getResources().getString(R.string.progressbar_dialog_seraching))
				.executeOnExecutor(BaseBiz.getMultiExe());
	}

	/**
	 * 退出登录前停止在线状态和告警状态任务，再执行退出任务
	 */
	public void logoutTask() {
		// Argument 2 is passed where the start paths pass 1, so the online and alarm tasks are
		// told to stop before the logout task runs.
		new OLStatusAsyncTask().executeOnExecutor(BaseBiz.getMultiExe(), 2);
		new AlarmStatusAsyncTask().executeOnExecutor(BaseBiz.getMultiExe(), 2);
		new LogoutWorkAsyncTask(this, getResources().getString(R.string.progressbar_dialog_logout))
				.executeOnExecutor(BaseBiz.getMultiExe());
	}
	
	/**
	 * 1.连接设备信息
	 * 2.是否需要打开视频流
	 * 3.是否切换了连接的设备
	 * @param confignode
	 * @param isOpenVideo
	 * @param isChangeConnDev
	 */
	public void connectCarTask(final Node confignode, final boolean isOpenVideo, final boolean isChangeConnDev) {
		// Only one connection can be pending. A new request cancels the previous task, stops the
		// current video, and stores the task in the retained fragment.
		if (mConnectCarAsyncTask != null) {
			mConnectCarAsyncTask.cancel(true);
			mConnectCarAsyncTask = null;
		}
		if (mConnectCarAsyncTask == null) {
			/**
			 * 连接前先停止当前视频
			 */
			stopVideo();
			// isOpenVideo and isChangeConnDev are carried through the task and come back in the
			// result map as "openvideo" and "changeconndev".
			mConnectCarAsyncTask = new ConnectCarAsyncTask(MainActivity.this,getResources().getString(R.string.main_connect_car),
					isOpenVideo, isChangeConnDev);
			mFragmentData.setConnCarData(mConnectCarAsyncTask);
			/**
			 * 输出待连接的设备信息
			 */
			LogManager.d(TAG, "params[0]=" + confignode.getRegisterIp() + " params[1]="
					+ String.valueOf(confignode.getRegisterPort()) + " params[2]=" + confignode.getTransmitIp()
					+ " params[3]=" + String.valueOf(confignode.getTransmitPort()) + " params[4]="
					+ confignode.getLinkType() + " params[5]=" + confignode.getId() + " params[6]="
					+ confignode.getDeviceUserName() + " params[7]=***"
					+ " params[8]=" + confignode.getName() + " params[9]="
					+ String.valueOf(confignode.getChannelCount()));
			
			// A "host:port" server address is reduced to the host. That host is sent in both the
			// register and transmit IP positions, so the node's own IPs are not used for the
			// connection.
			String serverip = myApp.getmLoginUserEntity().getServerIp();
			if(serverip.contains(":")) {
				String[] iparray = serverip.split(":");
				serverip = iparray[0];
			}
			
			mConnectCarAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), new String[] {
					serverip, String.valueOf(confignode.getRegisterPort()),
					serverip, String.valueOf(confignode.getTransmitPort()),
					confignode.getLinkType(), confignode.getId(),
					confignode.getDeviceUserName(), confignode.getDevicePassword(),
					confignode.getName(), String.valueOf(confignode.getChannelCount()) });
		}
	}
	
	/**
	 * 连接车载完成调用
	 * map
	 * errorcode 错误码
	 * channelcount 通道数量
	 * failid 设备ID
	 * failname 设备名称
	 * openvideo 是否打开视频
	 * changeconndev 是否切换了连接的设备
	 * @param map
	 */
	public void onConnectCarCompleted(Map<String,Object> map) {
		// A null map skips all handling but still clears the task below. An errorcode of 0 means
		// success, and any other value shows a failure toast naming the device.
		if(map != null) {
			int errorcode = (Integer) map.get("errorcode");
			if(errorcode == 0) {
				// The previous connection's record is used to log a close for every channel that
				// was open before switching.
				ConnectedCarInfoEntity mInfoEntity = myApp.getmConnectedCarInfoEntity_copy();
				if (mInfoEntity != null) {
					Log.e("WebService", "reclick connectedCarInfoEntity=" + mInfoEntity.toString());
					int currentChannel = mInfoEntity.getChannel();
					if (currentChannel > 0) {
						List<Integer> channellist = new ArrayList<Integer>();
						for (int i = 0; i < mInfoEntity.getChannelCount(); i++) {
							// getChannel is a bitmask, with bit i meaning channel i is open. For a
							// value of 5 (binary 101) and 4 channels, indexes 0 and 2 are
							// collected, and UploadCloseLog reports them as channels 1 and 3.
							if ((currentChannel >> i & 1) != 0) {
								channellist.add(i);
							}
						}
						UploadCloseLog(channellist, mInfoEntity);
					}
				}
				Log.e("WebService", "reclick");
				ConnectedCarInfoEntity mConnectedCarInfoEntity = new ConnectedCarInfoEntity();
				mConnectedCarInfoEntity.setId((String) map.get("failid"));
				mConnectedCarInfoEntity.setName((String) map.get("failname"));
				// The value 1 sets only bit 0 of the mask, which is the first channel.
				mConnectedCarInfoEntity.setChannel(1); // 默认打开第一个通道
				mConnectedCarInfoEntity.setChannelCount(Integer.valueOf((String)map.get("channelcount")));
				/**
				 * 按通道数设置预览布局
				 */
				VideoPreviewControl mVideoPreviewControl = VideoPreviewControl.getInstance();
				// The channel count comes back as a String and is parsed twice: once for the
				// preview layout and once for the entity.
				mVideoPreviewControl.setPreviewBiz(Integer.valueOf((String)map.get("channelcount")));
				myApp.setmConnectedCarInfoEntity(mConnectedCarInfoEntity);
				showVideo((Boolean)map.get("openvideo"),(Boolean)map.get("changeconndev"));
				// When no video was requested, as after a tree tap, the menu closes after 500 ms
				// with isGetLastGPS cleared.
				if(!(Boolean)map.get("openvideo")){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isGetLastGPS = false;
							mMenu.toggleMenu();
						}
					}, 500);
				} 
				LogManager.d(TAG, map.get("failname") + " 连接成功");
			} else {
				Toast.makeText(getApplicationContext(), map.get("failname")+" "+ getResources().getString(R.string.main_connect_failed), Toast.LENGTH_SHORT).show();
				LogManager.d(TAG, map.get("failname") + " 连接失败");
			}
		}
		
		// Cleared on every path, including a null map, so a later connect is not blocked by a
		// finished task.
		mConnectCarAsyncTask = null;
		mFragmentData.setConnCarData(mConnectCarAsyncTask);
	}
	

	/**
	 * 加载车辆配置树后调用该方法
	 * @param list
	 */
	public void onParseTreeInfoTaskCompleted(final List<Node> list) {
		LogManager.d(TAG, "onParseTreeInfoTaskCompleted()");
		// The first load builds the tree with a default expansion level of 10 and the saved
		// subscriptions. A reload keeps the current online and alarm states and the expansion,
		// taken from the old list before it is replaced.
		if (list != null && !list.isEmpty()) {
			try {
				if (mTreeNodeList == null || mTreeNodeList.isEmpty()) {
					/**
					 * 第一次加载车辆配置树时，暂时禁止列表获取焦点
					 */
					mCarListTree.setFocusable(false);
					mTreeNodeList = mTreeAdapter.setTreeDatas(list, 10, mGPSSubscribeSet);
					mCarListTree.postDelayed(new Runnable() {
						@Override
						public void run() {
							mCarListTree.setFocusable(true);
						}
					}, 2000);
				} else {
					Map<String, Integer> carOLStatusMap = getCarOLStatus();
					Map<String, Long> carAlarmStatusSet = getCarAlarmStatus();
					Map<Integer, Object> expandMap = mTreeAdapter.getExpandMap();
					mTreeNodeList = mTreeAdapter.refreshTreeDatas(list, carOLStatusMap, carAlarmStatusSet, expandMap,
							mGPSSubscribeSet);
				}
				// Saved to the retained fragment so a rotation reuses it instead of loading again.
				mFragmentData.setCarTreeDatas(mTreeNodeList);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		// These tasks start even when the parsed list was null or empty.
		new OLStatusAsyncTask().executeOnExecutor(BaseBiz.getMultiExe(), 1);
		/**
		 * 订阅已选择设备的GPS
		 */
		if (mGPSSubscribeSet != null) {
			isGetLastGPS = true;
			new GPSSubscribeAsyncTask(mGPSSubscribeSet, isGetLastGPS).executeOnExecutor(BaseBiz.getMultiExe());
		}

		new AlarmStatusAsyncTask().executeOnExecutor(BaseBiz.getMultiExe(), 1);
	}

	/**
	 * Pushed both to the tree rows and to the listener, so the two views agree.
	 */
	public void updateTreeOLStatus(Map<String, Integer> olMap) {
		if (mTreeAdapter != null) {
			mTreeAdapter.updateTreeOLStatus(olMap);
		}
		if (mGPSSubscribeListener != null) {
			mGPSSubscribeListener.onChangeOLStatus(olMap);
		}
	}

	/**
	 * Only the tree rows are updated. The listener is not told.
	 */
	public void updateTreeAlarmStatus(Set<String> set) {
		LogManager.d(TAG, "updateTreeAlarmStatus()");
		if (mTreeAdapter != null) {
			mTreeAdapter.updateTreeAlarmStatus(set);
		}
	}

	/**
	 * 播放选择设备的第一通道视频
	 * @param devId
	 */
	public void showVideo(final String devId) {
		// Scans the leaf nodes for the id. An offline device gets a toast. The device already
		// connected has its channel mask raised from 0 to the first channel and its video opened
		// directly. A different device, or no device connected, starts a new connection that opens
		// video.
		for (Node mNode : mTreeNodeList) {
			if (mNode.isLeaf()) {
				if (devId != null && mNode.getId() != null && !"".equals(mNode.getId())) {
					if (mNode.getId().equals(devId)) {
						if (mNode.getOlState() == 0) {
							Toast.makeText(getApplicationContext(), mNode.getName() + " "+ getResources().getString(R.string.main_connect_offline), Toast.LENGTH_SHORT).show();
							break;
						} else {
							// 当前车辆已经连接上 只打开视频。
							if (myApp.getmConnectedCarInfoEntity() == null) {
								connectCarTask(mNode, true, false);
							} else if (mNode.getId().equals(myApp.getmConnectedCarInfoEntity().getId())) {
								if (myApp.getmConnectedCarInfoEntity().getChannel() == 0) {
									myApp.getmConnectedCarInfoEntity().setChannel(1);
								}
								showVideo(true,false);
								break;
							} else {
								connectCarTask(mNode, true, false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * All video control goes through the options fragment and is skipped while it is null.
	 */
	private void showVideo(boolean isOpenVideo, boolean isRefresh) {
		if (mFragmentTabOptions != null) {
			mFragmentTabOptions.showVideo(isOpenVideo, isRefresh);
		}
	}

	private void setMute() {
		LogManager.d(TAG, "setMute()");
		if (mFragmentTabOptions != null) {
			mFragmentTabOptions.setMute();
		}
	}
	
	private void stopVideo() {
		if (mFragmentTabOptions != null) {
			mFragmentTabOptions.stopVideo();
		}
	}

	private void setPager(int currentPager) {
		if (mFragmentTabOptions != null) {
			mFragmentTabOptions.setPager(currentPager);
		}
	}

	/**
	 * Activity的生命周期
	 */
	@Override
	protected void onStart() {
		LogManager.d(TAG, "onStart()");
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		// isResume gates the focus and keyboard handling in openMenuStateChange.
		isResume = true;
		LogManager.d(TAG, "onResume()");
		super.onResume();
		// A missing login user sends the user back to login with an error toast.
		if (myApp.getmLoginUserEntity() == null) {
			Toast.makeText(getApplicationContext(), ErrorCode.parseCode(ErrorCode.ERR_CLTDA_NOCONNECT.getCode()), Toast.LENGTH_SHORT)
					.show();
			settingLogOut();
		}
		// The activity reference dropped in onSaveInstanceState is given back to the tasks and the
		// service here.
		if (mLoadingTreeAsyncTask != null) {
			mLoadingTreeAsyncTask.setActivity(this);
		}
		if (mConnectCarAsyncTask != null) {
			mConnectCarAsyncTask.setActivity(this);
		}
		if (mCeibaiiLocalService != null) {
			mCeibaiiLocalService.setmMainActivity(this);
		}
	}
	
	@Override
	protected void onPause() {
		isResume =false;
		LogManager.d(TAG, "onPause()");
		super.onPause();
	}

	@Override
	protected void onStop() {
		LogManager.d(TAG, "onStop()");
		super.onStop();
	}
	

	@Override
	protected void onDestroy() {
		LogManager.d(TAG, "onDestroy()");
		// Paired with the bindService call in onCreate.
		unbindService(mServiceConnection);
		super.onDestroy();
	}

	
	/**
	 * Public with a View parameter, so it can be wired as a layout click handler. It sets
	 * isGetLastGPS so the subscribe run when the menu closes fetches last fixes. The list's focus
	 * is suspended for 100 ms while the menu moves.
	 */
	public void toggleMenu(View v) {
		isGetLastGPS = true;
		mCarListTree.setFocusable(false);
		mMenu.toggleMenu();
		mCarListTree.postDelayed(new Runnable() {
			@Override
			public void run() {
				mCarListTree.setFocusable(true);
			}
		}, 100);
	}

	
	/**
	 * 侧滑菜单打开状态变化
	 * @param isOpenMenu
	 */
	public void openMenuStateChange(boolean isOpenMenu) {
		// Keyboard and focus changes happen only while the activity is resumed. Opening the menu
		// focuses the search field, and closing it hides the keyboard.
		LogManager.d(TAG, "openMenuStateChange() isOpen=" + isOpenMenu);
		if(isResume) {
			mSearchEditText.setFocusable(isOpenMenu);
			if(isOpenMenu) {
				mSearchEditText.setFocusableInTouchMode(true);
				mSearchEditText.requestFocus();
				mSearchEditText.requestFocusFromTouch();
			} else {
				InputMethodManagerUtils.closeInputMethod(this,mSearchEditText);
			}
		}
		
		if (isOpenMenu) {
			// The tree is loaded lazily on opening if it is still empty.
			if (mTreeNodeList == null || mTreeNodeList.size() == 0) {
				loadingTreeTask(false);
			}
		}
		
		if (!isOpenMenu) {
			/**
			 * 关闭菜单后重新订阅GPS
			 */
			new GPSSubscribeAsyncTask(mGPSSubscribeSet, isGetLastGPS).executeOnExecutor(BaseBiz.getMultiExe());
			isGetLastGPS = true;
		}
		// Saved in the application so onCreate can reopen the menu after recreation.
		myApp.setOpen(isOpenMenu);
	}

	/**
	 * 设置侧滑菜单是否允许滑动
	 * @param isAllow
	 */
	public void isAllowTouchScroll(boolean isAllow) {
		mMenu.setAllowScroll(isAllow);
	}

	
	/**
	 * 打开全屏视频界面
	 */
	public void OnVideoFullScreen() {
		LogManager.d(TAG, "OnVideoFullScreen()");
		// The result codes 25, 26 and 27 from the full-screen activity are handled in
		// onActivityResult.
		Intent intent = new Intent(this, VideoFullScreenActivity.class);
		intent.putExtra("channel", 12);
		startActivityForResult(intent, 24);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 25 refreshes the embedded video without opening it, and 26 mutes. 27 moves the options
		// pager to the "currentpager" extra, defaulting to 0.
		if (resultCode == 25) {
			showVideo(false,false);
		} else if (resultCode == 26) {
			setMute();
		}else if (resultCode == 27) {
			setPager(data.getIntExtra("currentpager",0));
		}
	}


	/*********************************** 打点 开始 ***************************** */
	/***
	 * 打点 登入 登出记录
	 * 
	 * @param loginType 登入类型 0:登出，1.登陆
	 * */
	public void UploadLoginLog(final int loginType) {
		// Runs on a new thread. For a login (type 1) it first waits 500 ms, then logs into the web
		// service and stores the returned key. Both login and logout upload the record only when a
		// non-empty key is held. Every exception is caught and printed.
		Log.d("WebService", "UploadLoginLog" + loginType);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LoginUserEntity mLoginUserEntity = myApp.getmLoginUserEntity();
					if(loginType == 1) {
						Thread.sleep(500);
						// The base URL is built from the host part of the server address plus the
						// application's web port.
						WebService webService = new WebService("http://" + mLoginUserEntity.getServerIp().split(":")[0] + ":"
								+ myApp.getWebPort());
						String key = webService.LoginWeb(mLoginUserEntity.getUserName(),
								mLoginUserEntity.getPassword());
						myApp.setKey(key);
					}
					
					if (!myApp.getKey().equals("")) {
						Log.d("WebService", "UploadLoginLog key obtained");
						Log.d("WebService", "mLoginUserEntity user=" + mLoginUserEntity.getUserName());
						WebService webService = new WebService("http://" + mLoginUserEntity.getServerIp().split(":")[0] + ":"
								+ myApp.getWebPort());
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						String date = sDateFormat.format(new Date());
						String resultVersion = "";
						try {
							String version = getString(R.string.app_version);
							// The version is the text between the first "(" and the first ")". If
							// ")" is missing, substring throws, the exception is swallowed, and
							// the version stays empty.
							resultVersion = version.substring(version.indexOf("(") + 1, version.indexOf(")"));
						} catch (Exception e) {
						}
						webService.UploadLoginLog(NetWorkUtils.getLocalIpAddress(MainActivity.this), loginType, 3,
								resultVersion,date, myApp.getKey());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/***
	 * 上传通道关闭日志
	 */
	private void UploadCloseLog(final List<Integer> channellist, final ConnectedCarInfoEntity mInfoEntity) {
		// One log entry is sent per closed channel, numbered from 1 and all with the same
		// timestamp, in a single upload. Failures are silently dropped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String key = myApp.getKey();
					LoginUserEntity mLoginUserEntity = myApp.getmLoginUserEntity();
					WebService webService = new WebService("http://" + mLoginUserEntity.getServerIp().split(":")[0] + ":"
							+ myApp.getWebPort());
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					String time = sDateFormat.format(new Date());
					List<DataEntity> list = new ArrayList<DataEntity>();
					for (int j = 0; j < channellist.size(); j++) {
						DataEntity mDataEntity = new DataEntity();
						mDataEntity.setTerid(mInfoEntity.getId());
						mDataEntity.setTime(time); // 年-月-日 时:分:秒
						mDataEntity.setType("201-0"); // 201-0代表关闭通道日志
						mDataEntity.setMsg(getString(R.string.log_Video_close) + "-"
								+ getString(R.string.log_Video_channel) + ":" + (channellist.get(j) + 1));
						mDataEntity.setSource(3);
						list.add(mDataEntity);
					}
					webService.UploadLog(list, key);
				} catch (Exception e) {

				}
			}
		}).start();
	}


	/*********************************** 打点 结束 ***************************** */

	/***
	 * 本地服务连接
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The in-process binder is cast to LocalBinder to get the service, and the service is
			// given a reference back to this activity.
			mCeibaiiLocalService = ((CeibaiiLocalService.LocalBinder) service).getService();
			mCeibaiiLocalService.setmMainActivity(MainActivity.this);
		}
	};
}
