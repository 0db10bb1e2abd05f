/*
 * Stand-in for the network library's security hook (com.alipay.mobile.common.netsdkextdependapi.security), which can't
 * be had here: the interface that the SDK's BioRpcConfig.BioSecManager implements.
 */
package com.alipay.mobile.common.netsdkextdependapi.security;

public interface SecurityManager {
    SignResult signature(SignRequest request);

    byte[] encrypt(byte[] data) throws Exception;

    byte[] encrypt(byte[] data, String key) throws Exception;

    String encrypt(String data) throws Exception;

    byte[] decrypt(byte[] data) throws Exception;

    byte[] decrypt(byte[] data, String key) throws Exception;

    String decrypt(String data) throws Exception;

    String getApDid();
}
