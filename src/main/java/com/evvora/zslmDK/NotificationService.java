/*
 * Runs a background thread that polls the "ZSLM" preferences once a second and turns due reminder
 * entries into status-bar notifications. Run checks the "active" flag that MainActivity writes.
 * When the flag is false, MakeNotifiycation scans the push_count slots; when it is true, every
 * notification is cancelled. Each due slot posts through sendNotification and has its time key
 * removed, so it fires once. mSp and mEd are created in onCreate and shared by every pass on the
 * polling thread.
 */
package com.evvora.zslmDK;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

public class NotificationService extends Service {

	public final String SERVICE_NAME = "org.develop.client.NotificationService";
	
	public NotificationManager mNotificationManager;
    private SharedPreferences mSp = null;
    private SharedPreferences.Editor mEd = null;

    public Intent getIntent(){
        return new Intent(this, NotificationService.class);
    }
 
    
    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mSp = this.getSharedPreferences("ZSLM", MODE_PRIVATE);
        mEd = mSp.edit();
        
        // Polls the stored push schedule once per second
        Thread serviceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    startService(getIntent());
                    // An exception in a pass or an interrupt only logs, and polling goes on.
                    while (true) {
                        try {
                            Run();
                        } catch (RuntimeException ex) {
                            Log.d("Unity", ex.toString());
                        }
                        try {
                             Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                             Log.d("Unity", ex.toString());
                        }
                    }
                } catch (Exception ex) {
                     Log.d("Unity", ex.toString());
                }
            }
        });
        serviceThread.start();
   }

    @Override
    public void onStart(Intent intent, int startid) {
         super.onStart(intent, startid);
    }

    @Override
    public IBinder onBind(Intent intent) {
         // Returning null means clients can start this service but cannot bind to it.
         return null;
    }
    public void sendNotification(int notificationID, String stitle, String title,
			String text) {
		if(mNotificationManager != null){
			Notification notification = new Notification(R.drawable.app_icon, stitle, System.currentTimeMillis());
			// FLAG_AUTO_CANCEL removes the notification when it is tapped; the tap launches
			// MainActivity through a launcher-style intent, and FLAG_ACTIVITY_NEW_TASK is required
			// to start an activity from a service context.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_ALL; // 设置为震动、响铃、呼吸灯、使用默认参数在这里表示震动、响铃和呼吸灯
			Intent intent = new Intent(this, MainActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
			intent, 0);
			notification.setLatestEventInfo(this, title, text, pendingIntent);
			mNotificationManager.notify(notificationID, notification);
		}
	}
    
	void RemovePush(String key){
		// Commits only when the key exists, so removing an absent key writes nothing.
		if(mSp.contains(key)){
			mEd.remove(key);
			mEd.commit();
		}
	}
	private void MakeNotifiycation() {
		final long curTime = System.currentTimeMillis() / 1000;
		// Until the game stores push_count there is nothing to post.
		int pushCount = Integer.parseInt(mSp.getString("push_count", "0"), 10);
		String title = mSp.getString("title", "");
		if(title == null) title = "";
		for (int i = 0; i < pushCount; ++i) {
			String szTmpTime = "time" + i;
			String szTmpDesc = "desc" + i;
			if(mSp.contains(szTmpTime) == false ||
					mSp.contains(szTmpDesc) == false)
				continue;
			// Times are seconds since the epoch, like curTime. For example, with push_count "2",
			// time0 "100" and desc0 "Ready", a poll at second 150 posts "Ready" and deletes time0
			// while desc0 stays. A non-numeric value throws NumberFormatException, which ends this
			// pass; the loop logs it and retries a second later.
			final long tmpTime = Long.parseLong(mSp.getString(szTmpTime, ""));
			if(curTime > tmpTime){
				String szText = mSp.getString(szTmpDesc, "");
				// Every post uses ID 0, so a later due entry replaces the previous notification
				// instead of adding another; an empty desc still has its time key removed without
				// posting.
				if(!"".equals(szText))
					sendNotification(0, title, title, szText);
				
				RemovePush(szTmpTime);
			}
		}
	}
	
	private void Run() {
		// Before MainActivity has first started, "active" is absent and each poll does nothing.
		if (mSp.contains("active") == false)
			return;
		if (mSp.getBoolean("active", false) == false) {
			this.MakeNotifiycation();
		} else {
			// While the game is in the foreground, every poll clears this app's notifications.
			mNotificationManager.cancelAll();
		}
	}
}
