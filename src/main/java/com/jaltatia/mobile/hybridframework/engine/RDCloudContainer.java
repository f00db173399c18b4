/*
 * Keeps a stack of component fragments for one App activity and routes window, popover, frame and
 * script calls to the right one. mComponentList is that stack: openWindow pushes a new
 * RDCloudComponent fragment into id_root or reuses one with the same name, while removeComponent
 * and backToWindow pop them. Calls given a blank component name go to the last entry.
 * showMainComponent looks up the main component on a background thread and opens it on the UI
 * thread. Activity results find their way back by packing a cycling prefix into the request code
 * and keeping the component index and path code under that prefix.
 */
package com.jaltatia.mobile.hybridframework.engine;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jaltatia.mobile.hybridframework.framework.App;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManagerFactory;
import com.jaltatia.mobile.hybridframework.framework.Manager.module.ModuleUpdate;
import com.jaltatia.mobile.hybridframework.framework.RDCloudApplication;
import com.jaltatia.mobile.hybridframework.framework.RDComponentInfo;
import com.jaltatia.mobile.hybridframework.framework.RDComponentInfoManager;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import slidemenu.SlideComponent;
import slidemenu.SlideMenu;

public class RDCloudContainer {

	/**
	 * Source of request-code prefixes. It is static, so all containers draw from one counter.
	 */
	private static AtomicInteger mInteger = new AtomicInteger();
	/**
	 * Stack of open components, bottom first. The last one is in the foreground and is the default
	 * target when no component is named.
	 */
	private LinkedList<RDCloudComponent> mComponentList = new LinkedList<RDCloudComponent>();
	/**
	 * Maps a request-code prefix to the component index in the top 8 bits ORed with the caller's
	 * path code. An entry is removed when its result arrives.
	 */
	private Map<Integer, Integer> mPathCodeMap = new HashMap<Integer, Integer>();
	// The component that asked, by the index it had when it started an activity for a result
	private Map<Integer, RDCloudComponent> mResultComponents = new HashMap<Integer, RDCloudComponent>();
	private App mActivity;
	/**
	 * Set by the background lookup in showMainComponent and null until then, so
	 * getMainComponentName returns null before the main component is loaded.
	 */
	private RDComponentInfo mMainComponentInfo;



	public RDCloudContainer(App pActivity) {
		mActivity = pActivity;
	}

	/**
	 * Packs the component info, data type, data and window name into the fragment's argument
	 * bundle. Callers do this before the fragment is added in a transaction.
	 */
	private void setFragmentArgument(Fragment pFragment, RDComponentInfo pInfo, int pDataType, String pWindowName, String pData) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("component_info", pInfo);
		bundle.putInt("data_type", pDataType);
		bundle.putString("data", pData);
		bundle.putString("window_name", pWindowName);
		pFragment.setArguments(bundle);
	}

	/**
	 * Opens pWindowName in the named component if it is already on the stack. Otherwise it pushes
	 * a new component fragment, passing the window name, data type and data as its arguments.
	 */
	public void openWindow(String pComponentName, String pWindowName, int pDataType, String pData) {
		for (RDCloudComponent rdc : mComponentList) {
			if (rdc.getName().equals(pComponentName)) {
				rdc.openWindow(pWindowName, pDataType, pData);
				return;
			}
		}
		// The current top plays zoom_in and is sent to the background before the new component is
		// pushed over it.
		if (mComponentList.size() > 0) {
			RDCloudComponent lastComp = mComponentList.peekLast();
			View lastView = lastComp.getView();

			Animation anim = AnimationUtils.loadAnimation(lastView.getContext(),
					RDResourceManager.getInstance().getAnimId("zoom_in"));
			lastView.startAnimation(anim);
		}
		RDComponentInfo info = RDComponentInfoManager.getInstance().getComponentInfo(pComponentName);
		RDCloudComponent component = new RDCloudComponent();

		if(mComponentList.size() > 0){
			RDCloudComponent oldComponent = mComponentList.peekLast();
			oldComponent.onBackground();
		}
		// The new component is pushed before the transaction, so the list is already current while
		// the fragment attaches.
		mComponentList.addLast(component);
		FragmentManager fm = mActivity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// 设置切换动画
		ft.setCustomAnimations(RDResourceManager.getInstance().getAnimId("enter_in"), RDResourceManager.getInstance().getAnimId("exit_out"));
		component.setContainer(this);
		setFragmentArgument(component, info, pDataType, pWindowName, pData);
		// The fragment is tagged with the name from the component's info.
		ft.add(RDResourceManager.getInstance().getId("id_root"), component, info.name);
		ft.commitAllowingStateLoss();
		//立即刷新
		fm.executePendingTransactions();

		// Every push rebuilds the slide menus for the main component with fixed leftPage and
		// rightPage panes. Before the main component is loaded, the name passed here is null.
		mActivity.setSlideLayout(getMainComponentName(), "all", "0", "0", "{'name':'leftPage','url':'leftPage.html','bgColor':'#000000'}",
				"{'name':'rightPage','url':'rightPage.html','bgColor':'#000000'}", "onSuccess");

		// All four values start at zero, so both fallbacks apply and the ignore area covers the
		// whole display. On a 1080 x 1920 screen this gives RectF(0, 0, 1080, 1920), where the
		// last two values are right and bottom.
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;

		DisplayMetrics metric = App.getInstance().getResources().getDisplayMetrics();
		if(w == 0) {
			w = metric.widthPixels;
		}
		if(h == 0) {
			h = metric.heightPixels;
		}
		RectF rect = new RectF(x, y, w, h);

		mActivity.addIgnoreArea(SlideMenu.IGNORE_AREA_FLAG, rect);
		//打开组件时检查有没有更新
		ModuleUpdate.getInstance().checkVersion(null, null);
	}

	/**
	 * Uses the registered info for the component and sets pEntry on that info object when pEntry
	 * is non-empty, then opens it as a main window.
	 */
	public void openComponent(String pComponentName, String pEntry) {
		RDComponentInfo info = RDComponentInfoManager.getInstance().getComponentInfo(pComponentName);
		if (!TextUtils.isEmpty(pEntry)) {
			info.entry = pEntry;
		}
		openMainWindow(info);
	}


	/**
	 * A null info is ignored. Otherwise this opens the component's "root" window with data type 0
	 * and the component url as data, then starts statistics and page tracking for "root".
	 */
	public void openMainWindow(RDComponentInfo pMainComponent) {
		if (pMainComponent != null) {
			openWindow(pMainComponent.name, "root", 0, pMainComponent.url);
			mActivity.startStatistics("root");
			mActivity.startPage("root");
		}
	}


	/**
	 * Works like openMainWindow, but passes the caller's JSON window string as the data instead of
	 * a component url.
	 */
	public void openComponentWindow(String pUiCloudComponent, String pJsonWindow) {
		openWindow(pUiCloudComponent, "root", 0, pJsonWindow);
		mActivity.startStatistics("root");
		mActivity.startPage("root");
	}

	void removeComponent(RDCloudComponent pComp) {
		// Closing the last remaining component finishes the activity instead of removing its
		// fragment; the component stays until App.finish really finishes.
		if (mComponentList.size() == 1) {
			mActivity.finish();
		}
		else {
			// After removal, the new top is brought to the foreground and plays zoom_out, while
			// the removed fragment leaves with the exit animation.
			mComponentList.remove(pComp);
			mComponentList.peekLast().onForeground();
			
			if (mComponentList.size() > 0) {
				RDCloudComponent lastComp = mComponentList.peekLast();
				View lastView = lastComp.getView();

				Animation anim = AnimationUtils.loadAnimation(lastView.getContext(),
						RDResourceManager.getInstance().getAnimId("zoom_out"));
				lastView.startAnimation(anim);
			}

			FragmentManager fm = mActivity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(RDResourceManager.getInstance().getAnimId("enter_in"), RDResourceManager.getInstance().getAnimId("exit_out"));
			ft.remove(pComp);
			// Plain commit is used here, so the removal is not executed at once and throws if
			// called after the activity state is saved.
			ft.commit();
		}
	}

	/**
	 * A blank component name targets the top of the stack, and getLast requires the stack to be
	 * non-empty. An unknown name is ignored. bringToFront through setWindowVisible use the same
	 * lookup.
	 */
	public void openPopWindow(String pComponentName, String pWindowName, String pPopName, Rect pFrame, int pDataType, String pData) {
		RDCloudComponent rdc = null;
		if (TextUtils.isEmpty(pComponentName)) {
			rdc = mComponentList.getLast();
		}
		else {
			rdc = findComponentByName(pComponentName);
		}
		if (rdc != null) {
			rdc.openPopWindow(pWindowName, pPopName, pFrame, pDataType, pData);
		}
	}


	/**
	 * pLeft and pRight are JSON pane descriptions holding name, url and an optional bgColor. pMenu
	 * picks which panes are built; null or any other value builds none.
	 */
	public void setSlideLayout(String pComponent, final String pMenu,
			final String pLeft, final String pRight, final String pCallback) {
		
		FragmentManager fm = mActivity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		RDComponentInfo info = RDComponentInfoManager.getInstance().getComponentInfo(pComponent);
		
		try {
			if (pMenu != null) {
				if (pMenu.equals("all")) {
					setSlideLayout(ft, info, pComponent, pLeft, RDResourceManager.getInstance().getId("flPrimary"));
					// The private overload commits the transaction it is given, so the right pane
					// needs a fresh transaction.
					ft = fm.beginTransaction();
					setSlideLayout(ft, info, pComponent, pRight, RDResourceManager.getInstance().getId("flSecondary"));
				}
				else if (pMenu.equals("left")) {
					setSlideLayout(ft, info, pComponent, pLeft, RDResourceManager.getInstance().getId("flPrimary"));
				}
				else if (pMenu.equals("right")) {
					setSlideLayout(ft, info, pComponent, pRight, RDResourceManager.getInstance().getId("flSecondary"));
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds one SlideComponent fragment to pLayoutId, working on a copy of the component info so
	 * that setting the pane url leaves the registered info unchanged. The pane's name serves as
	 * both the window name and the fragment tag, arguments use data type 1, and invalid JSON skips
	 * the pane.
	 */
	private void setSlideLayout(FragmentTransaction pFt, RDComponentInfo pComp, String pCompName, String pPane, int pLayoutId) {
		SlideComponent rm;
		RDComponentInfo comp = new RDComponentInfo();
		clonComponentInfo(pComp, comp);
		comp.name = pCompName;
		
		try {
			JSONObject json = new JSONObject(pPane);
			String ftName = json.optString("name");
			comp.url = json.optString("url");
			rm = new SlideComponent();
			rm.setContainer(this);

			setFragmentArgument(rm, comp, 1, ftName, comp.url);

			String bgColor = json.optString("bgColor");
			// bgColor is added after setFragmentArgument because it goes into the bundle that call
			// creates.
			if (!TextUtils.isEmpty(bgColor)) {
				rm.getArguments().putString("slide_webview_bgcolor", bgColor);
			}
			
			pFt.add(pLayoutId, rm, ftName);
			pFt.commit();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies eight fields but not url, which the caller fills in from the pane.
	 */
	private void clonComponentInfo(RDComponentInfo pOldComp, RDComponentInfo pNewComp) {
		pNewComp.name = pOldComp.name;
		pNewComp.path = pOldComp.path;
		pNewComp.bgcolor = pOldComp.bgcolor;
		pNewComp.className = pOldComp.className;
		pNewComp.absUrl = pOldComp.absUrl;
		pNewComp.version = pOldComp.version;
		pNewComp.entry = pOldComp.entry;
		pNewComp.description = pOldComp.description;
	}

	/**
	 * Returns the first match from the bottom of the stack, or null when no component has that
	 * name.
	 */
	public RDCloudComponent findComponentByName(String pComponentName) {
		for (RDCloudComponent com : mComponentList) {
			if (pComponentName.equals(com.getName())) {
				return com;
			}
		}
		return null;
	}

	/**
	 * Exit is offered only when a single component is left and that component itself reports
	 * needExit.
	 */
	public boolean needExit() {
		if (mComponentList.size() == 1 && mComponentList.getFirst().needExit()) {
			return true;
		}
		return false;
	}

	/**
	 * Finishes the activity and then kills the app's own process, so no later code in the process
	 * runs.
	 */
	protected void exit() {

		mActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Builds the components directory path plus the name plus component.xml. For example, "home"
	 * under "/sdcard/app/components" gives "/sdcard/app/components/home/component.xml". An empty
	 * name gives null.
	 */
	private String getComponentXmlPath(String pComponent) {
		if (TextUtils.isEmpty(pComponent)) {
			return null;
		}
		else {
			String path = ResManagerFactory.getResManager().getPath(ResManager.COMPONENTS_URI);
			String configPath = path + File.separator +
				pComponent + File.separator + "component.xml";
			return configPath;
		}
	}

	/**
	 * The top component is read inside the posted runnable, so the back step goes to whatever is
	 * on top when it runs on the UI thread, not when back was called.
	 */
	public void back() {
		if (canBack()) {
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					RDCloudComponent rdComp = mComponentList.peekLast();
					rdComp.back();
				}
			});
		}
	}


	public boolean canBack() {
		return mComponentList.size() > 0;
	}

	/**
	 * Returns null when the stack is empty, since peekLast returns null instead of throwing.
	 */
	public RDComponentInfo getCurrentComponentInfo() {
		RDCloudComponent rdcc = mComponentList.peekLast();
		return rdcc == null ? null : rdcc.getComponentInfo();
	}

	public String getMainComponentName() {
		return mMainComponentInfo != null ? mMainComponentInfo.name : null;
	}

	/**
	 * 在后台线程获取主组件信息，然后在UI线程打开主组件窗口
	 */
	public void showMainComponent() {
		new openMainComponentThread().start();
	}

	/**
	 * Runs getMainComponent off the UI thread, then posts openMainWindow back to the UI thread for
	 * its fragment transaction. A null result opens nothing.
	 */
	private class openMainComponentThread extends Thread {
		@Override
		public void run() {
			mMainComponentInfo = RDComponentInfoManager.getInstance().getMainComponent();
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					openMainWindow(mMainComponentInfo);
				}
			});
		}
	}

	public void bringToFront(String pComponent, String pWindowName, String pPopoverName) {
		RDCloudComponent comp = null;
		if (TextUtils.isEmpty(pComponent)) {
			comp = mComponentList.getLast();
		}
		else {
			comp = findComponentByName(pComponent);
		}
		
		if (comp != null) {
			comp.bringToFront(pWindowName, pPopoverName);
		}
	}

	public void bringToAbove(String pComponent, String pWindowName, String pPopoverName, String pBelowPopoverName) {
		RDCloudComponent comp = null;
		if (TextUtils.isEmpty(pComponent)) {
			comp = mComponentList.getLast();
		}
		else {
			comp = findComponentByName(pComponent);
		}
		
		if (comp != null) {
			comp.bringToAbove(pWindowName, pPopoverName, pBelowPopoverName);
		}
	}

	public void bringToBelow(String pComponent, String pWindowName, String pPopoverName, String pAbovePopoverName) {
		RDCloudComponent comp = null;
		if (TextUtils.isEmpty(pComponent)) {
			comp = mComponentList.getLast();
		}
		else {
			comp = findComponentByName(pComponent);
		}
		
		if (comp != null) {
			comp.bringToBelow(pWindowName, pPopoverName, pAbovePopoverName);
		}
	}

	/**
	 * Uses the same blank-name-to-top lookup as openPopWindow and passes the frame values through
	 * unchanged.
	 */
	public void setComponentFrame(String pComponent, int pX, int pY, int pWidth, int pHeight) {
		RDCloudComponent comp = null;
		if (TextUtils.isEmpty(pComponent)) {
			comp = mComponentList.getLast();
		}
		else {
			comp = findComponentByName(pComponent);
		}
		
		if (comp != null) {
			comp.setComponentFrame(pX, pY, pWidth, pHeight);
		}
	}

	public void setWindowFrame(String pComponent, String pWindowName, int pX, int pY, int pWidth, int pHeight) {
		RDCloudComponent comp = null;
		if (TextUtils.isEmpty(pComponent)) {
			comp = mComponentList.getLast();
		}
		else {
			comp = findComponentByName(pComponent);
		}
		
		if (comp != null) {
			comp.setWindowFrame(pWindowName,pX, pY, pWidth, pHeight);
		}
	}
	
	public void setPopFrame(String pComponent, String pWindowName, String pPopoverName, int pX, int pY, int pWidth, int pHeight) {
		RDCloudComponent comp = null;
		if (TextUtils.isEmpty(pComponent)) {
			comp = mComponentList.getLast();
		}
		else {
			comp = findComponentByName(pComponent);
		}
		
		if (comp != null) {
			comp.setPopFrame(pWindowName, pPopoverName, pX, pY, pWidth, pHeight);
		}
	}

	public void setWindowVisible(String pComponent, String pWindowName, boolean pIsVisible) {
		RDCloudComponent comp = null;
		if (TextUtils.isEmpty(pComponent)) {
			comp = mComponentList.getLast();
		}
		else {
			comp = findComponentByName(pComponent);
		}

		if (comp != null) {
			comp.setWindowVisible(pWindowName, pIsVisible);
		}
	}

	/**
	 * Pops every component above the named one, then asks that component to go back to
	 * pWindowName. For stack A, B, C, D and name B, the index is 1, so positions 2 up to 4 (C and
	 * D) are removed. If the named component is already on top, index + 1 equals the size, so
	 * nothing is removed. An unknown name does nothing.
	 */
	public void backToWindow(String pComponent, String pWindowName) {
		//首先获取所要返回的fragment的索引
		int index = indexOfComponent(pComponent, mComponentList);
		if (index != -1) {
			//删除这部分componentt
			removeComponent(mComponentList, index + 1, mComponentList.size());
			RDCloudComponent com = mComponentList.getLast();
			if (com != null) {
				com.backTo(pWindowName);
			}
		}
	}

	/**
	 * 删除一部分component
	 * @param pList
	 * @param pStart 从第几步开始删除（包含此项）
	 * @param pEnd 删除到第几步（不包含此项）
	 */
	private void removeComponent(LinkedList<RDCloudComponent> pList, int pStart, int pEnd) {

		// Items from pStart on are taken, pEnd - pStart of them, all in one transaction; the
		// component then last comes back to the foreground.
		if (pStart >= 0 && pStart < pList.size() && pEnd >= 0 && pEnd <= pList.size() && pStart <= pEnd) {
			FragmentManager fm = mActivity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			for (int i = pStart; i < pEnd; i++) {
				// Removal always happens at pStart because each removal shifts the rest down. With
				// start 2 and end 4, the item at index 2 is removed twice: first C, then D.
				RDCloudComponent com = mComponentList.remove(pStart);
				ft.remove(com);
			}
			ft.commitAllowingStateLoss();
			mComponentList.peekLast().onForeground();
		}
	}

	/**
	 * Returns the first index whose name equals pComponentName, or -1 if none does.
	 */
	int indexOfComponent(String pComponentName, List<RDCloudComponent> pList) {
		int index = -1;
		for (int i = 0; i < pList.size(); i++) {
			if (pComponentName.equals(pList.get(i).getName())) {
				index = i;
				break;
			}
		}
		return index;
	}

	public void openWindowByCompponent(String pComponentName, 
										String pWindowNmme, 
										int pDataType, 
										String pData) {

		openWindow(pComponentName, pWindowNmme, pDataType, pData);
	}

	/**
	 * Opens the window in the top component without looking up any component name.
	 */
	public void openWindow(String pWindowName, int pDataType, String pData) {

		RDCloudComponent comp = mComponentList.peekLast();
		comp.openWindow(pWindowName, pDataType, pData);
	}

	/**
	 * An empty stack is ignored.
	 */
	public void closeWindow(String pWindowNmme) {
		RDCloudComponent com = mComponentList.peekLast();
		if (com != null) {
			com.closeWindow(pWindowNmme);
		}
	}


	/**
	 * Forwards a configuration change to every component, bottom first.
	 */
	public void onWindowSizeChanged(Configuration pConfig) {
		for (RDCloudComponent comp : mComponentList) {
			comp.onWindowSizeChanged(pConfig);
		}
	}


	/**
	 * A name is required here: there is no fallback to the top component, and an unknown name is
	 * ignored.
	 */
	public void evaluateScript(String pComponentName,
			String pWindowName, String pPopName, String pJs) {
		int index = indexOfComponent(pComponentName, mComponentList);
		if (index != -1) {
			RDCloudComponent rdComp = mComponentList.get(index);
			rdComp.evaluateScript(pWindowName, pPopName, pJs);
		}
	}


	public void setPopoverVisible(String pComponentName, String pWindowName,
			String pPopName, boolean pIsVisible) {

		int index = indexOfComponent(pComponentName, mComponentList);
		if (index != -1) {
			RDCloudComponent rdComp = mComponentList.get(index);
			rdComp.setPopoverVisible(pWindowName, pPopName, pIsVisible);
		}
	}

	public void bringPopoverToFront(String pComponentName,
			String pWindowName, String pPopName) {
		RDCloudComponent rdComp = findComponentByName(pComponentName);
		if (rdComp != null) {
			rdComp.bringPopoverToFront(pWindowName, pPopName);
		}
	}

	public void sendPopoverToBack(String pComponentName,
			String pWindowName, String pPopName) {
		RDCloudComponent rdComp = findComponentByName(pComponentName);
		if (rdComp != null) {
			rdComp.sendPopoverToBack(pWindowName, pPopName);
		}
	}

	/**
	 * Goes through removeComponent, so closing whichever component is the only one left finishes
	 * the activity.
	 */
	public void closeComponent(String pComponentName) {
		RDCloudComponent comp = findComponentByName(pComponentName);
		if (comp != null) {
			removeComponent(comp);
		}
	}

	/**
	 * 启动一个Activity，等待结果返回
	 * @param pComp 启动Activity的组件，其在列表中的索引保存在pathCode的高8位。
	 * @param pWindowIndex 未使用。
	 * @param pViewIndex 未使用。
	 * @param pIntent
	 * @param pRequestCode 用以区分不同的请求。只允许使用0x7ff以下的requestCode。
	 * 实际请求码的低11位为pRequestCode，更高的位为前缀。
	 * @param pPathCode 用来定位Component,window,webView的相对位置。否则无法回调activity的结果
	 */
	public void startActivityForResult(RDCloudComponent pComp, int pWindowIndex, int pViewIndex, Intent pIntent, int pRequestCode, int pPathCode) {
		// Only the low 11 bits may be set, so 0x7ff passes and 0x800 is rejected.
		if ((pRequestCode & ~0x7ff) > 0) {
			throw new IllegalArgumentException("requestCode must be under 0x7ff.");
		}
		int prefix = getRequestCodePrefix();
		
		int componentIndex = mComponentList.indexOf(pComp);
		mResultComponents.put(componentIndex, pComp);
		// The component index goes into the top 8 bits and is read back with >> 24, so pPathCode
		// has to fit in the low 24 bits. The & ~0 keeps every bit.
		int index = (componentIndex << 24);
		index = (index | pPathCode) & ~0;
		
		mPathCodeMap.put(prefix, index);
		// The prefix fills bits 11 to 15, so the largest code is (31 << 11) | 0x7ff = 0xFFFF. For
		// example, request 5 with prefix 3 is sent as 0x1805, and index 2 with path code 0x103 is
		// stored as 0x02000103 under key 3.
		mActivity.startActivityForResult(pIntent, pRequestCode | (prefix << 11));
	}

	public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		// The framework and plugin managers see every result with the full code, whether or not a
		// prefix matches.
		RDCloudApplication.getApp().getFrameworkManager().onActivityResult(pRequestCode, pResultCode, pData);
		RDCloudApplication.getApp().getPluginManager().onActivityResult(pRequestCode, pResultCode, pData);

		// Splits the code back into its parts: 0x1805 gives prefix 3 and request 5.
		int requestPrefix = (pRequestCode & ~0x7ff) >> 11;
		int requestCode = pRequestCode & 0x7ff;
		if (mPathCodeMap.containsKey(requestPrefix)) {
			int pathCode = mPathCodeMap.get(requestPrefix);
			// The entry is removed so each prefix answers once. After 32 more requests the prefix
			// is reused, and any unanswered entry under it is overwritten.
			mPathCodeMap.remove(requestPrefix);
			// The index was saved when the activity was started; the component that had it then
			// gets the result while it is open.
			int compIndex = pathCode >> 24;
			RDCloudComponent comp = mResultComponents.get(compIndex);
			// The component receives the whole path code, index bits included, together with the
			// 11-bit request code.
			if (mComponentList.contains(comp)) {
				comp.onActivityResult(pathCode, requestCode, pResultCode, pData);
			}
		}
		
	}

	/**
	 * Returns the live stack, so changes the caller makes alter the container's state.
	 */
	public LinkedList<RDCloudComponent> getComponentList() {
		return mComponentList;
	}

	// 前缀在0到31之间循环
	private static synchronized int getRequestCodePrefix() {
		if (mInteger.get() == 32) {
			mInteger.set(0);
		}
		return mInteger.getAndIncrement();
	}
}
