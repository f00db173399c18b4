/*
 * Collects app and device details and sends usage reports to a server for first launch, regular
 * start, running increments, quit, page visits and crashes. It is a lazily created singleton:
 * callers set the app key, name, version, callback and crash handler, then call the report methods
 * with a base URL. Each report method builds a ReqHeader from its request code and fills a data
 * body. It then serializes the request with fastjson under the "json" key and hands it to a new
 * NetTask. The first-start flag, token and start page name persist through StoreService, and
 * dradeId ties run-status reports to one instance.
 */
package com.jaltatia.mobile.statistics.library.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jaltatia.mobile.statistics.library.exception.CrashHandler;
import com.jaltatia.mobile.statistics.library.location.LocationService;
import com.jaltatia.mobile.statistics.library.model.AppDetail;
import com.jaltatia.mobile.statistics.library.model.AppOperTime;
import com.jaltatia.mobile.statistics.library.model.AppRunStatus;
import com.jaltatia.mobile.statistics.library.model.Crash;
import com.jaltatia.mobile.statistics.library.model.Data;
import com.jaltatia.mobile.statistics.library.model.DevDetail;
import com.jaltatia.mobile.statistics.library.model.ReqHeader;
import com.jaltatia.mobile.statistics.library.model.req.ErrorReq;
import com.jaltatia.mobile.statistics.library.model.req.FirstStartReq;
import com.jaltatia.mobile.statistics.library.model.req.IncreaseReq;
import com.jaltatia.mobile.statistics.library.model.req.PageReq;
import com.jaltatia.mobile.statistics.library.model.req.QuitReq;
import com.jaltatia.mobile.statistics.library.model.req.StartReq;
import com.jaltatia.mobile.statistics.library.service.AppStatusService;
import com.jaltatia.mobile.statistics.library.service.DevDetailService;
import com.jaltatia.mobile.statistics.library.service.ReqHeaderService;
import com.jaltatia.mobile.statistics.library.service.StoreService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Api {

    private AppDetail appDetail;
    private DevDetail devDetail;
    private Context mContext;
    private StatisticsCallback mCallback;
    private CrashHandler mCrashHandler;
    /**
     * Wall-clock milliseconds taken once at construction. Every AppStatusService built here
     * receives it, so all run-status reports from one instance carry the same value.
     */
    private long dradeId;
    private static Api mInstance = null;

    /**
     * Once an instance exists, the context passed on later calls is ignored until close() clears
     * the reference.
     */
    public static Api getInstance(Context context) {
        if (mInstance == null) {

            mInstance = new Api(context);
        }
        return mInstance;
    }

    public long getDradeId() {
        return dradeId;
    }

    /**
     * 启动类
     *
     * @param context
     */
    private Api(Context context) {
        mContext = context;
        appDetail = new AppDetail();
        // 获取设备信息
        devDetail = DevDetailService.getInstance(mContext).getDevice();

        // Writes the computed token under KEY_TOKEN_ID in StoreService when it differs from the
        // stored one.
        getTokenId();// 生成tokenId

        // Location is requested up front so that setAppLocation can later read latitude and
        // longitude from this service for every status report.
        mLocationService = LocationService.getInstance(context);
        mLocationService.request();

        dradeId = System.currentTimeMillis();

    }

    /**
     * One request code per report type; each is placed into the ReqHeader of the matching report
     * built below.
     */
    private static final String REQ_CODE_FIRST_START = "INTER240000";
    private static final String REQ_CODE_START = "INTER240001";
    private static final String REQ_CODE_INCREASE = "INTER240002";
    private static final String REQ_CODE_QUIT = "INTER240003";
    private static final String REQ_CODE_PAGE = "INTER240004";
    private static final String REQ_CODE_EXCEPTION = "INTER240005";
    /**
     * Key under which every request body is sent as a JSON string, through createReqParams.
     */
    public static final String KEY_JSON = "json";

    /**
     * Only drops the static reference. The next getInstance call builds a fresh instance with a
     * new dradeId and requests location again.
     */
    public void close() {
        mInstance = null;
    }

    /**
     * Unlike the other reports, this one carries the full AppDetail and DevDetail. The first-start
     * flag is cleared as soon as the request is queued, before any response, so later starts take
     * the regular path whatever the server returns.
     */
    private void firstStart(String baseUrl) {
        // 请求消息
        ReqHeader reqHeader =
                new ReqHeaderService(mContext, REQ_CODE_FIRST_START).getReqHeader();
        // /App运行状态详情
        AppStatusService appStatusService = new AppStatusService(mContext);
        appStatusService.setDradeId(dradeId);
        AppRunStatus appRunStatus = appStatusService.getAppStatus();
        //客户端填app地理位置信息
        setAppLocation(appRunStatus);
        // 数据体
        Data data = new Data();
        data.setAppRunStatus(appRunStatus);
        data.setAppDetail(appDetail);
        data.setDevDetail(devDetail);
        // 请求实体
        FirstStartReq req = new FirstStartReq();
        req.setReqHeader(reqHeader);
        req.setData(data);
        // 请求标记
        String lable = KEY_JSON;// 约定
        // 请求参数
        Map<String, String> reqParams = createReqParams(lable, req);
        // 执行请求
        excuteReq(baseUrl, reqParams);
        // 标记客户端安装后第一次启动完成
        setFirstStart(false);
    }

    /**
     * Does nothing when either argument is null or empty. On the first launch it sends only the
     * first-start report. Otherwise it sends a start report and then any pending crash reports.
     */
    public void start(String baseUrl, String startPageName) {
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(startPageName))
            return;
        // 保存起始点
        StoreService.getInstance(mContext).put(KEY_START_PAGE_NAME, startPageName);
        // 判断是否第一次启动
        if (isFirstStart()) {
            // Crash reports are not sent on this path; they wait for a later regular start or an
            // explicit crash call.
            firstStart(baseUrl);
        } else {
            // 请求消息
            ReqHeader reqHeader =
                    new ReqHeaderService(mContext, REQ_CODE_START).getReqHeader();
            // App运行状态详情
            AppStatusService appStatusService = new AppStatusService(mContext);
            appStatusService.setDradeId(dradeId);
            AppRunStatus appRunStatus = appStatusService.getAppStatus();
            //客户端填app地理位置信息
            setAppLocation(appRunStatus);
            // The status goes into a list; each call produces a one-element list.
            List<AppRunStatus> startList = new ArrayList<AppRunStatus>();
            startList.add(appRunStatus);
            // 数据体
            StartReq.StartData data = new StartReq.StartData();
            // Identifies the app version on this device, as traced in getAppVerDev.
            data.setAppVerDev(getAppVerDev());
            data.setStartList(startList);
            // 请求实体
            StartReq req = new StartReq();
            req.setReqHeader(reqHeader);
            req.setData(data);
            // 请求标记
            String lable = KEY_JSON;// 约定
            // 请求参数
            Map<String, String> reqParams = createReqParams(lable, req);
            // 执行请求
            excuteReq(baseUrl, reqParams);

            // 上报崩溃信息
            crash(baseUrl);
        }
    }

    /**
     * App运行时增量数据指令
     *
     * @param baseUrl
     */
    public void increate(String baseUrl) {
        // 请求消息
        ReqHeader reqHeader =
                new ReqHeaderService(mContext, REQ_CODE_INCREASE).getReqHeader();
        // App运行时间数据列表
        List<AppOperTime> incrPakageList = new ArrayList<AppOperTime>();
        // Each call reports exactly one entry holding the current epoch milliseconds as a decimal
        // string.
        AppOperTime appOperTime = new AppOperTime();
        appOperTime.setAppOperTime(String.valueOf(System.currentTimeMillis()));
        incrPakageList.add(appOperTime);

        // 数据体
        IncreaseReq.IncreaseData data = new IncreaseReq.IncreaseData();
        data.setAppVerDev(getAppVerDev());
        data.setIncrPakageList(incrPakageList);

        // 请求实体
        IncreaseReq req = new IncreaseReq();
        req.setReqHeader(reqHeader);
        req.setData(data);
        // 请求标记
        String lable = KEY_JSON;// 约定
        // 请求参数
        Map<String, String> reqParams = createReqParams(lable, req);
        // 执行请求
        excuteReq(baseUrl, reqParams);
    }

    /**
     * Same shape as the regular start report, but under the quit code and with the status placed
     * in quitList.
     */
    public void quit(String baseUrl) {
        // 请求消息
        ReqHeader reqHeader =
                new ReqHeaderService(mContext, REQ_CODE_QUIT).getReqHeader();
        // App运行状态详情
        AppStatusService appStatusService = new AppStatusService(mContext);
        appStatusService.setDradeId(dradeId);
        AppRunStatus appRunStatus = appStatusService.getAppStatus();
        //客户端填app地理位置信息
        setAppLocation(appRunStatus);
        List<AppRunStatus> quitList = new ArrayList<AppRunStatus>();
        quitList.add(appRunStatus);
        // 数据体
        QuitReq.QuitData data = new QuitReq.QuitData();
        data.setAppVerDev(getAppVerDev());
        data.setQuitList(quitList);
        // 请求实体
        QuitReq req = new QuitReq();
        req.setReqHeader(reqHeader);
        req.setData(data);
        // 请求标记
        String lable = KEY_JSON;// 约定
        // 请求参数
        Map<String, String> reqParams = createReqParams(lable, req);
        // 执行请求
        excuteReq(baseUrl, reqParams);
    }

    /**
     * Reports one visit with the page name and the current time. It then saves the name under
     * KEY_START_PAGE_NAME, overwriting what start() stored.
     */
    public void startPage(String baseUrl, String pageName) {
        // 请求消息
        ReqHeader reqHeader =
                new ReqHeaderService(mContext, REQ_CODE_PAGE).getReqHeader();
        // App行为链路
        PageReq.AccessInfo info = new PageReq.AccessInfo();
        info.setAppAccessUrl(pageName);
        info.setAppAccessTime(String.valueOf(System.currentTimeMillis()));
        List<PageReq.AccessInfo> accessInfo = new ArrayList<PageReq.AccessInfo>();
        accessInfo.add(info);
        // 数据体
        PageReq.PageData data = new PageReq.PageData();
        data.setAppVerDev(getAppVerDev());
        data.setAccessInfo(accessInfo);
        // 请求实体
        PageReq req = new PageReq();
        req.setReqHeader(reqHeader);
        req.setData(data);
        // 请求标记
        String lable = KEY_JSON;// 约定
        // 请求参数
        Map<String, String> reqParams = createReqParams(lable, req);
        // 执行请求
        excuteReq(baseUrl, reqParams);
        // 更新pageName
        StoreService.getInstance(mContext).put(KEY_START_PAGE_NAME, pageName);
    }

    /**
     * Does nothing when no crash handler is set, or when it returns null or an empty list. Each
     * Crash becomes one ErrorInfo stamped with the current time at sending, and all of them go out
     * in a single request.
     */
    public void crash(String baseUrl) {
        if (mCrashHandler != null) {
            try {
                List<Crash> crashs = mCrashHandler.getCrashs();
                if (crashs == null || crashs.size() < 1) {
                    return;
                }
                // 请求消息
                ReqHeader reqHeader =
                        new ReqHeaderService(mContext, REQ_CODE_EXCEPTION).getReqHeader();
                // 错误信息列表
                List<ErrorReq.ErrorInfo> errorInfo = new ArrayList<ErrorReq.ErrorInfo>();
                for (Crash crash : crashs) {
                    ErrorReq.ErrorInfo ei = new ErrorReq.ErrorInfo();
                    ei.setErrorDec(crash.getCrashMessage());
                    ei.setAppAccessUrl(crash.getPageName());
                    ei.setErrorTime(System.currentTimeMillis());
                    errorInfo.add(ei);
                }
                // 数据体
                ErrorReq.ErrorData data = new ErrorReq.ErrorData();
                data.setAppVerDev(getAppVerDev());
                data.setErrorInfo(errorInfo);
                // 请求实体
                ErrorReq req = new ErrorReq();
                req.setReqHeader(reqHeader);
                req.setData(data);
                // 请求标记
                String lable = KEY_JSON;// 约定
                // 请求参数
                Map<String, String> reqParams = createReqParams(lable, req);
                // 执行请求
                excuteReq(baseUrl, reqParams);
            } catch (IOException e) {
                // getCrashs can throw IOException; the whole batch is then skipped and only the
                // stack trace is printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends pending crashes to the fixed Constants.BASE_URL instead of a caller-supplied URL.
     */
    public void sendCrashReportsToServer() {
        crash(Constants.BASE_URL);
    }

    public void setAppKey(String appKey) {
        appDetail.setAppKey(appKey);
    }

    public void setAppName(String appName) {
        appDetail.setAppName(appName);
    }

    public void setAppVersion(String appVersion) {
        appDetail.setAppVersion(appVersion);
    }

    /**
     * Same effect as setCallback. The callback only reaches NetTask instances created after this
     * call.
     */
    public void setStatisticsCallback(StatisticsCallback callback) {
        mCallback = callback;
    }

    public static final String KEY_TOKEN_ID = "tokenId";

    /**
     * 分隔符，用于拼接TokenId和App版本号-移动设备号
     */
    public static final String UNDERSCORE_SYMBOL = "-";

    /**
     * 获取TokenId，如果App标识-移动设备号，和Preferences文件中保留的tokenId不同，就进行更新
     *
     * @return
     */
    public String getTokenId() {
        String tokenId = StoreService.getInstance(mContext).getString(KEY_TOKEN_ID);// 获取标识
        // 生成的TokenId，公式：App标识-移动设备号
        String currTokenId = makeTokenId();
        // 如果获取的标识为空或者和存储的不同
        if (TextUtils.isEmpty(tokenId) || !currTokenId.equals(tokenId)) {
            tokenId = currTokenId;
            StoreService.getInstance(mContext).put(KEY_TOKEN_ID, tokenId);// 保存标识
        }
        return tokenId;
    }

    /**
     * 根据APP标识和移动设备标识生成TokenId<br/>
     * 首先生成str，str的组成公式是：App标识-移动设备号。
     * 然后对str进行MD5摘要算法，生成128位UUID通用唯一识别码。
     *
     * @return tokenId
     */
    private String makeTokenId() {
        String tokenId = null;
        if (appDetail != null) {
            // Example: app key "k" and serial "s" give "k-s". Its platform-charset bytes always
            // produce the same UUID, so a given pair always maps to the same 36-character token.
            String str = appDetail.getAppKey() + UNDERSCORE_SYMBOL
                    + devDetail.getDeviceSn();
            byte[] bytes = str.getBytes();
            UUID uuid = UUID.nameUUIDFromBytes(bytes);
            tokenId = uuid.toString();
        }
        return tokenId;
    }

    public void setCallback(StatisticsCallback callback) {
        mCallback = callback;
    }

    public static final String KEY_IS_FIRST_START = "isFirstStart";

    /**
     * 是否第一次启动<br/>
     * 未记录时默认返回true；客户端安装后第一次启动完成后，记录为false。
     *
     * @return
     */
    private boolean isFirstStart() {
        // The flag lives in StoreService, so it survives restarts until setFirstStart changes it.
        boolean isFirstStart = StoreService.getInstance(mContext).getBoolean(KEY_IS_FIRST_START, true);
        return isFirstStart;
    }

    /**
     * 设置是否第一次启动
     *
     * @param firstStart
     */
    public void setFirstStart(boolean firstStart) {
        // Passing true makes the next start() send the first-start report again.
        StoreService.getInstance(mContext).put(KEY_IS_FIRST_START, firstStart);
    }

    /**
     * Holds the last start or visited page name; both start and startPage write it.
     */
    public static final String KEY_START_PAGE_NAME = "startPageName";

    /**
     * 创建请求参数
     *
     * @param label
     * @param reqVo
     * @return
     */
    private Map<String, String> createReqParams(String label, Object reqVo) {
        // A new map per request, holding exactly one entry: the label mapped to the fastjson
        // serialization of the request object.
        Map<String, String> reqParams = new HashMap<String, String>();
        reqParams.put(label, JSON.toJSONString(reqVo));
        return reqParams;
    }

    private LocationService mLocationService;

    public String getAppVerDev() {
        // Example: app key "k", version "1.0" and serial "s" give "k-1.0-s". Unset values appear
        // as "null" through string concatenation.
        return appDetail.getAppKey() + UNDERSCORE_SYMBOL + appDetail.getAppVersion() + UNDERSCORE_SYMBOL + devDetail.getDeviceSn();
    }

    private void setAppLocation(AppRunStatus appRunStatus) {
        // The values are read at call time and turned into strings by concatenation, so whatever
        // the location service holds at that moment is sent.
        appRunStatus.setAppLatitude("" + (mLocationService.getLatitude()));
        appRunStatus.setAppLongitude("" + (mLocationService.getLongitude()));
    }

    /**
     * Each request runs on its own AsyncTask and this method returns at once. Since execute
     * belongs on the main thread, the report methods are called from there. The callback set at
     * this moment receives the result.
     */
    private void excuteReq(String baseUrl, Map<String, String> reqParams) {
        NetTask task = new NetTask(baseUrl, reqParams);
        task.setCallback(mCallback);
        task.execute();
    }

    public void setCrashHandler(CrashHandler crashHandler) {
        this.mCrashHandler = crashHandler;
        // Expects a non-null handler, since setApi is called on it right away so that the handler
        // can reach this instance.
        mCrashHandler.setApi(this);
    }
}
