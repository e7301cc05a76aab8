package com.mivavan.remote.webdav;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.mivavan.explorercore.Const;
import com.mivavan.remote.EntryService;
import com.mivavan.remote.profile.ProtocolType;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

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
     * Records the broadcasts of the given actions that reach the explorer.
     */
    public static List<Intent> listen(Context context, String... actions) {
        final List<Intent> received = new CopyOnWriteArrayList<Intent>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    /**
     * The first recorded broadcast of the action, waited for.
     */
    public static Intent await(final List<Intent> received, final String action) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent intent : received) {
                    if (action.equals(intent.getAction())) {
                        found[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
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
