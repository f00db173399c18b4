/*
 * Hosts the hybrid app's main screen on top of a slide-menu activity. On creation it reads
 * application.xml into mAppInfo, builds an RDCloudContainer and shows its main component, then
 * sets up the statistics Api from manifest meta-data and string resources. Most public methods
 * post a request to the UI thread and hand it to the container. The slide-pane methods size and
 * open the side panes through SlideMenu. A static reference gives other code the current activity,
 * and the back key and finish together require a second press within three seconds to exit, except
 * after reload.
 */
package com.jaltatia.mobile.hybridframework.framework;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jaltatia.mobile.hybridframework.engine.RDCloudComponent;
import com.jaltatia.mobile.hybridframework.engine.RDCloudContainer;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.engine.RDCloudWindow;
import com.jaltatia.mobile.hybridframework.engine.RDResourceManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManagerFactory;
import com.jaltatia.mobile.hybridframework.util.ResourceUtil;
import com.jaltatia.mobile.hybridframework.util.XmlUtil;
import com.jaltatia.mobile.statistics.library.api.Api;
import com.jaltatia.mobile.statistics.library.api.StatisticsCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import slidemenu.BaseSlideMenuActivity;
import slidemenu.SlideMenu;

public class App extends BaseSlideMenuActivity {
	
	private static final String TAG = App.class.getSimpleName();
	private RDCloudContainer mContainer;
	/**
	 * Holds the most recently created App, set in onCreate; nothing in this class resets it.
	 */
	private static App mActivity;
	//退出handler
	private final static int EXIT_MESSAGE = 0;
	private Handler mExitHandler = new Handler();	
	private static AtomicInteger mInteger = new AtomicInteger();
	/**
	 * Set by reload so that the next finish call closes at once instead of asking for a second
	 * press.
	 */
	private boolean isModuleUpdate = false;
	private RDApplicationInfo mAppInfo;
	private SlideMenu mSlideMenu;
	/**
	 * True means the pane needs no new setup in setSlideLayout; when both flags are true, the
	 * slide mode and the container are left untouched.
	 */
	private boolean isSetLeftSlide;
	private boolean isSetRightSlide;
	/**
	 * Last applied pane widths in dp, compared in setSlideMenu so that an unchanged width skips
	 * resizing.
	 */
	private int mLeftWidth;
	private int mRightWidth;
	/**
	 * Maps each slide pane url already seen to its name; isSlideCreate treats a url found here as
	 * an existing pane, and this class never removes entries.
	 */
	public  Map<String,String> mSlideMap = new HashMap<String, String>();
	private FrameLayout mParent;
	private Api mApi;
	/**
	 * Read from manifest meta-data in initStaticstics and passed to every Api call.
	 */
	private String statisticsUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//改变状态栏颜色
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(Color.BLACK);
		}

		// Assigned first, so getInstance returns this activity for the rest of onCreate.
		mActivity = this;

		mContainer = new RDCloudContainer(this);
		// initView reads application.xml and throws IllegalStateException if it cannot be read,
		// which aborts onCreate before the main component is shown.
		initView(this);
		
		mContainer.showMainComponent();
		initStaticstics(this);
	}

	/**
	 * When a new intent arrives, reloads the main view of the first window of the first component,
	 * but only if a non-empty message is saved under the key push in the push preferences; the
	 * message itself is neither used further nor cleared here.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SharedPreferences mSp = getSharedPreferences("push", MODE_PRIVATE);
		if (mSp == null) {
			return;
		}
		if (!mSp.contains("push")) {
			return;
		}
		String msg = mSp.getString("push", "");
		if (!TextUtils.isEmpty(msg)) {
			RDCloudContainer container = getContainer();
			if (container != null) {
				LinkedList<RDCloudComponent> components = container
						.getComponentList();
				if (components != null) {
					LinkedList<RDCloudWindow> windows = components.peekFirst()
							.getWindowList();
					if (windows != null) {
						RDCloudView view = windows.peekFirst().getmMainView();
						if (view != null) {
							view.onLoad();
						}
					}
				}
			}
		}
	}

	/**
	 * Runs after the content view is set; it registers the activity_app layout as the slide
	 * content and caches the SlideMenu, so mSlideMenu stays null until then, which is why the
	 * methods below check it.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		setSlideRole(RDResourceManager.getInstance().getLayoutId("activity_app"));
		mSlideMenu = getSlideMenu();		
	}
	
	@Override
	protected void onDestroy() {
		// Reports the session end for statisticsUrl and closes the statistics Api after the
		// superclass teardown.
		super.onDestroy();
		mApi.quit(statisticsUrl);
		mApi.close();
	}
	/**
	 * @Description:初始化View
	 */
	private void initView(Context ctx) {

		fetchAppInfo();
	}
	/**
	 * @Description:设置滑动忽略区域
	 * @param pWindowName 要设置的窗口名，null则添加到全局滑动忽略区域
	 * @param pRect 要添加的区域
	 */
	public void addIgnoreArea(String pWindowName, RectF pRect) {
		if (mSlideMenu != null) {
			mSlideMenu.addIgnoreArea(pWindowName, pRect);
		}
	}
	/**
	 * @Description:清除所有的滑动忽略区域
	 */	
	public void clearIgnoreArea() {
		if (mSlideMenu != null) {
			mSlideMenu.clearIgnoreArea();
		}
	}
	/**
	 * @Description:删除指定窗口的滑动忽略区域
	 * @param pWindowName 要删除的窗口名，null则删除全局忽略区域
	 */
	public void removeIgnoreArea(String pWindowName) {
		if (mSlideMenu != null) {
			mSlideMenu.removeIgnoreArea(pWindowName);
		}
	}

	/**
	 * @Description:打开指定Component的某个Window
	 * @param compName
	 *            component的名称
	 * @param windowName
	 *            Window的名称
	 */
	public void openComponent(final String compName, final String windowName) {
		// Container work touches views, so it is posted with runOnUiThread, which runs it at once
		// when the caller is already on the UI thread; the other wrappers below follow the same
		// pattern.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContainer.openComponentWindow(compName, windowName);
			}
		});

	}

	/**
	 * Reloads component info, starts a fresh App in a cleared task and finishes this one;
	 * isModuleUpdate is set before finish so the override closes immediately without the
	 * press-again toast.
	 */
	public void reload() {
		RDComponentInfoManager.getInstance().reload();
		Intent intent = new Intent(App.this, App.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		isModuleUpdate = true;
		finish();
	}

	public void openWindow(final String windowName, final int type, final String data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("window name",windowName);
				mContainer.openWindow(windowName, type, data);
				// Besides opening the window, records a page start in statistics under the window
				// name.
				mApi.startPage(statisticsUrl, windowName);
			}
		});
	}

	public void openPopWindow(final String compName, final String windowName, final String popName, final Rect rect,
			final int type, final String data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContainer.openPopWindow(compName, windowName, popName, rect, type, data);
			}
		});

	}
	/**
	 * @Description:设置界面的滑动布局
	 */
	public void setSlideLayout(final String compName, final String type, final String leftEdge,
			final String rightEdge, final String leftPane, final String rightPane, final String callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// type selects the panes to configure: all sets both, left or right sets one and
				// marks the other as already set, and any other value marks both as set. A null
				// type skips this block and reuses the flags from the previous call.
				if (type != null) {
					// Both edges are parsed for every non-null type, so a null or non-numeric edge
					// throws NumberFormatException even when only one side is configured.
					int tempLeftWidth = Integer.parseInt(leftEdge);
					int tempRightWidth = Integer.parseInt(rightEdge);
					if (type.equals("all")) {
						isSetLeftSlide = isSlideCreate(leftPane);
						isSetRightSlide = isSlideCreate(rightPane);
						setSlideMenu(isSetLeftSlide, true, RDResourceManager.getInstance().getLayoutId("layout_primary_menu"),
								RDResourceManager.getInstance().getId("flPrimary"), tempLeftWidth);
						setSlideMenu(isSetRightSlide, false, RDResourceManager.getInstance().getLayoutId("layout_secondary_menu"),
								RDResourceManager.getInstance().getId("flSecondary"), tempRightWidth);
						mLeftWidth = tempLeftWidth;
						mRightWidth = tempRightWidth;
					} else if (type.equals("left")) {
						isSetLeftSlide = isSlideCreate(leftPane);
						isSetRightSlide = true;
						setSlideMenu(isSetLeftSlide, true, RDResourceManager.getInstance().getLayoutId("layout_primary_menu"),
								RDResourceManager.getInstance().getId("flPrimary"), tempLeftWidth);
						mLeftWidth = tempLeftWidth;
					} else if (type.equals("right")) {
						isSetRightSlide = isSlideCreate(rightPane);
						isSetLeftSlide = true;
						setSlideMenu(isSetRightSlide, false, RDResourceManager.getInstance().getLayoutId("layout_secondary_menu"),
								RDResourceManager.getInstance().getId("flSecondary"), tempRightWidth);
						mRightWidth = tempRightWidth;
					} else {
						isSetLeftSlide = true;
						isSetRightSlide = true;
					}
				}
				// The slide mode and the container are updated only when at least one pane is new;
				// for example, type all with a right pane whose url was seen before and a new left
				// pane gives true and false, so the container is still told.
				if (!isSetLeftSlide || !isSetRightSlide) {
					mSlideMenu.setSlideMode(SlideMenu.SLIDE_MODE_SLIDE_CONTENT);
					mContainer.setSlideLayout(compName, type, leftPane, rightPane, callback);
				}
			}
		});

	}
	/**
	 * 设置滑动窗口样式
	 * <p>
	 * 
	 * @param pIsSetSlide
	 * @param pIsLeftSlide
	 * @param pLayoutId
	 * @param pFrameId
	 * @param pWidth 界面宽度
	 */
	private void setSlideMenu(boolean pIsSetSlide, boolean pIsLeftSlide, int pLayoutId, int pFrameId, int pWidth) {
		// A pane not yet created gets its layout registered and its width applied. An existing
		// pane is resized only when pWidth differs from the stored width: a stored left width of
		// 240 with 240 requested does nothing.
		if (!pIsSetSlide) {
			setSlideRole(pLayoutId);
			setSlideWidth(pFrameId, pWidth);
			if (pIsLeftSlide) {
				mLeftWidth = pWidth;
			} else {
				mRightWidth = pWidth;
			}
		} else {
			if (pIsLeftSlide) {
				if (pWidth != mLeftWidth) {
					setSlideWidth(pFrameId, pWidth);
					mLeftWidth = pWidth;
				}
			} else {
				if (pWidth != mRightWidth) {
					setSlideWidth(pFrameId, pWidth);
					mRightWidth = pWidth;
				}
			}
		}
	}

	public void setLayerType(int pType) {
		if (mSlideMenu != null) {
			// Layer types need API 11 or higher, so on older devices this call has no effect.
			if (Build.VERSION.SDK_INT >= 11) {
				mSlideMenu.setLayerType(pType, null);
			}
		}
	}

	/**
	 * 判断侧滑页是否需要重新设置
	 * <p>
	 * 
	 * @param pPand
	 * @return
	 */
	private boolean isSlideCreate(String pPand) {
		// Returns true only when the pane JSON has both name and url and that url is already in
		// mSlideMap. A first-seen url is recorded and gives false, as do null input, malformed
		// JSON and a missing key. For example, {"name":"menu","url":"menu.html"} gives false the
		// first time and true afterwards.
		if (pPand != null) {
			String ftName = "";
			String url = "";
			JSONObject json;
			try {
				json = new JSONObject(pPand);
				ftName = json.getString("name");
				url = json.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}

			if (mSlideMap.containsKey(url)) {
				return true;
			} 
			mSlideMap.put(url, ftName);

		}
		return false;
	}

	/**
	 * 
	 * @param pFrameId
	 * @param pWidth
	 */
	private void setSlideWidth(int pFrameId, int pWidth) {
		// pWidth is in dp and is converted to pixels; pFrameId must resolve to a FrameLayout in
		// the current layout.
		FrameLayout fl = (FrameLayout) findViewById(pFrameId);
		ViewGroup.LayoutParams lp = fl.getLayoutParams();
		lp.width = dip2px(App.this, pWidth);
		fl.setLayoutParams(lp);
	}

	// 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	public int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 240 dp at density 1.5 gives
		// 360.5, then 360, and 3 dp at 1.5 gives 4.5 plus 0.5, so 5.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding: 100 px at density 3 gives 33.33 plus 0.5,
		// which truncates to 33.
		return (int) (pxValue / scale + 0.5f);
	}

	public void openSlidePane(final String pType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mSlideMenu != null) {
					// left maps to open(false, true) and right to open(true, true); a null or any
					// other value opens nothing.
					if (pType != null) {
						if (pType.equals("left")) {
							mSlideMenu.open(false, true);
						} else if (pType.equals("right")) {
							mSlideMenu.open(true, true);
						}
					}
				}
			}
		});

	}

	public void closeSlidePane() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mSlideMenu != null) {
					mSlideMenu.close(true);
				}
			}
		});

	}
	
	
	private void fetchAppInfo() {
		mAppInfo = readApplicationXml();
		// The app cannot run without its application info, so a null parse result becomes an
		// exception.
		if (mAppInfo == null) {
			throw new IllegalStateException("can not get application info.");
		}
	}
	
	private InputStream getInput(String path) throws IOException {

		if (path == null)
			throw new NullPointerException("path is null.");
		// A path starting with the file separator is read from the file system; any other path is
		// opened from the app's assets.
		return path.startsWith(File.separator) ? new FileInputStream(new File(path)) : getAssets().open(path);
	}
	
	private RDApplicationInfo readApplicationXml() {
		try {
			// application.xml sits directly under the path the resource manager returns for
			// APP_URI; any failure, such as a missing file or a parse error, is rethrown as
			// IllegalStateException.
			String path = ResManagerFactory.getResManager().getPath(ResManager.APP_URI);
			System.out.println("path=======>" + path);
			String comXmlPath = path + File.separator + "application.xml";
			InputStream in = getInput(comXmlPath);
			return XmlUtil.readXml(in, RDApplicationInfo.class);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}


	

	/**
	 * Returns null before the first onCreate.
	 */
	public static App getInstance() {
		return mActivity;
	}

	public RDCloudContainer getContainer() {
		return mContainer;
	}

	public void back() {
		mContainer.back();
	}

	//activity消息与点击事件监听
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. If the container says it needs to exit, finish starts
		// or completes the double-press exit; otherwise the container navigates back. Other keys
		// go to the superclass.
		boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mContainer.needExit()) {
				finish();
			} else {
				mContainer.back();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	public void finish() {
		// Unless a reload is in progress, the first call shows a toast and queues EXIT_MESSAGE
		// with a 3000 ms delay, and a call made while it is still queued really finishes. For
		// example, presses at 0 s and 2 s exit, while presses at 0 s and 4 s show the toast twice.
		if (isModuleUpdate) {
			isModuleUpdate = false;
			super.finish();
		} else {
			if (mExitHandler.hasMessages(EXIT_MESSAGE)) {
				super.finish();
			} else {
				Toast.makeText(this, getString(RDResourceManager.getInstance().getStringId("press_again_exit")), Toast.LENGTH_LONG).show();
				mExitHandler.sendEmptyMessageDelayed(EXIT_MESSAGE, 3000);
			}
		}
	}

	public RDComponentInfo getCurrentComponentInfo() {

		return mContainer.getCurrentComponentInfo();
	}



	public String getMainComponentName() {
		return mContainer.getMainComponentName();
	}

	
	public RDApplicationInfo getRDCloudAppInfo() {
		return mAppInfo;
	}

	/**
	 * SDK 方法:显示pin窗口到最前
	 */
	public void bringToFront(final String componentName, final String curWindowName, final String popName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContainer.bringToFront(componentName, curWindowName, popName);
			}
		});

	}

	/**
	 * SDK 方法:显示pindestpinName之上
	 */
	public void bringToAbove(final String componentName, final String curWindowName, final String popName,
			final String destPopName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContainer.bringToAbove(componentName, curWindowName, popName, destPopName);
			}
		});

	}

	/**
	 * SDK 方法:显示pindestpinName之下
	 */
	public void bringToBelow(final String componentName, final String curWindowName, final String popName,
			final String destPopName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContainer.bringToBelow(componentName, curWindowName, popName, destPopName);
			}
		});

	}

	/**
	 * SDK 方法:设置组件窗口frame
	 */
	public void setComponentFrame(final String compName, final int x, final int y, final int width, final int height) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContainer.setComponentFrame(compName, x, y, width, height);
			}
		});

	}

	/**
	 * SDK 方法:设置组件子窗口frame
	 */
	public void setWindowFrame(final String compName, final String winName, final int x, final int y, final int width,
			final int height) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContainer.setWindowFrame(compName, winName, x, y, width, height);
			}
		});

	}

	/**
	 * SDK 方法:设置组件浮动窗口frame
	 */
	public void setPopFrame(final String compName, final String winName, final String popName, final int x, final int y,
			final int width, final int height) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContainer.setPopFrame(compName, winName, popName, x, y, width, height);
			}
		});

	}
	/**
	 * @Description:弹出软键盘
	 */
	public void showSoftKeyboard() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// toggleSoftInput hides the keyboard if it is already showing, so calling this
				// while the keyboard is visible closes it.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}
	/**
	 * 设置window是否可见
	 * @param componentName
	 * @param winName
	 * @param visible
	 */
	public void setWindowVisible(final String componentName, final String winName, final boolean visible) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContainer.setWindowVisible(componentName, winName, visible);
			}
		});

	}

	/**
	 * 退回到原来页面
	 * @param componentName
	 * @param windowName
	 */
	public void backToWindow(final String componentName, final String windowName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContainer.backToWindow(componentName, windowName);
			}
		});
	}
	/**
	 * 打开组件窗口(可传参数)
	 * @param componentName
	 * @param windowNmme
	 * @param type
	 * @param data
	 */
	public void openComponentWindow(final String componentName, final String windowNmme, final int type,
			final String data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContainer.openWindowByCompponent(componentName, windowNmme, type, data);
			}
		});
	}
	/**
	 * 关闭窗口
	 * @param windowNmme
	 */
	public void closeWindow(final String windowNmme) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContainer.closeWindow(windowNmme);
			}
		});
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// onConfigurationChanged already runs on the UI thread, so the resize runs immediately.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContainer.onWindowSizeChanged(newConfig);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to the container after the superclass has handled it.
		mContainer.onActivityResult(requestCode, resultCode, data);
	}

	public void evaluateScript(String compName, String winName, String popName, String js) {
		// Unlike the wrappers above, these popover, script and close calls reach the container on
		// the caller's thread without runOnUiThread.
		mContainer.evaluateScript(compName, winName, popName, js);
	}

	public void setPopoverVisible(String compName, String windowName, String popName, boolean visible) {
		mContainer.setPopoverVisible(compName, windowName, popName, visible);
	}

	public void bringPopoverToFront(String componentName, String curWindowName, String popName) {
		mContainer.bringPopoverToFront(componentName, curWindowName, popName);
	}

	public void sendPopoverToBack(String componentName, String curWindowName, String popName) {
		mContainer.sendPopoverToBack(componentName, curWindowName, popName);
	}

	public void closeComponent(String compName) {
		mContainer.closeComponent(compName);
	}
	/**
	 * Empty listener, so the results of statistics sends are ignored.
	 */
	StatisticsCallback callback = new StatisticsCallback() {
		@Override
		public void onCallback(Object arg0) {
		}
	};
	
	private String getStatisticsUrl(){
		String url = "";
		try {
			// Returns the empty string when the package lookup fails and null when the manifest
			// meta-data has no rd_statistics_url key.
			ApplicationInfo appInfo = getPackageManager()
			        .getApplicationInfo(getPackageName(),
			                PackageManager.GET_META_DATA);
		    url = appInfo.metaData.getString("rd_statistics_url");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		return url;
	}
	private void initStaticstics(Context context){
		ResourceUtil.init(context);
		statisticsUrl = getStatisticsUrl();
		// Sets the library-wide base URL before the Api instance is created below.
		com.jaltatia.mobile.statistics.library.api.Constants.BASE_URL = statisticsUrl;
		System.out.println("statisticsUrl==========> "+ statisticsUrl);
		String appKey = context.getString(ResourceUtil.getResStringID("rd_staistics_app_key"));
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		try {
			// If the package lookup throws NameNotFoundException, mApi is never assigned. The
			// crash handler comes from the application object, which must be an RDCloudApplication
			// for the cast to succeed.
			pi = pm.getPackageInfo(getPackageName(), 0);
			ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
			String appName = pm.getApplicationLabel(ai).toString();
			String appVersion = pi.versionName;
			mApi = Api.getInstance(this);
			//统计数据发送的回调监听
			mApi.setCallback(callback);
			mApi.setAppKey(appKey);
			mApi.setAppName(appName);
			mApi.setAppVersion(appVersion);
			//开启异常处理
			mApi.setCrashHandler(((RDCloudApplication) getApplication()).getCrashHandler());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 开始统计
	 */
	public void startStatistics(String pageName){
		// These statistics methods use the URL read at creation and the Api built in
		// initStaticstics, so they rely on onCreate having finished.
		mApi.start(statisticsUrl, pageName);
	}
	/**
	 * 启动某个页面打点
	 * @param pageName
	 */
	public void startPage(String pageName){
		mApi.startPage(statisticsUrl, pageName);
	}
	/**
	 * 计数加1
	 */
	public void increate(){
		mApi.increate(statisticsUrl);
	}
}
