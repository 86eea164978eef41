/*
 * Stand-in for the JPush SDK, which no registry serves: the service the app extends so that the
 * push SDK can run in its process. There is no push connection to keep, so it binds to nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
