// Stand-in for the daemon-service library (uuxia.het.com.library): only what the app calls.
package uuxia.het.com.library;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class DaemonService {

    /**
     * Keeps the service cls running: starts it now and again every seconds by a repeating alarm.
     */
    public static void startDaemonService(Context context, Class<?> cls, String action, String pkg, int seconds) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        intent.setPackage(pkg);
        context.startService(intent);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + seconds * 1000L, seconds * 1000L, pendingIntent);
    }
}
