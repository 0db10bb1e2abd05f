/*
 * Checks the rules beneath the SDK features, with each test installing a simulated service of a
 * chosen version and the manager deinitialized afterwards. The tests cover the security-level read
 * against a newer service, the socket client used when binder IPC is off, the sofa route from an
 * empty config, the RPC security hook round trip, and the readable error messages.
 */
package com.alipay.iot.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alipay.iot.sdk.biorost.BioRpcConfig;
import com.alipay.iot.sdk.ipc.IpcClientAPIImpl;
import com.alipay.iot.sdk.ipc.IpcClientAPIImplBinder;
import com.alipay.iot.sdk.security.SecurityLevelAPI;
import com.alipay.iot.sdk.utils.ErrorCode;
import com.alipay.iot.sdk.utils.SdkUtils;
import com.alipay.iot.sdk.utils.SystemUtils;
import com.alipay.iot.service.proto.GetSn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import standin.IoTKitApp;
import standin.IoTServiceApp;
import support.Device;

/**
 * The rules the IoT SDK's core jobs rest on: the version gates, the binder or socket IPC choice, the sofa route, the RPC
 * security hook, the error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @After
    public void deinitialize() throws Exception {
        APIManager.getInstance().deinitialize();
    }

    /**
     * Builds a service with fixed identifiers at the given version, clears every service and kit
     * action so nothing from elsewhere answers, and installs it with a kit app.
     */
    private IoTServiceApp install(String version) {
        IoTServiceApp service = new IoTServiceApp("DEV123", "SN0001", "PK001", version);
        Device.withoutServiceApps(IoTServiceApp.ACTION, IoTServiceApp.CONFIG_ACTION, IoTServiceApp.MESSAGE_ACTION,
            IoTServiceApp.NETWORK_ACTION, IoTKitApp.ACTION);
        Device.installIoTServiceApp(service, version, new IoTKitApp());
        return service;
    }

    @Test
    public void securityLevelsAreReadOnlyFromServicesBefore6() throws Exception {
        install("6.2.0");
        // A new process: no security-level binder from an earlier service.
        ReflectionHelpers.setField(APIManager.getInstance().getSecurityLevelAPI(), "mSecurityAPIInterface", null);
        assertTrue(APIManagerTest.initialize());
        // With service 6.2.0, the status reads as unknown and the TS info as null.
        assertEquals(SecurityLevelAPI.SECURITY_STATUS.STATUS_UNKNOWN,
            APIManager.getInstance().getSecurityLevelAPI().isPhysicalSecurity());
        assertNull(APIManager.getInstance().getSecurityLevelAPI().getCurrentTSInfo());
    }

    @Test
    public void aServiceWithoutBinderIpcGetsTheSocketClient() throws Exception {
        IoTServiceApp service = install("5.2.0");
        // With binder IPC off on the service, initialize picks the socket-based IpcClientAPIImpl,
        // and the get-sn call through it returns null.
        service.setBinderIpc(false);
        assertTrue(APIManagerTest.initialize());
        assertTrue(APIManager.getInstance().getIpcClientAPI() instanceof IpcClientAPIImpl);
        assertNull(APIManager.getInstance().getIpcClientAPI()
            .IpcCallWithPb("xdevice_manager_get_sn", null, GetSn.XDeviceManagerGetSnResp.class));
    }

    @Test
    public void anEmptySofaConfigGivesNoRoute() throws Exception {
        File config = new File(SystemUtils.getLoggerRoot(), ".sofa_config");
        config.getParentFile().mkdirs();
        // An empty file at the config path yields an empty route.
        Files.write(config.toPath(), new byte[0]);
        try {
            assertEquals("", SdkUtils.getSofaConfig());
        } finally {
            config.delete();
        }
    }

    @Test
    public void theRpcSecurityHookPassesPayloadsThroughBothWays() throws Exception {
        byte[] payload = {1, 2, 3};
        BioRpcConfig.BioSecManager security = BioRpcConfig.BioSecManager.getInstance();
        // Encrypting and then decrypting with the same key gives back the original bytes.
        assertArrayEquals(payload, security.decrypt(security.encrypt(payload, "key"), "key"));
    }

    @Test
    public void errorCodesHaveReadableMessages() {
        assertEquals("IoT服务(com.alipay.iot.service)未安装", ErrorCode.getReadableErrorMessage(-201));
        assertEquals(ErrorCode.DetectionErrorCode.LOCAL_MASTER_INSTALL_PATH_ERROR.value(), -207);
        // A code that has no message of its own falls back to a text that carries the code in
        // parentheses.
        assertEquals("未知错误(-102)", ErrorCode.getReadableErrorMessage(-102));
        // No service is installed in this test, and the environment is reported as not ready.
        assertFalse(APIManager.getInstance().isIoTSDKEnvReady(Device.app()));
        assertTrue(APIManager.getInstance().getIpcClientAPI() instanceof IpcClientAPIImplBinder
            || APIManager.getInstance().getIpcClientAPI() instanceof IpcClientAPIImpl);
    }
}
