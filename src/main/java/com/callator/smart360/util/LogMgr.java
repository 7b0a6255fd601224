/*
 * Wraps logcat behind a lazily created singleton: i, w and e only log, while iSaveLocal and
 * eSaveLocal also append a timestamped line to a file in the app's files directory. File writes
 * are serialized by the lock on saveLocal, and once the file reaches 1 MB the next write starts it
 * over.
 */
package com.callator.smart360.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志管理：输出到logcat，*SaveLocal同时写入应用私有目录下的日志文件
 */
public class LogMgr {
    private static final String LOG_FILE_NAME = "smart360_log.txt";
    /**
     * 1024 * 1024 bytes; at or above this size the next saved line replaces the whole file.
     */
    private static final long MAX_LOG_FILE_SIZE = 1024 * 1024;
    private static final String SAVE_TAG = "[LogMgr]";
    private static LogMgr mInstance;

    private LogMgr() {
    }

    public static synchronized LogMgr getInstance() {
        if (mInstance == null) {
            mInstance = new LogMgr();
        }
        return mInstance;
    }

    public void i(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" instead of failing.
        Log.i(tag, String.valueOf(msg));
    }

    public void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void iSaveLocal(String msg, Context context) {
        Log.i(SAVE_TAG, String.valueOf(msg));
        saveLocal("I " + msg, context);
    }

    public void eSaveLocal(Exception e, Context context) {
        Log.e(SAVE_TAG, String.valueOf(e), e);
        // The file gets the full stack trace, while logcat gets the exception text together with
        // its trace.
        saveLocal("E " + Log.getStackTraceString(e), context);
    }

    private synchronized void saveLocal(String text, Context context) {
        // Without a Context there is no files directory, so only the logcat line is kept.
        if (context == null) {
            return;
        }
        // Any I/O failure is swallowed, so saving a line never throws into the caller.
        try {
            File file = new File(context.getFilesDir(), LOG_FILE_NAME);
            // Appends while under the limit; otherwise FileWriter opens in overwrite mode and this
            // line becomes the file's only content.
            boolean append = file.length() < MAX_LOG_FILE_SIZE;
            PrintWriter writer = new PrintWriter(new FileWriter(file, append));
            try {
                // A new formatter each call, since SimpleDateFormat keeps internal state and is
                // not thread-safe.
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                writer.println(time + " " + text);
            } finally {
                writer.close();
            }
        } catch (Exception ignore) {
        }
    }
}
