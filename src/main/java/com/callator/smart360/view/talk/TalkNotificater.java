/*
 * Posts a status-bar notification for a text message through a custom RemoteViews layout showing
 * the title, the content and the current time as HH:mm. Tapping the notification opens
 * HomeActivity with the action "fromNotification" and removes the notification because auto-cancel
 * is set.
 */
package com.callator.smart360.view.talk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.view.HomeActivity;
import com.briroto.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Talk通知栏
 */
public class TalkNotificater {

    /**
     * 通知类型枚举
     */
    public enum NotificationType{
        NOTIFICATION_TYPE_TEXT_MSG,
    }
    
    /**
     * Private, static and never changed in this class, so every call posts with the same id and
     * replaces the notification shown before it.
     */
    private static int notificationId = 0;
    
    private Context mContext = null;
    
    public TalkNotificater(){
        // Reads the application instance at construction time, so Smart360Application.instance
        // must already be set when this object is created.
        mContext = Smart360Application.instance;
    }
    
    public void sendNotification(NotificationType type, String title , String content){

        RemoteViews viewCustom = new RemoteViews(mContext.getPackageName(), R.layout.view_custom);   
        switch(type){
        case NOTIFICATION_TYPE_TEXT_MSG:
            viewCustom.setTextViewText(R.id.tv_custom_title, title);   
            viewCustom.setTextViewText(R.id.tv_custom_content, content);   
            // Stamps the time of sending, for example 09:05.
            viewCustom.setTextViewText(R.id.tv_custom_time, new SimpleDateFormat("HH:mm").format(new Date()));   
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);  
            // The intent carries the action "fromNotification", so a launch from the notification
            // can be told apart from other ways of opening HomeActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,  new Intent(mContext, HomeActivity.class).setAction("fromNotification"), 16);
            mBuilder.setContent(viewCustom).setContentIntent(pendingIntent).setAutoCancel(true).setTicker(title).setWhen(System.currentTimeMillis()).setOngoing(false).setDefaults(0x03).setSmallIcon(R.drawable.ic_launcher);    
            Notification notification = mBuilder.build();  
            // The custom layout is assigned to the built notification directly as well as through
            // setContent.
            notification.contentView = viewCustom;
			NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notificationId, notification);
            break;
        // Text messages are the only type, so any other value posts nothing.
        default:
            break;
        }
    }
}
