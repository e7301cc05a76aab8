package com.mivavan.remote.webdav;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.mivavan.explorercore.Const;
import com.mivavan.remote.EntryService;
import com.mivavan.remote.profile.ProtocolType;

import java.util.concurrent.Callable;

/**
 * The explorer app's part, and no more: it binds a plugin service by action and MIME type, and
 * waits on the main looper for what the plugin sends back.
 */
public class Explorer {

    public static EntryService bind(Context context, ProtocolType protocol) {
        final IBinder[] bound = new IBinder[1];
        Intent intent = new Intent(Const.ACTION_BIND_SERVICE).setType(Const.TYPES.get(protocol));
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return EntryService.Stub.asInterface(bound[0]);
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
