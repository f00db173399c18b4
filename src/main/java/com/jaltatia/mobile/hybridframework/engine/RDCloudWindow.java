/*
 * Hosts one web page as a window's main view, plus named popover web views stacked above it, all
 * as children of this layout. The order of mPopupList mirrors the popups' stacking: the first
 * entry is lowest and the last is on top, and every reordering method updates both the child order
 * and the list. Each view has the framework and plugin managers register plugins with it before it
 * loads, so its page can reach them. Script calls, frame changes and activity results reach the
 * right view by a window name (resolved by the parent component) and a popover name. For activity
 * results, a popup index and plugin id are packed into one int path and unpacked when the result
 * comes back.
 */
package com.jaltatia.mobile.hybridframework.engine;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.mobile.hybridframework.framework.FrameworkManager;
import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;
import com.jaltatia.mobile.hybridframework.framework.PluginData;
import com.jaltatia.mobile.hybridframework.framework.PluginManager;
import com.jaltatia.mobile.hybridframework.framework.RDCloudApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RDCloudWindow extends RelativeLayout {

    /**
     * Owning component; it creates the window's info, looks up sibling windows by name and carries
     * out removal and activity launches.
     */
    private RDCloudComponent mParentComponent;
    private LinkedList<RDCloudView> mViewList = new LinkedList<RDCloudView>();
    private LinkedList<PullToRefreshWebView> mPopupList = new LinkedList<PullToRefreshWebView>();
    // The popup that asked, by the index it had when it started an activity for a result
    private Map<Integer, PullToRefreshWebView> mResultPopups = new HashMap<Integer, PullToRefreshWebView>();
    private String mName;

    /**
     * The main view is always non-null after construction, since the constructor calls openWindow;
     * the lifecycle and script methods below depend on that.
     */
    private PullToRefreshWebView mMainView;

    /**
     * Window-scoped plugin objects keyed by class; onDetachedFromWindow destroys the window-scoped
     * ones and empties both maps.
     */
    private Map<Class<?>, InternalPluginBase> mInjectedFMJSObj = new HashMap<Class<?>, InternalPluginBase>();
    private Map<Class<?>, InternalPluginBase> mInjectedPluginJSObj = new HashMap<Class<?>, InternalPluginBase>();
    
    public RDCloudWindow(RDCloudComponent component,
                         String name,
                         int type,
                         String urls) {
        // The hosting activity is the view context, and mParentComponent must be set before
        // openWindow, which reads the component's name.
        super(component.getActivity());
        mParentComponent = component;
        mName = name;
        openWindow(name, type, urls);
    }


    public void openPopover(String popWindowName, Rect pos, int type, String url) {
        // Popover names are kept unique, because an existing name only raises that popover, and
        // the new position, type and url are not applied.
        PullToRefreshWebView popView = findPopByName(popWindowName);
        if (popView != null) {
            // 已经存在，只将这个view置顶即可
            bringToFront(popWindowName);
            return;
        }

        // 新建view
        RDCloudWindowInfo info = new RDCloudWindowInfo();
        // A popover is tagged with the main view's window name, not its own, and is told apart by
        // the pop name set below.
        info.windowName  = mMainView.getRefreshableView().getWindowName();
        info.componentName = mParentComponent.getName();
        info.width = pos.width();
        // Zero or negative sizes mean fill the parent; for example, a Rect of (10, 20, 10, 20) has
        // width 0 and gives a full-size popover offset by margins of 10 and 20.
        if (pos.width() <= 0) {
            info.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        info.height = pos.height();
        if (pos.height() <= 0) {
            info.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        info.type = type;
        info.data = url;

        // 创建弹出window,并装载弹出页面
        PullToRefreshWebView newPopView = new PullToRefreshWebView(this);
        newPopView.getRefreshableView().setPopName(popWindowName);
        newPopView.setOnRefreshListener(newPopView.getRefreshableView());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(info.width, info.height);
        lp.leftMargin = pos.left;
        lp.topMargin = pos.top;
        registerPlugins(newPopView.getRefreshableView()); // 注册插件后才能load页面
        newPopView.getRefreshableView().load(info);
        // Added last, both to the list and to the children, so the new popover is on top and the
        // list order still matches the stacking.
        mPopupList.addLast(newPopView);
        addView(newPopView, lp);

//popover打开动画
        Animation animation = AnimationUtils.loadAnimation(newPopView.getContext(), RDResourceManager.getInstance().getAnimId("alpha_in"));
        newPopView.startAnimation(animation);
    }

    /**
     * Returns the inner web view, not the pull-to-refresh wrapper held in mMainView.
     */
    public RDCloudView getmMainView() {
        return mMainView.getRefreshableView();
    }

    public void closePopover(String popWindowName, int type) {
        PullToRefreshWebView popView = findPopByName(popWindowName);
        if (popView != null) {
            // The popover is moved to the background and destroyed before it is taken out, so its
            // page gets both callbacks.
            popView.getRefreshableView().onBackground();
            popView.getRefreshableView().onDestroy();

//popover关闭动画
            AnimationSet animationSets = new AnimationSet(true);
            AlphaAnimation alsphaAnimation = new AlphaAnimation(1, 0);
            alsphaAnimation.setDuration(1000);
            animationSets.addAnimation(alsphaAnimation);
            animationSets.setFillBefore(false);//关键
            animationSets.setFillAfter(true);//关键
            popView.startAnimation(animationSets);
            Animation animation = AnimationUtils.loadAnimation(popView.getContext(), RDResourceManager.getInstance().getAnimId("alpha_out"));
            popView.startAnimation(animation);
            // Taken out with its animation running, the view stays drawn until the fade-out ends.
            this.removeView(popView);
            mPopupList.remove(popView);
        }
    }

    protected void openWindow(String windowName, int type, String url) {
        // Loading the URL already shown is skipped, so the current page and its state are kept.
        if (mMainView != null && mMainView.getRefreshableView().getUrl() != null
                && mMainView.getRefreshableView().getUrl().equals(url)) {
            // 已是同一页面，直接返回
            return;
        }
        // 封装成Info
        RDCloudWindowInfo info = new RDCloudWindowInfo();
        info.windowName = windowName;
        info.componentName = mParentComponent.getName();
        info.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        info.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        info.type = type;
        info.data = url;

        // 新建View
        if (mMainView != null) {
            // 已经新建过了，需要刷新
            removeView(mMainView);
        }
        mMainView = new PullToRefreshWebView(this);
        // Type 2 places the page between a title bar and a navigation bar; any other type fills
        // the window.
        if (type == 2) {
            addTopBottomBar(mMainView);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(mMainView, lp);
        }
        RDCloudView view = mMainView.getRefreshableView();
        mMainView.setOnRefreshListener(view);
        registerPlugins(view);
        view.load(info);

    }

    private void addTopBottomBar(final PullToRefreshWebView webView) {
        // Being clickable lets the window take touches on its blank areas, so they do not fall
        // through to whatever lies beneath it.
        setClickable(true);
        setFocusable(true);
        setBackgroundResource(android.R.color.white);

        // 添加上title bar
        RDResourceManager rdrm = RDResourceManager.getInstance();
        RelativeLayout titleBar = (RelativeLayout) LayoutInflater.from(getContext()).inflate(rdrm.getLayoutId("layout_url_title_bar"), null);
        // The title bar uses the same height dimension as the bottom bar, so both bars are equally
        // tall.
        RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getContext().getResources().getDimensionPixelSize(rdrm.getResDimenId("url_bottom_bar_height")));
        titleBarParams.addRule(ALIGN_PARENT_TOP, TRUE);
        addView(titleBar, titleBarParams);
        mHttpTitleTV = (TextView) titleBar.findViewById(rdrm.getId("type_url_title_bar_title"));
        mHtppProgressBar = (ProgressBar) titleBar.findViewById(rdrm.getId("type_url_top_bar_progress"));
        ImageView backButton = (ImageView) titleBar.findViewById(rdrm.getId("type_url_title_bar_back"));
        // The title bar's back button closes the whole window through back(); page history is
        // handled by the bottom bar instead.
        OnClickListener backClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        };
        backButton.setOnClickListener(backClickListener);

        // 添加下方bottom bar;
        final RelativeLayout bottomBar = (RelativeLayout) LayoutInflater.from(getContext()).inflate(rdrm.getLayoutId("layout_url_bottom_bar"), null);
        RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getContext().getResources().getDimensionPixelSize(rdrm.getResDimenId("url_bottom_bar_height")));
        bottomBarParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        addView(bottomBar, bottomBarParams);
        ImageView leftButton = (ImageView) bottomBar.findViewById(rdrm.getId("type_url_bottom_bar_left"));
        ImageView centerButton = (ImageView) bottomBar.findViewById(rdrm.getId("type_url_bottom_bar_center"));
        ImageView rightButton = (ImageView) bottomBar.findViewById(rdrm.getId("type_url_bottom_bar_right"));

        // Left goes back in the page history, center reloads and right goes forward; all three
        // buttons share this listener, which tells them apart by view id.
        OnClickListener buttonClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == rdrm.getId("type_url_bottom_bar_left")) {
                    webView.getRefreshableView().goBack();
                } else if (v.getId() == rdrm.getId("type_url_bottom_bar_center")) {
                    webView.getRefreshableView().reload();
                }
                
                if (v.getId() == rdrm.getId("type_url_bottom_bar_right")) {
                    webView.getRefreshableView().goForward();
                }
            }
        };

        leftButton.setOnClickListener(buttonClickListener);
        centerButton.setOnClickListener(buttonClickListener);
        rightButton.setOnClickListener(buttonClickListener);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The web view sits between the two bars through these rules, which rely on the ids the
        // inflated bars carry.
        lp.addRule(ABOVE, bottomBar.getId());
        lp.addRule(BELOW, titleBar.getId());
        addView(webView, lp);
    }

    private TextView mHttpTitleTV;
    /**
     * Does nothing unless the type 2 bars were built, since only addTopBottomBar sets the title
     * view.
     */
    void setHttpTitle(String title) {
        if (mHttpTitleTV != null) {
            mHttpTitleTV.setText(title);
        }
    }

    private ProgressBar mHtppProgressBar;
    /**
     * Like setHttpTitle, this only acts when the type 2 title bar exists.
     */
    void setHttpProgress(int progress) {
        if (mHtppProgressBar != null) {
            mHtppProgressBar.setProgress(progress);
            if (progress >= 100 || mHtppProgressBar.getVisibility() != View.GONE) {
            }
        }
    }

    public void closeWindow(String windowName) {
        mParentComponent.removeWindow(this);
    }

    public void closeSelf() {
        mParentComponent.removeWindow(this);
    }

    // 执行目标Window的js代码
    public void evaluateJavascript(String windowName, String jscode) {
        // The target window comes from the parent component and may be this window itself.
        RDCloudWindow rdWindow = findWindowByName(windowName);
        if (rdWindow != null)
            rdWindow.mMainView.getRefreshableView().evaluateJavascript(jscode, null);
    }

    // 执行本windows的js代码
    public void evalutateJavascript(String jscode) {
        mMainView.getRefreshableView().evaluateJavascript(jscode, null);
    }

    // 执行目标Window的Pop的js代码
    public void evaluatePopJavascript(String windowName, String popName, String script) {
        RDCloudWindow rdWindow = findWindowByName(windowName);
        if (rdWindow == null)
            return;
        PullToRefreshWebView popView = findPopView(rdWindow.mPopupList, popName);
        if (popView != null)
            popView.getRefreshableView().evaluateJavascript(script, null);
    }

    /**
     * Dispatches by which names are given: neither gives this window's main view, both give a
     * popover of the named window, only pop gives this window's popover and only win gives the
     * named window's main view.
     */
    void evalutateJavascript(String win, String pop, String script) {
        boolean winEmpty = TextUtils.isEmpty(win);
        boolean popEmpty = TextUtils.isEmpty(pop);

        if (winEmpty && popEmpty) {
            evalutateJavascript(script);
        } else if (!popEmpty && !winEmpty) {
            evaluatePopJavascript(win, pop, script);
        } else if (!popEmpty) {
            PullToRefreshWebView popView = findPopView(mPopupList, pop);
            if (popView != null)
                popView.getRefreshableView().evaluateJavascript(script, null);
        } else if (!winEmpty) {
            evaluateJavascript(win, script);
        }
    }

    /**
     * Returns the first popover with the given name, or null; getPopName must be non-null, as
     * openPopover always sets it.
     */
    private PullToRefreshWebView findPopView(List<PullToRefreshWebView> viewList, String popName) {
        PullToRefreshWebView curView = null;
        for(PullToRefreshWebView v : viewList) {
            if (v.getRefreshableView().getPopName().equals(popName)) {
                curView = v;
                break;
            }
        }
        return curView;
    }

    public void sendPopoverToBack(String popName) {
        PullToRefreshWebView curPop = findPopByName(popName);
        if (curPop != null) {
            // Re-added at the child index of the current lowest popover, so it ends up beneath
            // every other popover but still above the main view and bars.
            this.removeView(curPop);
            mPopupList.remove(curPop);
            if (mPopupList.isEmpty()) {
                // With no other popovers, addView appends it as the last child, which is still the
                // only popover position.
                this.addView(curPop);
            } else {
                PullToRefreshWebView tempView = mPopupList.getFirst();
                int index = this.indexOfChild(tempView);
                this.addView(curPop, index);
            }
            // Put first in the list to match its new place as the lowest popover.
            mPopupList.addFirst(curPop);
        }

    }

    // 将本窗口的弹窗置顶
    public void bringToFront(String popName) {
        PullToRefreshWebView view = null;
        for (PullToRefreshWebView v : mPopupList) {
            if (v.getRefreshableView().getPopName().equals(popName)) {
                view = v;
                break;
            }
        }
        if (view != null) {
            // View.bringToFront moves the popover to the end of the children, so it is moved to
            // the end of the list as well.
            view.bringToFront();
            mPopupList.remove(view);
            mPopupList.add(view);
        }
    }
    
    /**
     * Same as bringToFront(popName), but acts on the popovers of the named window, found through
     * the parent component.
     */
    public void bringToFront(String windowName, String popName) {
        RDCloudWindow rdWindow = findWindowByName(windowName);
        if (rdWindow != null) {
            PullToRefreshWebView view = null;
            for (PullToRefreshWebView v : rdWindow.mPopupList) {
                if (v.getRefreshableView().getPopName().equals(popName)) {
                    view = v;
                    break;
                }
            }
            if (view != null) {
                view.bringToFront();
                rdWindow.mPopupList.remove(view);
                rdWindow.mPopupList.add(view);
            }
        }
    }

    public void bringPopoverToAbove(String curPop, String destPop) {
        PullToRefreshWebView curView = null;
        PullToRefreshWebView destView = null;
        for(int i = 0; i < mPopupList.size(); ++i) {
            PullToRefreshWebView view = mPopupList.get(i);
            String popName = view.getRefreshableView().getPopName();
            // If both names are equal, only curView is set, so nothing moves.
            if (popName.equals(curPop)) {
                curView = view;
            } else if (popName.equals(destPop)) {
                destView = view;
            }
            if (curView != null && destView != null) {
                break;
            }
        }

        if (curView != null && destView != null) {
            this.removeView(curView);
            // Measured after curView is removed, so dest plus one is the slot right above dest;
            // for example, the list A, B, C with A moved above C becomes B, C, A.
            int destIndex = this.indexOfChild(destView) + 1;
            if (destIndex != -1) {
                this.addView(curView, destIndex);
            }
            mPopupList.remove(curView);
            int destObjIndex = mPopupList.indexOf(destView) + 1;
            mPopupList.add(destObjIndex, curView);
        }
    }

    public void bringPopoverToBelow(String curPop, String destPop) {
        PullToRefreshWebView curView = null;
        PullToRefreshWebView destView = null;
        for(int i = 0; i < mPopupList.size(); ++i) {
            PullToRefreshWebView view = mPopupList.get(i);
            String popName = view.getRefreshableView().getPopName();
            if (popName.equals(curPop)) {
                curView = view;
            } else if (popName.equals(destPop)) {
                destView = view;
            }
            if (curView != null && destView != null) {
                break;
            }
        }
        
        if (curView != null && destView != null) {
            this.removeView(curView);
            // Inserting at dest's own index puts curView right below it; for example, the list A,
            // B, C with C moved below A becomes C, A, B.
            int viewIndex = this.indexOfChild(destView);
            if (viewIndex != -1) {
                this.addView(curView, viewIndex);
            }
            mPopupList.remove(curView);
            mPopupList.add(mPopupList.indexOf(destView), curView);
        }
    }
    
    private RDCloudWindow findWindowByName(String windowName) {
        return mParentComponent.findWindowByName(windowName);
    }

    protected boolean needExit() {
        return true;
    }

    /**
     * Each view must be registered before it loads; the framework manager goes first, then the
     * plugin manager.
     */
    private void registerPlugins(RDCloudView rdView) {
        // 向rdView注册插件
        FrameworkManager fm = RDCloudApplication.getApp().getFrameworkManager();
        fm.registerPlugin(rdView);
        PluginManager pm = RDCloudApplication.getApp().getPluginManager();
        pm.registerPlugin(rdView);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only window-scoped objects get onDestroy; objects with any other scope are just dropped
        // from the maps.
        Iterator<InternalPluginBase> iter = mInjectedFMJSObj.values().iterator();
        while(iter.hasNext()) {
            InternalPluginBase obj = iter.next();
            if (obj.getPluginData().mScope == PluginData.Scope.window) {
                obj.onDestroy();
            }
        }
        mInjectedFMJSObj.clear();

        iter = mInjectedPluginJSObj.values().iterator();
        while(iter.hasNext()) {
            InternalPluginBase obj = iter.next();
            if (obj.getPluginData().mScope == PluginData.Scope.window) {
                obj.onDestroy();
            }
        }
        mInjectedPluginJSObj.clear();
        super.onDetachedFromWindow();
    }
    
    public String getName() {
        return mName;
    }

    public boolean canBack() {
        return mViewList.size() > 0;
    }

    /**
     * Closes the window through closeWindow instead of going back in the page history.
     */
    public void back() {
        closeWindow(getName());
    }

    public RDCloudComponent getRDCloudComponent() {
        return mParentComponent;
    }

    /**
     * These lifecycle calls go only to the main view; popovers get onBackground and onDestroy from
     * closePopover.
     */
    protected void onLoad() {
        mMainView.getRefreshableView().onLoad();
    }

    protected void onForeground() {
        mMainView.getRefreshableView().onForeground();
    }

    protected void onBackground() {
        mMainView.getRefreshableView().onBackground();
    }

    protected void onDestroy() {
        mMainView.getRefreshableView().onDestroy();
    }

    /**
     * Each open popover is told as well as the main view, so each one can adapt to the new
     * configuration.
     */
    public void onWindowSizeChanged(Configuration newConfig) {
        mMainView.getRefreshableView().onSizeChanged(newConfig);
        for(PullToRefreshWebView pop : mPopupList) {
            pop.getRefreshableView().onSizeChanged(newConfig);
        }
    }

    public void setWindowFrame(int x, int y, int width, int height) {
        // Assumes the parent gives margin layout params; if there are none yet, RelativeLayout
        // params are created with the given size.
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        lp.leftMargin = x;
        lp.topMargin = y;
        setLayoutParams(lp);
    }

    public void setPopFrame(String popName, int x, int y, int width, int height) {
        PullToRefreshWebView toSetView = findPopView(mPopupList, popName);
        if (toSetView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toSetView.getLayoutParams();
            if (lp == null) {
                lp = new RelativeLayout.LayoutParams(width, height);
            } else {
                lp.width = width;
                lp.height = height;
            }
            // Only zero is mapped to MATCH_PARENT here, unlike openPopover; negative values pass
            // through as the layout constants, so -2 gives WRAP_CONTENT.
            if (lp.width == 0) {
                lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            if (lp.height == 0) {
                lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            lp.leftMargin = x;
            lp.topMargin = y;
            toSetView.setLayoutParams(lp);
        }
    }
    
    public void setWindowVisible(boolean visible) {
        // INVISIBLE keeps the window's space in the layout, unlike GONE.
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    // path低8位为插件id，8～15位为容器索引(0xFF表示主视图，否则为弹窗在列表中的位置)
    public void startActivityForResult(RDCloudView rdCloudView, Intent intent, int requestCode, int pluginId) {
        // Worked example: a popup at index 2 calling for plugin 5 gives 2 shifted left by 8, which
        // is 0x200, and a path of 0x205; the main view gives 0xFF05.
        int containerTag = 0xFF;
        // A view found in neither the main view nor the popups keeps the tag 0xFF, so its result
        // goes to the main view; plugin ids and popup indexes must fit in eight bits, and index
        // 255 would read as the main view.
        if (rdCloudView != mMainView.getRefreshableView()) {
            for (int i = 0; i < mPopupList.size(); ++i) {
                if (mPopupList.get(i).getRefreshableView() == rdCloudView) {
                    containerTag = i;
                    // The popup is kept by its index, so the result reaches it even if the popups
                    // are reordered before the result comes back.
                    mResultPopups.put(i, mPopupList.get(i));
                    break;
                }
            }
        }
        containerTag <<= 8;
        int path = pluginId | containerTag;
        getRDCloudComponent().startActivityForResult(this, containerTag, intent, requestCode, path);
    }

    /**
     * Reverses the packing in startActivityForResult. Example: path 0x205 selects popup index 2
     * and plugin 5. The popup that had the index when the request started receives the result,
     * while it is open.
     */
    public void onActivityResult(int path, int requestCode, int resultCode, Intent data) {
        int containerTag = (path >> 8) & 0xFF;
        PullToRefreshWebView container;
        if (containerTag == 0xFF) {
            container = mMainView;
        } else {
            container = mResultPopups.get(containerTag);
            // If no popup was stored for the index, the lookup gives null and contains is false,
            // so the result is dropped.
            if (!mPopupList.contains(container)) {
                return;
            }
        }
        int pluginId = path & 0xFF;

        // The result goes to both the framework object and the plugin object registered under the
        // plugin id, whichever exist.
        Map<Integer, InternalPluginBase> fmObjs = container.getRefreshableView().getInjectedFMJSObj();
        InternalPluginBase fmObj = fmObjs.get(pluginId);
        if (fmObj != null) {
            fmObj.onActivityResult(requestCode, resultCode, data);
        }
        Map<Integer, InternalPluginBase> pluginObjs = container.getRefreshableView().getInjectedPluginJSObj();
        InternalPluginBase pluginObj = pluginObjs.get(pluginId);
        if (pluginObj != null) {
            pluginObj.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * These return the live maps, not copies; entries put into them are cleaned up in
     * onDetachedFromWindow.
     */
    public Map<Class<?>, InternalPluginBase> getInjectedFMJSObj() {
        return mInjectedFMJSObj;
    }

    public Map<Class<?>, InternalPluginBase> getInjectedPluginJSObj() {
        return mInjectedPluginJSObj;
    }
    
    public void setPopoverVisible(String popName, boolean visible) {
        PullToRefreshWebView popView = findPopByName(popName);
        if (popView != null) {
            // INVISIBLE keeps the popover in the list and the layout, so its order and frame are
            // unchanged when it is shown again.
            popView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    /**
     * Same search as findPopView, but always over this window's own popovers.
     */
    protected PullToRefreshWebView findPopByName(String popName) {
        final Iterator<PullToRefreshWebView> iter = mPopupList.iterator();
        while(iter.hasNext()) {
            final PullToRefreshWebView pop = iter.next();
            if (pop.getRefreshableView().getPopName().equals(popName)) {
                return pop;
            }
        }
        return null;
    }
    
    /**
     * Returns the live list, ordered from the lowest popover to the top one; changing it without
     * moving the children breaks that order.
     */
    LinkedList<PullToRefreshWebView> getPopupList() {
        return mPopupList;
    }

}
