package com.elnotra.nga.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.elnotra.stubs.platform.PlatformServicesService;

import java.util.function.BooleanSupplier;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for tests and the launcher: what Android does around the app under Robolectric
 * (the app's bound StatusCheckerService, the installed platform-services app).
 */
public final class ShellHost {

    private ShellHost() {
    }

    /** The activity's Cordova WebView (the protected appView). */
    public static CordovaWebView appView(CordovaActivity activity) {
        return ReflectionHelpers.getField(activity, "appView");
    }

    /** Binds StatusCheckerService for real when MainActivity asks for it. */
    public static void bindStatusChecker(Application app) {
        StatusCheckerService service = Robolectric.setupService(StatusCheckerService.class);
        Intent intent = new Intent(app, StatusCheckerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                intent.getComponent(), service.onBind(intent));
    }

    /**
     * Installs the platform-services app (package com.elnotra.tsplatform.services) and lets its
     * service be bound by the intent PlatformManager uses.
     */
    public static PlatformServicesService installPlatform(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PlatformServicesService.PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PlatformServicesService.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        PlatformServicesService service = Robolectric.setupService(PlatformServicesService.class);
        Intent intent = new Intent(PlatformServicesService.PACKAGE).setPackage(PlatformServicesService.PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PlatformServicesService.PACKAGE, PlatformServicesService.class.getName()),
                service.onBind(intent));
        return service;
    }

    /** Runs the main looper for about the given time while other threads work. */
    public static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (other threads work meanwhile), at most 15 s. */
    public static boolean settle(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
