// Stand-in for the ad SDK's app download service: logs the request and downloads nothing.
package com.kyview;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class DownloadService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null)
			Log.i("DownloadService", "not downloaded: " + intent.getStringExtra("appname") + " ("
					+ intent.getStringExtra("package") + ") from " + intent.getStringExtra("adview_url"));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
