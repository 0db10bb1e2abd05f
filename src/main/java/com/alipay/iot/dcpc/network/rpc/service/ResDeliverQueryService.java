package com.alipay.iot.dcpc.network.rpc.service;

import com.alipay.android.iot.iotsdk.transport.schema.ResourceDeliverQuery;

/**
 * The server's resource-delivery query, reached through IoTBioManager.getRpcProxy. Failures are thrown as the RPC
 * library's unchecked RpcException.
 */
public interface ResDeliverQueryService {
    /**
     * Takes and returns the schema's generated request and response types, so client and server
     * must share one schema.
     */
    ResourceDeliverQuery.ResourceDeliverQueryResponse resDeliverQueryV1(
        ResourceDeliverQuery.ResourceDeliverQueryRequest request);
}
