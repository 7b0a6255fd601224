/*
 * Provides one process-wide Subject that maps action strings to observers. Observers can register
 * for good, until unregisterObserver, or for one delivery only. notifyChanged gathers the matching
 * observers while holding the Subject's lock, then calls changed(data) on each after the lock is
 * released. Registration, removal and target gathering all synchronize on the same Subject
 * instance.
 */
package com.callator.smart360.assistant.model.observer;

import com.callator.smart360.util.LogMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 观察者工厂：提供全局唯一的通知主题。引擎回调、网络回调和界面都会通过它发送或订阅通知，
 * 所以主题的所有方法都是线程安全的。
 */
public class ObserverFactory {

    /**
     * Created when the class is initialized, so every caller of objectSubject gets this same
     * instance.
     */
    private static final Subject sSubject = new Subject();

    private ObserverFactory() {
    }

    /**
     * 获取全局的通知主题.
     */
    public static Subject objectSubject() {
        return sSubject;
    }

    /**
     * 通知主题：按 action 保存观察者。一个观察者可以注册在多个 action 下；一次性注册的观察者
     * 在第一次收到通知后被移除，与同一观察者的长期注册互不影响。
     */
    public static class Subject {
        private static final String TAG = "ObserverSubject";

        /**
         * Long-term registrations: action → observers, with each observer held at most once per
         * action.
         */
        private final Map<String, List<IEngineObserver>> mObservers = new HashMap<String, List<IEngineObserver>>();
        /**
         * One-time registrations, kept apart so that delivering to them does not touch the
         * long-term map.
         */
        private final Map<String, List<IEngineObserver>> mOnceObservers = new HashMap<String, List<IEngineObserver>>();

        /**
         * 注册观察者，直到 unregisterObserver 为止都会收到 actions 中各个通知.
         */
        public synchronized void registerObserver(IEngineObserver observer, List<String> actions) {
            add(mObservers, observer, actions);
        }

        /**
         * 注册观察者，只接收第一次通知.
         */
        public synchronized void registerObserverOnce(IEngineObserver observer, List<String> actions) {
            add(mOnceObservers, observer, actions);
        }

        /**
         * 移除观察者的所有注册；未注册过的观察者直接忽略.
         */
        public synchronized void unregisterObserver(IEngineObserver observer) {
            if (observer == null) {
                return;
            }
            for (List<IEngineObserver> list : mObservers.values()) {
                // remove drops one entry per call, so the loop repeats until none is left; an
                // action's list may stay behind empty.
                while (list.remove(observer)) {
                    // remove every entry of this observer
                }
            }
            for (List<IEngineObserver> list : mOnceObservers.values()) {
                while (list.remove(observer)) {
                    // remove every entry of this observer
                }
            }
        }

        /**
         * 把 data 发给注册在 action 下的所有观察者.
         */
        public void notifyChanged(Object data, String action) {
            if (action == null) {
                return;
            }
            // Targets are copied while the lock is held and called after it is released, so an
            // observer may register or unregister inside changed() without changing the list being
            // walked.
            List<IEngineObserver> targets = new ArrayList<IEngineObserver>();
            synchronized (this) {
                List<IEngineObserver> list = mObservers.get(action);
                if (list != null) {
                    targets.addAll(list);
                }
                List<IEngineObserver> once = mOnceObservers.get(action);
                // The once list is copied before the loop because the loop below removes entries
                // from the same list.
                if (once != null && once.size() > 0) {
                    List<IEngineObserver> delivered = new ArrayList<IEngineObserver>(once);
                    for (IEngineObserver observer : delivered) {
                        // An observer registered both long-term and once for this action is still
                        // called only once.
                        if (!targets.contains(observer)) {
                            targets.add(observer);
                        }
                        // A once-registration ends with its first delivery under any of its actions.
                        for (List<IEngineObserver> other : mOnceObservers.values()) {
                            other.remove(observer);
                        }
                    }
                }
            }
            LogMgr.getInstance().i(TAG, "notifyChanged action = " + action + " observers = " + targets.size());
            for (IEngineObserver observer : targets) {
                // Observers run on whatever thread called notifyChanged, in order: long-term
                // registrations first, then one-time ones.
                observer.changed(data);
            }
        }

        private void add(Map<String, List<IEngineObserver>> map, IEngineObserver observer, List<String> actions) {
            // A null observer or action list registers nothing, and no error is raised.
            if (observer == null || actions == null) {
                return;
            }
            for (String action : actions) {
                List<IEngineObserver> list = map.get(action);
                if (list == null) {
                    list = new ArrayList<IEngineObserver>();
                    map.put(action, list);
                }
                // Adding the same observer twice under one action leaves one entry, so it is
                // notified once per notifyChanged.
                if (!list.contains(observer)) {
                    list.add(observer);
                }
            }
        }
    }
}
