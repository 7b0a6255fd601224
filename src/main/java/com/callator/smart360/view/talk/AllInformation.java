package com.callator.smart360.view.talk;

import com.callator.smart360.model.service.ServiceDatabaseDao;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The chat history of the current user: a list in memory, oldest first, backed by the talk_history
 * table. getHistory returns the live list; older rows are read into its front by loadMoreHistory.
 */
public class AllInformation {

    private static AllInformation self = null;

    private final ArrayList<HistoryPkg> mHistory = new ArrayList<HistoryPkg>();
    private ServiceDatabaseDao mDao = null;

    private AllInformation() {
    }

    public static synchronized AllInformation getInstance() {
        if (self == null) {
            self = new AllInformation();
        }
        return self;
    }

    private ServiceDatabaseDao getDao() {
        if (mDao == null) {
            mDao = new ServiceDatabaseDao();
        }
        return mDao;
    }

    /**
     * A new message, sent or received: appended and stored.
     */
    public synchronized void onHistory(HistoryPkg pkg) {
        if (pkg == null) {
            return;
        }
        mHistory.add(pkg);
        getDao().saveTalkHistory(pkg);
    }

    /**
     * Sets the status of the message with this id; a non-empty pkgContent replaces its package.
     */
    public synchronized void updateMessageStatus(String id, int status, String pkgContent) {
        if (id == null || id.equals("")) {
            return;
        }
        for (HistoryPkg pkg : mHistory) {
            if (id.equals(pkg.getId())) {
                pkg.setStatus(status);
                if (pkgContent != null && !pkgContent.equals("")) {
                    pkg.setPkgContent(pkgContent);
                }
            }
        }
        getDao().updateTalkHistory(id, null, status, pkgContent);
    }

    /**
     * A submitted form: its row keeps the values it was sent with.
     */
    public synchronized void updateHistoryContent(String id, String content, int status) {
        for (HistoryPkg pkg : mHistory) {
            if (id.equals(pkg.getId())) {
                pkg.setContent(content);
                pkg.setStatus(status);
            }
        }
        getDao().updateTalkHistory(id, content, status, null);
    }

    /**
     * An uploaded file keeps its local path and gains the remote one: "local#@remote".
     */
    public synchronized void updateHistoryPkgRemoteContent(String id, String remoteUrl) {
        if (id == null || id.equals("") || remoteUrl == null) {
            return;
        }
        for (HistoryPkg pkg : mHistory) {
            if (id.equals(pkg.getId())) {
                String local = pkg.getContent() == null ? "" : pkg.getContent().split("#@")[0];
                pkg.setContent(local + "#@" + remoteUrl);
                getDao().updateTalkHistory(id, pkg.getContent(), -1, null);
            }
        }
    }

    /**
     * The live list; when nothing is in memory yet (a new start of the app), the latest page of the
     * table is read first.
     */
    public ArrayList<HistoryPkg> getHistory() {
        if (mHistory.isEmpty()) {
            loadMoreHistory();
        }
        return mHistory;
    }

    /**
     * Reads the next (up to) five older messages into the front of the list.
     *
     * @return true if any were added
     */
    public synchronized boolean loadMoreHistory() {
        long oldest = mHistory.isEmpty() ? 0 : mHistory.get(0).getTime();
        ArrayList<HistoryPkg> older = getDao().getTalkHistory(oldest);
        if (older.isEmpty()) {
            return false;
        }
        // the table gives them newest first
        Collections.reverse(older);
        mHistory.addAll(0, older);
        return true;
    }

    public synchronized void clearHistory() {
        mHistory.clear();
    }
}
