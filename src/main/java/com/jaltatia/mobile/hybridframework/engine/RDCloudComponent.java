/*
 * Hosts a stack of RDCloudWindow views inside one FrameLayout, set up from the fragment's argument
 * Bundle. onCreateView reads the component info and the first window's name and data, then opens
 * that window. Each later window is pushed on top of mWindowList: the previous top goes to the
 * background, and both windows play animations. Closing, removeWindow and backTo pop windows from
 * the stack, and the view removal is posted to the root layout, where each window is backgrounded
 * and destroyed. Most other public calls look a window up by name and forward to it, doing nothing
 * when no window matches.
 */
package com.jaltatia.mobile.hybridframework.engine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jaltatia.mobile.hybridframework.framework.FrameworkManager;
import com.jaltatia.mobile.hybridframework.framework.RDCloudApplication;
import com.jaltatia.mobile.hybridframework.framework.RDComponentInfo;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RDCloudComponent extends Fragment {
	/**
	 * Argument keys; initView reads the component info, bounds, window name and data through them.
	 */
	public static final String KEY_COMPONENT_INFO = "component_info";
	public static final String WINDOW_NAME = "window_name";
	public static final String VIEW_TOP = "view_top";
	public static final String VIEW_LEFT = "view_left";
	public static final String VIEW_WIDTH = "view_width";
	public static final String VIEW_HEIGHT = "view_height";
	public static final String DATA = "data";
	public static final String DATA_TYPE = "data_type";
	public static Map<String, LinkedList<String>> listMap = new HashMap<String, LinkedList<String>>();
	private static AtomicInteger mInteger = new AtomicInteger();
	/**
	 * Fetched in onCreate only while null, so a manager set before onCreate is kept.
	 */
	private FrameworkManager mFrameworkManager;
	
	/**
	 * Created in initView and returned as the fragment's view; every window view is a child of it,
	 * added and removed through posted runnables.
	 */
	private FrameLayout mRootLayout;
	/**
	 * Set through setContainer; closeWindow, removeWindow, exit and startActivityForResult call
	 * into it, so it must be set before any of them runs.
	 */
	private RDCloudContainer mContainer;
	// 窗口列表
	private LinkedList<RDCloudWindow> mWindowList = new LinkedList<RDCloudWindow>();
	// The window that asked, by the index it had when it started an activity for a result
	private Map<Integer, RDCloudWindow> mResultWindows = new HashMap<Integer, RDCloudWindow>();
	// Receivers of windows still waiting for their load, unregistered at destroy
	private List<BroadcastReceiver> mLoadReceivers = new LinkedList<BroadcastReceiver>();
	
	/**
	 * Filled in initView from the arguments; getName and the file path in openWindow dereference
	 * it, so neither works before onCreateView.
	 */
	private RDComponentInfo mComponentInfo;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mFrameworkManager == null) {
			// The cast requires the activity's application to be an RDCloudApplication, otherwise
			// a ClassCastException is thrown.
			mFrameworkManager = ((RDCloudApplication)getActivity().getApplication()).getFrameworkManager();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Builds the view with the application context from RDCloudApplication.getApp(), not the
		// inflater's context.
		return initView(RDCloudApplication.getApp());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the top window is told it is in the foreground; onStop mirrors this with
		// onBackground.
		onForeground();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		onBackground();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Every window receives onDestroy here.
		destroyWindows();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	private View initView(Context context) {
		Bundle bundle = getArguments();
		if (bundle == null) {
			throw new IllegalArgumentException("bundle is null.");
		}
		// The parcelable must be present: a missing one leaves mComponentInfo null and the next
		// line throws.
		mComponentInfo = bundle.getParcelable(KEY_COMPONENT_INFO);
		int viewTop = bundle.getInt(VIEW_TOP);
		int viewLeft = bundle.getInt(VIEW_LEFT);
		int viewWidth = bundle.getInt(VIEW_WIDTH);
		int viewHeight = bundle.getInt(VIEW_HEIGHT);
		String windowName = bundle.getString(WINDOW_NAME);
		String data = bundle.getString(DATA);
		mRootLayout = new FrameLayout(context);
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse, which
		// would abort view creation.
		if(!TextUtils.isEmpty(mComponentInfo.bgcolor)){
			int color = Color.parseColor(mComponentInfo.bgcolor);
			mRootLayout.setBackgroundColor(color);
		}
		mRootLayout.setId(RDResourceManager.getInstance().getId("id_component_root"));
		// Uses dataType 0 and the cached path, so the first window is pushed at once; its view is
		// attached when the posted addView runs.
		openWindow(windowName, 0, data);
		
		return mRootLayout;
	}
	
	public void openWindow(String winName, int dataType, String data, boolean iscache) {
		// An existing window with the same name is asked to open again instead of a second one
		// being created, which keeps names unique in the stack.
		for (RDCloudWindow rdWin : mWindowList) {
			if (rdWin.getName().equals(winName)) {
				rdWin.openWindow(winName, dataType, data);
				return;
			}
		}
		// The data string is taken as a path relative to the component's path; e.g. path "/a/comp"
		// and data "main.html" give "/a/comp/main.html", whose buffer is filled once if not
		// already cached.
		String filepath = getComponentInfo().path + File.separator + data;
		if (!RDDecBufferedInputStream.isInCache(filepath)) {
			RDDecBufferedInputStream.fillBuffer(filepath);
		}
		final RDCloudWindow window = new RDCloudWindow(this, winName, dataType, data);
		// With iscache true the window is pushed immediately; otherwise it is pushed only when a
		// load-finished broadcast names this window.
		if (iscache) {
			beginWindow(window);
		} else {
			final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(window.getContext());
			IntentFilter filter = new IntentFilter(RDCloudViewClient.RDCLOUD_LOAD_FINISHED);
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					String winname = intent.getStringExtra(RDCloudViewClient.RDCLOUD_WINDOW_NAME);
					// The receiver unregisters itself and leaves mLoadReceivers before pushing, so
					// each window is begun at most once; the getParent check skips a window that
					// is already attached.
					if (RDCloudViewClient.RDCLOUD_LOAD_FINISHED.equals(action)
							&& window.getName().equals(winname)
							&& window.getParent() == null) {
						// 加载完成后，启动加载动画效果
						lbm.unregisterReceiver(this);
						mLoadReceivers.remove(this);
						beginWindow(window);
					}
				}
			};
			lbm.registerReceiver(receiver, filter);
			// Kept so destroyWindows can unregister receivers whose load never finished.
			mLoadReceivers.add(receiver);
		}
	}
	
	/**
	 * Defaults to the immediate path, as initView uses.
	 */
	public void openWindow(String winName, int dataType, String data) {
		openWindow(winName, dataType, data, true);
	}
	
	private void beginWindow(RDCloudWindow window) {
		// With an empty stack there is nothing to background or animate, so the first window just
		// appears.
		if (mWindowList.size() > 0) {
			RDCloudWindow rdWin = mWindowList.peekLast();
			rdWin.onBackground();
			//进入动画
			Animation anim1 = AnimationUtils.loadAnimation(window.getContext(), RDResourceManager.getInstance().getAnimId("enter_in"));
			window.startAnimation(anim1);
			//退出动画
			Animation anim = AnimationUtils.loadAnimation(rdWin.getContext(), RDResourceManager.getInstance().getAnimId("enter_out"));
			rdWin.startAnimation(anim);
		}
		// The window joins the list at once, but its view is added only when the posted runnable
		// runs.
		mWindowList.addLast(window);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(window, layoutParams);
		Log.e("addview", "window name: " + window.getName());
	}
	
	/**
	 * 关闭WINDOW
	 */
	public void closeWindow(String winName) {
		for (RDCloudWindow rdWin : mWindowList) {
			// Only the first window with this name is closed; an unknown name does nothing.
			if (rdWin.getName().equals(winName)) {
				// The only window goes with its whole component, as in removeWindow.
				if (mWindowList.size() == 1) {
					mContainer.removeComponent(this);
					return;
				}
				// Checked before removal: only when the closed window was on top does the new top
				// get onForeground. Closing one under the top leaves the top's state alone, though
				// it still plays exit_in.
				boolean wasTop = rdWin == mWindowList.peekLast();
				mWindowList.remove(rdWin);
				Animation anim = AnimationUtils.loadAnimation(rdWin.getContext(), RDResourceManager.getInstance().getAnimId("exit_out"));
				rdWin.startAnimation(anim);
				removeView(rdWin);
				Animation anim2 = AnimationUtils.loadAnimation(rdWin.getContext(), RDResourceManager.getInstance().getAnimId("exit_in"));
				RDCloudWindow lastWin = mWindowList.peekLast();
				if (lastWin != null) {
					lastWin.startAnimation(anim2);
					if (wasTop) {
						lastWin.onForeground();
					}
				}
				break;
			}
		}
	}
	
	protected void removeWindow(RDCloudWindow window) {
		// Unlike closeWindow, this always calls onForeground on the new top after a removal.
		if (mWindowList.size() == 1) {
			mContainer.removeComponent(this);
		} else {
			removeView(window);
			if (mWindowList.size() > 1) {
				mWindowList.remove(window);
			}
			if (!mWindowList.isEmpty()) {
				RDCloudWindow rdw = mWindowList.peekLast();
				rdw.onForeground();
				Animation anim = AnimationUtils.loadAnimation(window.getContext(), RDResourceManager.getInstance().getAnimId("exit_out"));
				window.startAnimation(anim);
				Animation anim2 = AnimationUtils.loadAnimation(rdw.getContext(), RDResourceManager.getInstance().getAnimId("exit_in"));
				rdw.startAnimation(anim2);
			}
		}
	}
	
	/**
	 * 打开POPOVER
	 */
	public void openPopWindow(String winName, String popName, Rect rect, int dataType, String data) {
		RDCloudWindow rdWin = findWindowByName(winName);
		if (rdWin != null) {
			rdWin.openPopover(popName, rect, dataType, data);
		}
	}
	
	protected boolean needExit() {
		// The size check runs first, so getLast is never called on an empty list, which would
		// throw NoSuchElementException.
		return mWindowList.size() == 1 && mWindowList.getLast().needExit();
	}
	
	protected void exit() {
		mContainer.exit();
	}
	
	private void addView(final View child, final RelativeLayout.LayoutParams lp) {
		// Posting defers the change to the UI thread's queue, so a call made off the UI thread or
		// during layout does not touch the hierarchy directly.
		mRootLayout.post(new Runnable() {
			@Override
			public void run() {
				mRootLayout.addView(child, lp);
				mRootLayout.invalidate();
			}
		});
	}
	
	private void removeView(final View child) {
		mRootLayout.post(new Runnable() {
			@Override
			public void run() {
				// A window is backgrounded and then destroyed before it is detached, so every
				// removal path gives it both calls.
				if (child instanceof RDCloudWindow) {
					RDCloudWindow rdWindow = (RDCloudWindow) child;
					rdWindow.onBackground();
					rdWindow.onDestroy();
				}
				mRootLayout.removeView(child);
			}
		});
	}
	
	/**
	 * 创建FrameLayout.LayoutParams
	 */
	private FrameLayout.LayoutParams createLayoutParams(int x, int y, int width, int height) {
		// The margins place the view; e.g. (10, 20, 300, 400) gives a 300x400 view, 10 from the
		// left and 20 from the top.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		return layoutParams;
	}
	
	public String getName() {
		return mComponentInfo.name;
	}
	
	public void setContainer(RDCloudContainer container) {
		mContainer = container;
	}
	
	public RDComponentInfo getComponentInfo() {
		return mComponentInfo;
	}
	
	/**
	 * 是否能back
	 */
	public boolean canBack() {
		// True whenever any window is open, including a single one.
		return mWindowList.size() > 0;
	}
	
	/**
	 * 返回
	 */
	public void back() {
		if (canBack()) {
			// The top window decides what back means for itself.
			mWindowList.peekLast().back();
		}
	}
	
	/**
	 * 根据窗口名称获取窗口对象
	 */
	public RDCloudWindow findWindowByName(String winName) {
		// Searches from the bottom of the stack upward and returns the first match, or null.
		for (RDCloudWindow rdWin : mWindowList) {
			if (rdWin.getName().equals(winName)) {
				return rdWin;
			}
		}
		return null;
	}
	
	public void bringToFront(String windowName, String popName) {
		RDCloudWindow rdWin = findWindowByName(windowName);
		if (rdWin != null) {
			rdWin.bringToFront(popName);
		}
	}
	
	public void bringToAbove(String curWindowName, String popName, String destPopName) {
		RDCloudWindow rdWin = findWindowByName(curWindowName);
		if (rdWin != null) {
			rdWin.bringPopoverToAbove(popName, destPopName);
		}
	}
	
	public void bringToBelow(String curWindowName, String popName, String destPopName) {
		RDCloudWindow rdWin = findWindowByName(curWindowName);
		if (rdWin != null) {
			rdWin.bringPopoverToBelow(popName, destPopName);
		}
	}
	
	/**
	 * Only the top window changes state; windows beneath it were already backgrounded when they
	 * were covered.
	 */
	public void onBackground() {
		if (mWindowList.size() > 0) {
			RDCloudWindow rdWin = mWindowList.peekLast();
			rdWin.onBackground();
		}
	}
	
	public void onForeground() {
		if (mWindowList.size() > 0) {
			RDCloudWindow rdWin = mWindowList.peekLast();
			rdWin.onForeground();
		}
	}
	
	private void destroyWindows() {
		for (RDCloudWindow rdWin : mWindowList) {
			rdWin.onDestroy();
		}
		for (BroadcastReceiver receiver : mLoadReceivers) {
			// Uses the activity, which is still attached during onDestroy, to reach the same
			// LocalBroadcastManager the receivers were registered with.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		}
	}
	
	public void onWindowSizeChanged(Configuration newConfig) {
		// 通知所有窗口onWindowSizeChanged
		for (RDCloudWindow rdWin : mWindowList) {
			rdWin.onWindowSizeChanged(newConfig);
		}
	}
	
	public void setComponentFrame(int x, int y, int width, int height) {
		// The cast assumes the parent hands out FrameLayout.LayoutParams; any other type throws
		// ClassCastException. When the view has no params yet, new ones are built.
		FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) mRootLayout.getLayoutParams();
		if (lp == null) {
			lp = new FrameLayout.LayoutParams(width, height);
			lp.leftMargin = x;
			lp.topMargin = y;
		} else {
			lp.width = width;
			lp.height = height;
			lp.leftMargin = x;
			lp.topMargin = y;
		}
		mRootLayout.setLayoutParams(lp);
	}
	
	public void setWindowFrame(String winName, int x, int y, int width, int height) {
		RDCloudWindow rdWin = findWindowByName(winName);
		if (rdWin != null) {
			rdWin.setWindowFrame(x, y, width, height);
		}
	}

	public void setPopFrame(String winName, String popName, int x, int y, int width, int height) {
		RDCloudWindow rdWin = findWindowByName(winName);
		if (rdWin != null) {
			rdWin.setPopFrame(popName, x, y, width, height);
		}
	}
	
	public LinkedList<RDCloudWindow> getWindowList() {
		// Returns the live list, so any change a caller makes alters the window stack itself.
		return mWindowList;
	}
	
	public void backTo(String winName) {
		// An unknown name gives -1, which the private removeWindow ignores.
		int index = indexOfWindow(winName, mWindowList);
		removeWindow(mWindowList, index);
	}
	
	private void removeWindow(List<RDCloudWindow> list, int index) {
		// An out-of-range index, or the index of the current top, leaves the stack unchanged.
		if (index < 0 || index >= list.size()) {
			return;
		}
		int lastIndex = list.size() - 1;
		// Windows above the target are popped from the top down and destroyed. Only the one that
		// was on top plays the exit animation, and the target comes back to the foreground.
		for (int i = list.size() - 1; i > index; i--) {
			RDCloudWindow window = list.remove(i);
			if (i == lastIndex) {
				Animation anim = AnimationUtils.loadAnimation(window.getContext(), RDResourceManager.getInstance().getAnimId("exit_out"));
				window.startAnimation(anim);
			}
			removeView(window);
		}
		if (lastIndex > index) {
			list.get(index).onForeground();
		}
	}
	
	public void setWindowVisible(String winName, boolean visible) {
		RDCloudWindow rdWin = findWindowByName(winName);
		if (rdWin != null) {
			rdWin.setWindowVisible(visible);
		}
	}
	
	public int indexOfWindow(String winName, List<RDCloudWindow> list) {
		// Returns the first match's position, counted from the bottom of the stack, or -1.
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			RDCloudWindow rdWin = list.get(i);
			if (rdWin.getName().equals(winName)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	public void startActivityForResult(RDCloudWindow rdWin, int src_id, Intent intent, int requestCode, int path) {
		int index = mWindowList.indexOf(rdWin);
		// A window not in the stack starts nothing.
		if (index > -1) {
			// The list position moves to bits 16 and up, e.g. index 3 becomes 196608; ORed with
			// path 40 it becomes 196648. This only round-trips when path fits in
			// 16 bits and the index stays below 256.
			mResultWindows.put(index, rdWin);
			// The map keeps the unshifted index, the same value onActivityResult extracts from the
			// id.
			index = index << 16;
			mContainer.startActivityForResult(this, index, src_id, intent, requestCode, index | path);
		}
	}
	
	// 返回结果时ID的16-23位为窗口index
	public void onActivityResult(int id, int requestCode, int resultCode, Intent data) {
		// Only bits 16-23 are read, so a window index of 256 or more wraps around; e.g. id 196648
		// (3 << 16 | 40) gives index 3. The window that asked gets the result while it is open.
		int index = (id >> 16) & 0xFF;
		// An index with no entry gives null, and contains(null) is false, so nothing is delivered.
		RDCloudWindow rdWin = mResultWindows.get(index);
		// A window that was closed after it started the activity no longer gets its result.
		if (mWindowList.contains(rdWin)) {
			rdWin.onActivityResult(id, requestCode, resultCode, data);
		}
	}

	public void evaluateScript(String windowName, String popName, String javascript) {
		int index = indexOfWindow(windowName, mWindowList);
		if (index > -1) {
			RDCloudWindow rdWin = mWindowList.get(index);
			// The window name is passed along with the popover name, so the window can pick its
			// target.
			rdWin.evalutateJavascript(windowName, popName, javascript);
		}
	}
	
	public void setPopoverVisible(String windowName, String popName, boolean visible) {
		int index = indexOfWindow(windowName, mWindowList);
		if (index > -1) {
			RDCloudWindow rdWin = mWindowList.get(index);
			rdWin.setPopoverVisible(popName, visible);
		}
	}
	
	public void bringPopoverToFront(String curWindowName, String popName) {
		RDCloudWindow rdWin = findWindowByName(curWindowName);
		if (rdWin != null) {
			rdWin.bringToFront(popName);
		}
	}
	
	public void sendPopoverToBack(String curWindowName, String popName) {
		// Like every popover call here, this does nothing when the window name is not found.
		RDCloudWindow rdWin = findWindowByName(curWindowName);
		if (rdWin != null) {
			rdWin.sendPopoverToBack(popName);
		}
	}
	
}
