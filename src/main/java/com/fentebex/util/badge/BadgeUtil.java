/*
 * Posts a fixed notification and, through reflection, tries to attach a message count to it before
 * posting.
 */
package com.fentebex.util.badge;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.fentebex.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BadgeUtil {
    public static void setBadgeOfMIUI(Context context, int count) {

        Log.e("B", "1234");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification miuiNotification = new Notification.Builder(context).
                setContentTitle("百川").
                setContentText("你收一条来知百川的消息").
                setSmallIcon(R.mipmap.logo).build();
        try {
            // Looks up a declared field named extraNotification on the notification's runtime
            // class and calls its setMessageCount(int). If either is absent or not accessible, the
            // exception is printed and the notification is still posted without a count.
            Field field = miuiNotification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(miuiNotification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Notification id 0 is reused, so each call replaces the previous badge notification
        // instead of adding another.
        notificationManager.notify(0, miuiNotification);
    }
}
