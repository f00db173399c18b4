/*
 * Starts a hybrid web app process. onCreate configures WebView drawing, cookies, the image loader
 * and the crash handler, then starts a background thread that copies bundled assets into app
 * storage when the stored application.xml version differs and initialises component info. That
 * thread then posts to the main thread, which builds the JavaScript rd.require function from the
 * built-in framework plugins and from plugins.xml and appends it to RDCloudScript.RDScript.
 * Completion is published through the static load flag and a LOAD_FINISHED broadcast. Other
 * helpers copy plugin jars and native libraries out of assets and build a DexClassLoader over
 * them, then extend the context class loader's native library directories by reflection.
 */
package com.jaltatia.mobile.hybridframework.framework;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.jaltatia.mobile.hybridframework.engine.RDCloudScript;
import com.jaltatia.mobile.hybridframework.engine.RDCloudSystemInfo;
import com.jaltatia.mobile.hybridframework.framework.Manager.I18n;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManagerFactory;
import com.jaltatia.mobile.hybridframework.framework.Manager.acceleration.accelerometer;
import com.jaltatia.mobile.hybridframework.framework.Manager.actionsheet.actionSheet;
import com.jaltatia.mobile.hybridframework.framework.Manager.appcontrol.AppWidget;
import com.jaltatia.mobile.hybridframework.framework.Manager.appcontrol.Window;
import com.jaltatia.mobile.hybridframework.framework.Manager.appcontrol.component;
import com.jaltatia.mobile.hybridframework.framework.Manager.audio.audio;
import com.jaltatia.mobile.hybridframework.framework.Manager.camera.camera;
import com.jaltatia.mobile.hybridframework.framework.Manager.contacts.contacts;
import com.jaltatia.mobile.hybridframework.framework.Manager.database.dataBase;
import com.jaltatia.mobile.hybridframework.framework.Manager.decryptkey.DecryptKeyManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.device.device;
import com.jaltatia.mobile.hybridframework.framework.Manager.device.display;
import com.jaltatia.mobile.hybridframework.framework.Manager.device.networkInfo;
import com.jaltatia.mobile.hybridframework.framework.Manager.device.os;
import com.jaltatia.mobile.hybridframework.framework.Manager.device.screen;
import com.jaltatia.mobile.hybridframework.framework.Manager.downloader.Downloader;
import com.jaltatia.mobile.hybridframework.framework.Manager.file.FileManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.gallery.gallery;
import com.jaltatia.mobile.hybridframework.framework.Manager.geolocation.geolocation;
import com.jaltatia.mobile.hybridframework.framework.Manager.http.HttpManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.log.LogManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.message.Message;
import com.jaltatia.mobile.hybridframework.framework.Manager.module.ModuleUpdate;
import com.jaltatia.mobile.hybridframework.framework.Manager.progress.progress;
import com.jaltatia.mobile.hybridframework.framework.Manager.socketmanager.SocketManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.properties.PropertiesManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.storage.storage;
import com.jaltatia.mobile.hybridframework.framework.Manager.toast.ToastManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.zip.zip;
import com.jaltatia.mobile.hybridframework.util.AssetUtil;
import com.jaltatia.mobile.hybridframework.util.CpuUtil;
import com.jaltatia.mobile.hybridframework.util.ResourceUtil;
import com.jaltatia.mobile.hybridframework.util.XmlUtil;
import com.jaltatia.mobile.statistics.library.exception.CrashHandler;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * APP入口
 * 
 */
public class RDCloudApplication extends Application {
    /**
     * Assigned only in the main-thread runnable posted by the init thread, so getFrameworkManager
     * returns null until loading finishes.
     */
    private FrameworkManager mFrameworkManager;
    /**
     * Stays null if parsing plugins.xml throws XmlPullParserException or IOException, because only
     * the FileNotFoundException branch assigns a fallback instance.
     */
    private PluginManager mPluginManager;
    /**
     * Set near the start of onCreate, so getApp returns null only before the Application is
     * created.
     */
    private static RDCloudApplication mAPP;
    private File mCacheFolder;
    public static final String TAG = RDCloudApplication.class.getName();
    private CrashHandler mCrashHandler;
    /**
     * Shared counter behind getAtomicId; static, so ids are unique across the whole process rather
     * than per instance.
     */
    private static AtomicInteger mInteger = new AtomicInteger();

    /**
     * Written once, on the main thread, after the rd.require script has been appended; it never
     * goes back to false.
     */
    private static boolean sIsLoadFinish;

    /**
     * Asset file names under hybrid/plugin/jar, filled by copyJar or lazily by initClassLoader,
     * and used to build the dex path.
     */
    private String[] mPluginJars;
    /**
     * Asset file names under hybrid/plugin/jar_dependencies, listed lazily in initClassLoader and
     * appended after the plugin jars in the dex path.
     */
    private String[] mPluginDependJars;
    /**
     * Asset folder that copyLib reads native libraries from; the copies land in an armeabi folder
     * under the plugin resource path.
     */
    private static final String mDexLib = "hybrid/plugin/armeabi";

    private static final String mDexJar = "hybrid/plugin/jar";
    private static final String mDexJarDepend = "hybrid/plugin/jar_dependencies";
    private static final String mOptFile = "hybrid/plugin/out";

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        // Whole-document drawing has to be enabled before any WebView is created, and the API
        // exists only from level 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= 21 ) {
            WebView.enableSlowWholeDocumentDraw();
        }

        // Runs first so the utility is ready for the code that follows.
        ResourceUtil.init(this);
        // Assigned before the init thread starts because copyResource reads assets through
        // getApp().
        mAPP = this;
        // 初始化系统信息
        RDCloudSystemInfo.getInstance().init(this);
        // Cookie handling is set up once per process: cookies are accepted, session cookies are
        // dropped so each start begins without them, and expired cookies are purged.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeExpiredCookie();
        mCacheFolder = getCacheDir();
        super.onCreate();
        // Must run before any screen asks ImageLoader for an image, since ImageLoader needs init
        // before use.
        initImageLoader();

        // 开启线程复制资源.解析plguin.xml
        // Copying must finish before RDComponentInfoManager.init and before plugins.xml is read,
        // because both read the copied files.
        new Thread("init-resource-thread") {
            @Override
            public void run() {
                // Runs off the main thread, so a large asset copy does not block application
                // start.
                copyResource();
                RDComponentInfoManager.getInstance().init();
                // 通知主线程解析插件信息.将相关的插件信息转为js.保存在script中.
                new Handler(getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        // The finished string has the form rd.require=function(name){<guard and
                        // log><framework JS><plugin JS>};. If plugins.xml cannot be read, the
                        // plugin part is an empty string and the body holds only the framework
                        // code.
                        String funcHeader = "rd.require=function(name){";
                        String funcFirstPart = "if (!arguments || arguments.length == 0){return;} console.log(arguments[0]);";
                        String funcFooter = "};";

                        StringBuffer sb = new StringBuffer();
                        sb.append(funcHeader);
                        sb.append(funcFirstPart);
                        // The framework script is appended before the plugin script, so inside the
                        // function body the built-in plugin code always comes first.
                        sb.append(initFrameworkManager());
                        sb.append(initPluginManager());
                        sb.append(funcFooter);
                        // Concatenated onto the global script, not assigned, so any script already
                        // held in RDScript is kept in front of rd.require.
                        RDCloudScript.RDScript = RDCloudScript.RDScript + sb.toString();
                        // Set before the broadcast, so a receiver that reacts to it, or code that
                        // checks isLoadFinished afterwards, sees true.
                        sIsLoadFinish = true;

                        RDCloudApplication.this.sendBroadcast(new Intent(WelcomeActivity.LOAD_FINISHED));
                    }
                });
            }
        }.start();

        // Installed at the end of onCreate, after the init thread has already been started.
        mCrashHandler = CrashHandler.getInstance();
        mCrashHandler.init(this);

    }

    private void initImageLoader() {

        // LIFO processing loads the most recently requested images first. The memory cache may use
        // 30 percent of available memory and keeps only one size per image. Disc cache file names
        // are MD5 hashes of the image URI.
        ImageLoaderConfiguration.Builder loaderCfgBuilder = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheSizePercentage(30);
        ImageLoader.getInstance().init(loaderCfgBuilder.build());
    }


    /**
     * Lets code that starts after the LOAD_FINISHED broadcast has already gone out check
     * completion directly.
     */
    public static boolean isLoadFinished() {
        return sIsLoadFinish;
    }

    /**
     * Registers the built-in plugin classes on a new FrameworkManager and returns the JavaScript
     * it generates for them. It is called on the main thread during load, and each call replaces
     * the previous manager.
     */
    private String initFrameworkManager() {

        mFrameworkManager = new FrameworkManager();

        mFrameworkManager.addPlugin(progress.class);
        mFrameworkManager.addPlugin(DecryptKeyManager.class);
        mFrameworkManager.addPlugin(AppWidget.class);
        mFrameworkManager.addPlugin(Message.class);

        // device info
        mFrameworkManager.addPlugin(device.class);
        mFrameworkManager.addPlugin(display.class);
        mFrameworkManager.addPlugin(networkInfo.class);
        mFrameworkManager.addPlugin(os.class);
        mFrameworkManager.addPlugin(screen.class);
        mFrameworkManager.addPlugin(accelerometer.class);
        mFrameworkManager.addPlugin(dataBase.class);
        mFrameworkManager.addPlugin(ResManager.class);
        mFrameworkManager.addPlugin(I18n.class);
        mFrameworkManager.addPlugin(audio.class);
        mFrameworkManager.addPlugin(camera.class);
        mFrameworkManager.addPlugin(accelerometer.class);

        mFrameworkManager.addPlugin(Window.class);
        mFrameworkManager.addPlugin(component.class);
        mFrameworkManager.addPlugin(geolocation.class);
        mFrameworkManager.addPlugin(storage.class);

        mFrameworkManager.addPlugin(zip.class);
        mFrameworkManager.addPlugin(gallery.class);
        mFrameworkManager.addPlugin(Downloader.class);

        mFrameworkManager.addPlugin(ToastManager.class);
        mFrameworkManager.addPlugin(LogManager.class);
        mFrameworkManager.addPlugin(gallery.class);
        mFrameworkManager.addPlugin(ModuleUpdate.class);
        mFrameworkManager.addPlugin(PropertiesManager.class);
        mFrameworkManager.addPlugin(HttpManager.class);
        mFrameworkManager.addPlugin(actionSheet.class);
        mFrameworkManager.addPlugin(FileManager.class);
        mFrameworkManager.addPlugin(contacts.class);
        mFrameworkManager.addPlugin(SocketManager.class);

        // The returned script is placed inside the rd.require function body by onCreate.
        return mFrameworkManager.genJavascript();
    }

    /**
     * 解析plugin.xml文件 注册插件信息
     */
    private String initPluginManager() {
        // 拿到plugin.xml的流 解析插件信息.
        try {
            String xmlPath = ResManagerFactory.getResManager().getPath(ResManager.PLUGIN_URI) + File.separator
                    + "plugins.xml";
            FileReader reader = new FileReader(xmlPath);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser;

            parser = factory.newPullParser();
            parser.setInput(reader);
            // The parser is handed over already positioned at the start of the document;
            // PluginManager reads the plugin entries from it.
            mPluginManager = new PluginManager(parser, new LinkedList<StringBuffer>(), this);

            String s = mPluginManager.genJavascript();
            reader.close();
            return s;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing plugins.xml still yields a PluginManager, built with a null parser, so
            // getPluginManager is non-null in that case.
            mPluginManager = new PluginManager(null, new LinkedList<StringBuffer>(), this);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only on failure, adding nothing to rd.require.
        return "";
    }

    public PluginManager getPluginManager() {
        return mPluginManager;
    }

    public FrameworkManager getFrameworkManager() {
        return mFrameworkManager;
    }

    public static RDCloudApplication getApp() {
        return mAPP;
    }

    /**
     * Returns ids 0, 1, ... up to Integer.MAX_VALUE - 1, then wraps to 0; MAX_VALUE itself and
     * negative values are never returned. For example, when the counter holds MAX_VALUE - 1 that
     * value is returned and the counter becomes MAX_VALUE; the next call resets it to 0 and
     * returns 0. synchronized keeps the check-and-reset together with the increment for callers of
     * this method.
     */
    public static synchronized int getAtomicId() {
        if (mInteger.get() == Integer.MAX_VALUE)
            mInteger.set(0);
        return mInteger.getAndIncrement();
    }

    /**
     * A path beginning with the file separator is opened from the file system; any other path is
     * treated as an asset name. A null path and a failed open both end in NullPointerException, so
     * this never returns null.
     */
    private InputStream getInput(String path) {
        if (path != null) {
            try {
                if (path.startsWith(File.separator)) {
                    return new FileInputStream(new File(path));
                } else {
                    return this.getAssets().open(path);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        throw new NullPointerException("path is null.");
    }

    /**
     * 复制资源
     */
    private void copyResource() {
        // Copies the bundled hybrid assets into resource storage when the installed
        // application.xml is missing, has no version, or has a version different from the bundled
        // one. For example, stored 1.0 against bundled 1.1 copies everything, while equal versions
        // copy nothing.
        ResManager rm = ResManagerFactory.getResManager();

        boolean isCopy = false;
        File oldAppInfoFile = new File(rm.getPath(ResManager.APP_URI), "application.xml");
        if (!oldAppInfoFile.exists()) {
            isCopy = true;
        } else {
            String comXmlPath = rm.getPath(ResManager.APP_URI) + File.separator + "application.xml";

            try {
                InputStream in = getInput(comXmlPath);
                if (in != null) {

                    // Both files are parsed into RDApplicationInfo so that only their version
                    // fields are compared.
                    RDApplicationInfo oldAppInfo = XmlUtil.readXml(in, RDApplicationInfo.class);
                    RDApplicationInfo newAppInfo = XmlUtil.readXml(
                            getApp().getAssets().open("hybrid/app/application.xml"), RDApplicationInfo.class);
                    if (oldAppInfo.version == null) {
                        isCopy = true;
                    } else if (!oldAppInfo.version.equals(newAppInfo.version)) {
                        isCopy = true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // application.xml is copied first, followed by the component, i18n string, plugin, icon,
        // splash and properties folders and the single pluginConfigs.xml and key.enc files. The
        // whole hybrid/plugin asset folder is copied, which includes the jar folders that
        // initClassLoader later points at.
        if (isCopy) {
            String to = rm.getPath(ResManager.APP_URI) + File.separator + "application.xml";
            String from = "hybrid/app/application.xml";
            String fromPath = "hybrid/app/component";
            String toPath = rm.getPath(ResManager.COMPONENTS_URI);
            AssetUtil.copyAssetFile(this.getAssets(), from, to);
            AssetUtil.copyAssetFolder(this.getAssets(), fromPath, toPath);
            fromPath = "hybrid/app/i18n/string";
            toPath = rm.getPath("res://i18n/string");
            AssetUtil.copyAssetFolder(this.getAssets(), fromPath, toPath);
            fromPath = "hybrid/plugin";
            toPath = rm.getPath(ResManager.PLUGIN_URI);
            AssetUtil.copyAssetFolder(this.getAssets(), fromPath, toPath);
            fromPath = "hybrid/app/icon";
            toPath = rm.getPath(ResManager.APP_URI) + "/icon";
            AssetUtil.copyAssetFolder(this.getAssets(), fromPath, toPath);
            fromPath = "hybrid/app/splash";
            toPath = rm.getPath(ResManager.APP_URI) + "/splash";
            AssetUtil.copyAssetFolder(this.getAssets(), fromPath, toPath);
            fromPath = "hybrid/app/properties";
            toPath = rm.getPath(ResManager.APP_URI) + "/properties";
            AssetUtil.copyAssetFolder(this.getAssets(), fromPath, toPath);
            fromPath = "hybrid/app/pluginConfigs.xml";
            toPath = rm.getPath(ResManager.APP_URI) + "/pluginConfigs.xml";
            AssetUtil.copyAssetFile(this.getAssets(), fromPath, toPath);
            fromPath = "hybrid/app/key.enc";
            toPath = rm.getPath(ResManager.APP_URI) + "/key.enc";
            AssetUtil.copyAssetFile(this.getAssets(), fromPath, toPath);
        }
    }

    /**
     * Counts every entry below a folder, both files and subfolders, recursively; null or a plain
     * file gives 0. For example, a folder holding two files and one subfolder with three files
     * gives 3 + 3 = 6.
     */
    private int getItemCount(File folder) {
        if (folder == null || folder.isFile()) {
            return 0;
        } else {
            File[] files = folder.listFiles();
            int count = 0;
            for (File f : files) {
                if (f.isDirectory()) {
                    count += getItemCount(f);
                }
            }
            return files.length + count;
        }
    }

    /**
     * Returns true only when the two version strings differ and both reads finish without an
     * exception. Because getApplicationVersion yields an empty string on failure, two unreadable
     * files compare equal and give false, while one readable file gives true.
     */
    private boolean isExistsNewVersion(String pFrom, String pTo) {
        boolean isNewVersion = false;

        try {
            String fromVersion = getApplicationVersion(pFrom);
            String toVersion = getApplicationVersion(pTo);

            if (fromVersion.equals(toVersion)) {
                isNewVersion = false;
            } else {
                isNewVersion = true;
            }
        } catch (Exception e) {
            Log.e("解析失败" + getClass().getName(), e.getMessage());
        }
        return isNewVersion;
    }

    /**
     * Returns the text of the first version element found anywhere in the document, stopping
     * there. It returns an empty string when there is no such tag, no parser, or a parse error.
     */
    private String getApplicationVersion(String pApplicationPath) {
        try {
            XmlPullParser xmlParser = XmlUtil.getXmlPullParser(pApplicationPath);
            String version = "";
            if (xmlParser != null) {
                int evtType = xmlParser.getEventType();
                while (evtType != XmlPullParser.END_DOCUMENT) {
                    switch (evtType) {
                    case XmlPullParser.START_TAG: {
                        String tag = xmlParser.getName();
                        if (tag != null && tag.equals("version")) {
                            version = xmlParser.nextText();
                            Log.e("version", version + "...");
                            return version;
                        }
                        break;
                    }
                    }
                    evtType = xmlParser.next();
                }
            }

        } catch (Exception e) {
            Log.e("解析失败" + getClass().getName(), e.getMessage());
        }
        return "";
    }

    /**
     * Copies each file from the hybrid/plugin/armeabi asset folder into armeabi under the plugin
     * resource path with a 1 KB buffer. FileOutputStream truncates, so existing copies are
     * overwritten.
     */
    private void copyLib() {
        InputStream in = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            String path = ResManagerFactory.getResManager().getPath(ResManager.PLUGIN_URI);

            File targetFolder = new File(path, "armeabi");
            if (!targetFolder.exists()) {
                targetFolder.mkdirs();
            }
            // An empty asset folder lists zero names, so the loop is skipped and only the target
            // folder is created.
            String[] libs = getAssets().list(mDexLib);
            int libsLength = libs.length;
            if (libsLength > 0)
                for (int i = 0; i < libsLength; i++) {
                    in = getAssets().open(mDexLib + File.separator + libs[i]);
                    File file = new File(targetFolder, libs[i]);
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    bis = new BufferedInputStream(in);
                    fos = new FileOutputStream(file);
                    byte[] b = new byte[1024];
                    int len;
                    while ((len = bis.read(b)) != -1) {
                        fos.write(b, 0, len);
                    }
                    fos.flush();
                    in.close();
                    bis.close();
                }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null && bis != null && fos != null) {
                try {
                    in.close();
                    bis.close();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same copy loop as copyLib, but for the plugin jars into the jar folder. It also records the
     * listed names in mPluginJars so initClassLoader can reuse them without listing assets again.
     */
    private void copyJar() {
        InputStream in = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            String path = ResManagerFactory.getResManager().getPath(ResManager.PLUGIN_URI);

            File targetFolder = new File(path, "jar");
            // Cleared first so that, if listing throws, the field is left null and initClassLoader
            // lists the assets again itself.
            mPluginJars = null;
            if (!targetFolder.exists()) {
                targetFolder.mkdirs();
            }
            mPluginJars = getAssets().list(mDexJar);
            int jarLength = mPluginJars.length;
            if (jarLength > 0)
                for (int i = 0; i < jarLength; i++) {
                    in = getAssets().open(mDexJar + File.separator + mPluginJars[i]);
                    File file = new File(targetFolder, mPluginJars[i]);
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    bis = new BufferedInputStream(in);
                    fos = new FileOutputStream(file);
                    byte[] b = new byte[1024];
                    int len;
                    while ((len = bis.read(b)) != -1) {
                        fos.write(b, 0, len);
                    }
                    fos.flush();
                    in.close();
                    bis.close();
                }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null && bis != null && fos != null) {
                try {
                    in.close();
                    bis.close();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private void initClassLoader() {
        // Builds a colon-separated dex path from the plugin jars followed by their dependencies.
        // For example, jars [a.jar] and dependencies [b.jar] give
        // <plugin>/jar/a.jar:<plugin>/jar_dependencies/b.jar.
        try {
            if (mPluginJars == null) {
                mPluginJars = getAssets().list(mDexJar);
            }
            if (mPluginDependJars == null) {
                mPluginDependJars = getAssets().list(mDexJarDepend);
            }
            ResManager rm = new ResManager();

            // Nothing is set up unless at least one jar or dependency jar is listed in assets.
            if (mPluginJars.length > 0 || mPluginDependJars.length > 0) {
                String parentPath = rm.getPath(ResManager.PLUGIN_URI);

                // 遍历在assets/hybrid/plugin/jar目录下的所有jar
                File dexFolder = new File(parentPath, "jar");
                StringBuilder sb = new StringBuilder();
                int pluginCount = mPluginJars.length;
                for (int i = 0; i < pluginCount; i++) {
                    sb.append(dexFolder.getAbsolutePath()).append(File.separator).append(mPluginJars[i]).append(':');
                }

                pluginCount = mPluginDependJars.length;
                dexFolder = new File(parentPath, "jar_dependencies");
                for (int i = 0; i < pluginCount; i++) {
                    sb.append(dexFolder.getAbsolutePath()).append(File.separator).append(mPluginDependJars[i])
                            .append(':');
                }

                // Each entry is followed by a colon, so the last one is removed; the length check
                // above keeps sb non-empty here.
                if (sb.charAt(sb.length() - 1) == ':') {
                    sb.deleteCharAt(sb.length() - 1);
                }

                String dexPath = sb.toString();

                // 创建out目录
                File outputFolder = new File(parentPath, "out");
                if (!outputFolder.exists())
                    outputFolder.mkdirs();

                // Maps the detected CPU type to an ABI folder name under plugin/lib; a type not
                // listed leaves nativeLib and nativePath null.
                CpuUtil.CpuType type = CpuUtil.getCpuInfo();
                String nativeLib = null;
                String nativePath = null;
                switch (type) {
                case armeabi:
                    nativeLib = "armeabi";
                    break;
                case armv7:
                    nativeLib = "armeabi-v7a";
                    break;
                case arm64v8a:
                    nativeLib = "arm64-v8a";
                    break;
                case mips:
                    nativeLib = "mips";
                    break;
                case mips64:
                    nativeLib = "mips64";
                    break;
                case x86:
                    nativeLib = "x86";
                    break;
                case x86_64:
                    nativeLib = "x86_64";
                    break;
                }

                if (!TextUtils.isEmpty(nativeLib)) {
                    String pluginPath = rm.getPath(ResManager.PLUGIN_URI);
                    nativePath = pluginPath + "/lib/" + nativeLib;
                }

                // The app class loader is the parent, so classes it already knows resolve there
                // before the plugin jars are searched.
                DexClassLoader dexCl = new DexClassLoader(dexPath, outputFolder.getAbsolutePath(), nativePath, this.getClassLoader());
                // Smith is given each object and a field name in turn: this Application with
                // mBase, the returned Context with mPackageInfo, then that object with
                // mClassLoader, whose set call receives the new DexClassLoader.
                Smith<Context> smith = new Smith<>(this, "mBase");
                Context mBase = smith.get();
                Smith<Object> mPackageInfo = new Smith<>(mBase, "mPackageInfo");
                Object obj = mPackageInfo.get();
                Smith<ClassLoader> sClassLoader = new Smith<>(obj, "mClassLoader");
                sClassLoader.set(dexCl);
                ClassLoader cl = Thread.currentThread().getContextClassLoader();

                // pathList is read from the superclass of the context class loader's class, so
                // this code expects the loader to be a direct subclass of the class that declares
                // that field.
                Field pLField = cl.getClass().getSuperclass().getDeclaredField("pathList");
                pLField.setAccessible(true);
                Object pathList = pLField.get(cl); // DexPathList
                Field nldField = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
                nldField.setAccessible(true);
                File[] nativeLibraryDirectories = (File[]) nldField.get(pathList);

                // Copied into an ArrayList because the list from Arrays.asList has a fixed size
                // and cannot take the added plugin native library folder.
                List<File> tempList = new ArrayList<File>(Arrays.asList(nativeLibraryDirectories));
                tempList.add(new File(nativePath));
                File[] newDirectories = tempList.toArray(new File[0]);

                nldField.setAccessible(true);
                // The lengthened array replaces the original, so native libraries can also be
                // looked up in the plugin ABI folder after the directories the loader already had.
                nldField.set(pathList, newDirectories);
            }

        } catch (Exception e) {
            // Any listing or reflection failure is only printed, so the process keeps running with
            // whatever steps before the failure had already changed.
            e.printStackTrace();
        }
    }

    public CrashHandler getCrashHandler() {
        return mCrashHandler;
    }
}
