package com.mivavan.remote.webdav;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.remote.EntryServiceWrapper;
import com.mivavan.remote.db.RDbHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part, as Android before 5.0 played it: an implicit service intent reaches the
 * service of this package whose intent filter matches its action and MIME type. A started
 * intent goes, as a parcel, to that service's onStartCommand on the main thread, and a bind
 * intent gets the binder of its onBind. Each service is created once, on its first intent.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class HostShadow extends ShadowContextImpl {

    private static final Map<String, Service> services = new HashMap<String, Service>();

    @Implementation
    protected void validateServiceIntent(Intent service) {
    }

    @Implementation
    protected ComponentName startService(Intent sent) {
        super.startService(sent);
        final Service service = serviceFor(sent);
        // the intent crosses to the plugin's process as a parcel
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        final Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        if (service == null) {
            return null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.onStartCommand(intent, 0, 1);
            }
        });
        return new ComponentName(service, service.getClass());
    }

    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        Service service = serviceFor(intent);
        if (service != null) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(service, service.getClass()), service.onBind(intent));
        }
        return super.bindService(intent, conn, flags);
    }

    /**
     * The running service that the intent resolves to, created on first use; null when none
     * matches.
     */
    @SuppressWarnings("unchecked")
    public static Service serviceFor(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
        if (found.isEmpty()) {
            return null;
        }
        String name = found.get(0).serviceInfo.name;
        Service service = services.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, service);
        }
        return service;
    }

    /**
     * A new process for each test: no running services, and the plugin's process-wide singletons
     * forgotten, since Robolectric keeps static fields from one test to the next.
     */
    public static void newProcess() throws Exception {
        services.clear();
        clear(RDbHelper.class, "mDbHelper");
        clear(Class.forName("com.mivavan.remote.db.RemoteDbHelper"), "mDbHelper");
        clear(MasterFactory.class, "instance");
        clear(WebDavConn.class, "INSTANCE");
        clear(EntryServiceWrapper.class, "instances");
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else {
            field.set(null, null);
        }
    }
}
