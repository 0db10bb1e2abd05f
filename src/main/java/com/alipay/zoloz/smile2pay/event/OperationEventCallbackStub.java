package com.alipay.zoloz.smile2pay.event;

/**
 * The binder that the service pushes operation events to, registered with registerOperation.
 */
public class OperationEventCallbackStub extends SmileEventCallbackStub {
}
