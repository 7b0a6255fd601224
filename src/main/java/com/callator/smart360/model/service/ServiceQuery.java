/*
 * Runs service queries on new background threads and delivers results on the main thread through
 * notifyUpLayer. notifyUpLayer posts to a Handler on the main Looper and drops the result when the
 * callback is null. queryServiceCardList combines a local database cache with the server and may
 * report twice, cache first and then the server. queryPattern fetches a form pattern and stores it
 * locally. queryH5MarkByMark turns a missing mark into the exception path.
 */
package com.callator.smart360.model.service;

import android.os.Handler;
import android.os.Looper;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.model.db4o.Pattern;
import com.callator.smart360.model.db4o.PatternSerializableManager;
import com.callator.smart360.util.IDGenerator;
import com.callator.smart360.util.LogMgr;

/**
 * 服务内容查询：在后台线程访问ServiceDao（必要时结合本地缓存），在主线程回调结果
 */
public class ServiceQuery {
    private static final String LOGTAG = "[ServiceQuery]";
    /**
     * Eagerly created singleton; the private constructor keeps it the only instance.
     */
    private static ServiceQuery instance = new ServiceQuery();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ServiceQuery() {
    }

    public static ServiceQuery getInstance() {
        return instance;
    }

    /**
     * 查询某服务商在某城市的服务卡片。本地有缓存时先以50回调缓存，
     * 再向服务器查询（带上缓存的版本号）：5 最新列表 / 6 Exception
     */
    public void queryServiceCardList(final String city, final int serviceId, final ISrvQueryNotifyCallbk callbk) {
        new Thread() {
            @Override
            public void run() {
                // One database helper per call; the same instance later saves the server reply.
                ServiceDatabaseDao dbDao = new ServiceDatabaseDao();
                ServiceProviderCardListPkg cached = dbDao.getServiceDetailListWithAddressAndServiceProvider(city, serviceId);
                // The cache is reported only when it has a data list. A cached entry without data
                // gives no cache callback, but its version is still sent.
                if (cached != null && cached.getData() != null) {
                    notifyUpLayer(callbk, ISrvQueryNotifyCallbk.QUERY_CARD_LIST_CACHE_RESULT, cached);
                }
                // Example: with no cache or a null cached version the server receives 0; with a
                // cached version of 7 it receives 7.
                int version = (cached != null && cached.getVersion() != null) ? cached.getVersion() : 0;
                try {
                    ServiceProviderCardListPkg pkg = new ServiceDao().queryProviderCard(
                            HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE, serviceId, version, 1,
                            IDGenerator.generateId());
                    // A non-null, non-zero isParse marks fresh data, which is saved for this city
                    // and provider and then reported. Otherwise the cached copy, if any, replaces
                    // the reply. With no cache, the raw reply is reported, and it may be null.
                    if (pkg != null && pkg.getIsParse() != null && pkg.getIsParse().intValue() != 0) {
                        // If saving throws, the catch reports QUERY_CARD_LIST_EXCEPTION although
                        // the server answered, and the cache callback may already have fired.
                        dbDao.saveServiceDetailList(pkg, city, serviceId);
                    } else if (cached != null) {
                        // 服务器数据与缓存版本相同
                        pkg = cached;
                    }
                    // Posted after any cache callback from the same thread to the same Handler, so
                    // callers see the cache result before this one.
                    notifyUpLayer(callbk, ISrvQueryNotifyCallbk.QUERY_CARD_LIST_RESULT, pkg);
                } catch (Exception e) {
                    LogMgr.getInstance().e(LOGTAG, "queryServiceCardList: " + e);
                    notifyUpLayer(callbk, ISrvQueryNotifyCallbk.QUERY_CARD_LIST_EXCEPTION, e);
                }
            }
        }.start();
    }

    /**
     * 查询表单模板，成功后存入本地模板库：103 Pattern / 104 Exception
     */
    public void queryPattern(final String cardId, final int version, final ISrvQueryNotifyCallbk callbk) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // A fresh ServiceDao per call; the thread holds no shared state besides the
                    // Handler.
                    Pattern pattern = new ServiceDao().queryPattern(cardId, version);
                    if (pattern != null) {
                        // The inner try keeps a failed local save from turning a fetched pattern
                        // into an error; the pattern is still reported.
                        try {
                            new PatternSerializableManager(Smart360Application.instance).savePattern(pattern);
                        } catch (Exception e) {
                            LogMgr.getInstance().e(LOGTAG, "savePattern: " + e);
                        }
                    }
                    // A null pattern is reported as a normal result, not an exception, so callers
                    // must check param for null.
                    notifyUpLayer(callbk, ISrvQueryNotifyCallbk.QUERY_PATTERN_RESULT, pattern);
                } catch (Exception e) {
                    LogMgr.getInstance().e(LOGTAG, "queryPattern: " + e);
                    notifyUpLayer(callbk, ISrvQueryNotifyCallbk.QUERY_PATTERN_EXCEPTION, e);
                }
            }
        }.start();
    }

    /**
     * 按H5页面标记查询下单内容：121 H5MarkPkg / 122 Exception
     */
    public void queryH5MarkByMark(final String mark, final ISrvQueryNotifyCallbk callbk) {
        new Thread() {
            @Override
            public void run() {
                try {
                    H5MarkPkg pkg = new ServiceDao().queryH5MarkByMark(mark);
                    // Unlike queryPattern, a null reply becomes an exception here. Callers
                    // therefore get either a non-null H5MarkPkg or an Exception.
                    if (pkg == null) {
                        throw new Exception("no h5 mark: " + mark);
                    }
                    notifyUpLayer(callbk, ISrvQueryNotifyCallbk.QUERY_H5_MARK_RESULT, pkg);
                } catch (Exception e) {
                    LogMgr.getInstance().e(LOGTAG, "queryH5MarkByMark: " + e);
                    notifyUpLayer(callbk, ISrvQueryNotifyCallbk.QUERY_H5_MARK_EXCEPTION, e);
                }
            }
        }.start();
    }

    /**
     * Shared by all three queries; it carries the result across threads and does nothing else.
     */
    private void notifyUpLayer(final ISrvQueryNotifyCallbk callbk, final int type, final Object obj) {
        if (callbk == null) {
            return;
        }
        // Posting to the main Looper makes onEvent run on the UI thread, whichever thread produced
        // the result.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callbk.onEvent(type, obj);
            }
        });
    }

    /**
     * The codes arrive as the type argument of onEvent. param is the list package, the pattern,
     * the H5MarkPkg, or the Exception for the exception codes.
     */
    public interface ISrvQueryNotifyCallbk {
        int QUERY_CARD_LIST_RESULT = 5;
        int QUERY_CARD_LIST_CACHE_RESULT = 50;
        int QUERY_CARD_LIST_EXCEPTION = 6;
        int QUERY_PATTERN_RESULT = 103;
        int QUERY_PATTERN_EXCEPTION = 104;
        int QUERY_H5_MARK_RESULT = 121;
        int QUERY_H5_MARK_EXCEPTION = 122;

        void onEvent(int type, Object param);
    }
}
