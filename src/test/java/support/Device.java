package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The device under Robolectric, as the examples and tests set it up: which service apps are installed (with the
 * binders of their stand-ins) and a main looper that runs while a test waits.
 */
public final class Device {
    /** The service actions the clients bind to; an action with no app installed fails to bind, as on a device. */
    public static final String[] SERVICE_ACTIONS = {
        "com.alipay.iot.bpaas.api.BPaaSService2", "com.alipay.iot.service", "com.alipay.iot.service.config",
        "com.alipay.iot.service.message", "com.alipay.iot.service.network", "com.alipay.iot.service.kitservice",
        "com.alipay.zoloz.smile2pay.Smile2PayService", "com.alipay.zoloz.scan2pay.service.Scan2PayService"};

    /**
     * Only static helpers; no instance is made.
     */
    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** No service app is installed, except those whose actions are given (installed with installService). */
    public static void withoutServiceApps(String... installedActions) {
        // With no actions given, every action in SERVICE_ACTIONS becomes unbindable.
        for (String action : SERVICE_ACTIONS) {
            if (!java.util.Arrays.asList(installedActions).contains(action)) {
                shadowOf(app()).declareActionUnbindable(action);
            }
        }
    }

    /** Installs a package with its version name and application meta-data. */
    public static void installPackage(String packageName, String versionName, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        // The meta-data is placed on applicationInfo, where a lookup of the package's meta-data
        // finds it; null leaves the package without any.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * Declares the package's service for the action and makes a bind to it get binder. An unbind calls no
     * onServiceDisconnected, as on a device.
     */
    public static void installService(String packageName, String action, IBinder binder) {
        // This setting applies to the whole app, not to one service, and each call sets it again.
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        // There is one component per package. Several actions of the same package, such as smile
        // and scan, share it, and addServiceIfNotPresent keeps it from being added twice.
        ComponentName component = new ComponentName(packageName, packageName + ".StandInService");
        shadowOf(app().getPackageManager()).addServiceIfNotPresent(component);
        // The filter lets the package manager resolve the service by its action.
        shadowOf(app().getPackageManager()).addIntentFilterForService(component, new IntentFilter(action));
        // The binder is tied to an intent that names both the action and the package.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
            new Intent(action).setPackage(packageName), component, binder);
    }

    /**
     * Installs the BPaaS service app's stand-in (its package, version 6.2.0, bpaas_sdk_version meta-data and service)
     * and returns its binder as the client process sees it.
     */
    public static RemoteBinder installBPaaSServiceApp(standin.BPaaSServiceApp app) {
        Bundle metaData = new Bundle();
        metaData.putString("bpaas_sdk_version", standin.BPaaSServiceApp.SDK_VERSION);
        installPackage(standin.BPaaSServiceApp.PACKAGE, "6.2.0", metaData);
        // A new RemoteBinder marshals by default, so the client's calls go through Parcels.
        RemoteBinder binder = new RemoteBinder(app);
        installService(standin.BPaaSServiceApp.PACKAGE, standin.BPaaSServiceApp.ACTION, binder);
        return binder;
    }

    /**
     * Installs the face-pay app's stand-ins (package com.alipay.zoloz.smile with its supportedFeatures meta-data, the
     * smile service and the scan service) and returns the smile service's binder as the client process sees it.
     */
    public static RemoteBinder installSmileApp(standin.SmileServiceApp smile, standin.ScanServiceApp scan) {
        Bundle metaData = new Bundle();
        metaData.putString("supportedFeatures", "faceVerify,qrScan");
        installPackage(standin.SmileServiceApp.PACKAGE, "6.2.0", metaData);
        RemoteBinder binder = new RemoteBinder(smile);
        installService(standin.SmileServiceApp.PACKAGE, standin.SmileServiceApp.ACTION, binder);
        installService(standin.SmileServiceApp.PACKAGE, standin.ScanServiceApp.ACTION, new RemoteBinder(scan));
        return binder;
    }

    /**
     * Installs the IoT service app's stand-in (package com.alipay.iot.service, the given version, and its binder
     * pool, config, message and network services) and the IoT kit app's.
     */
    public static void installIoTServiceApp(standin.IoTServiceApp app, String versionName, standin.IoTKitApp kit) {
        installPackage(standin.IoTServiceApp.PACKAGE, versionName, null);
        installService(standin.IoTServiceApp.PACKAGE, standin.IoTServiceApp.ACTION, new RemoteBinder(app.pool));
        installService(standin.IoTServiceApp.PACKAGE, standin.IoTServiceApp.CONFIG_ACTION,
            new RemoteBinder(app.configService));
        installService(standin.IoTServiceApp.PACKAGE, standin.IoTServiceApp.MESSAGE_ACTION,
            new RemoteBinder(app.messageService));
        installService(standin.IoTServiceApp.PACKAGE, standin.IoTServiceApp.NETWORK_ACTION,
            new RemoteBinder(app.networkService));
        installPackage(standin.IoTKitApp.PACKAGE, "1.0.0", null);
        installService(standin.IoTKitApp.PACKAGE, standin.IoTKitApp.ACTION, new RemoteBinder(kit));
    }

    /**
     * Runs the main looper (where the clients' callbacks arrive) until the condition holds or the time is up. The
     * device's clock goes on with real time, so that delayed work on any looper comes due.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        // Each round advances the main looper's clock by 10 ms and sleeps 10 ms of real time, so a
        // 5_000 ms timeout allows at most 500 rounds.
        long end = System.currentTimeMillis() + timeoutMs;
        // A condition that already holds skips the loop, though the looper is still idled once
        // below.
        boolean met = condition.getAsBoolean();
        while (!met && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the caller's thread still sees it, and the
                // wait counts as failed.
                Thread.currentThread().interrupt();
                return false;
            }
            met = condition.getAsBoolean();
        }
        // Runs whatever is due at the current time once more, whether the condition held or the
        // time ran out.
        shadowOf(Looper.getMainLooper()).idle();
        return met;
    }
}
