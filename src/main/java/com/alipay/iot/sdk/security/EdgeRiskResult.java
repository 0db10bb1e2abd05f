package com.alipay.iot.sdk.security;

/**
 * The risk result that the device's security service gave for a request.
 */
public class EdgeRiskResult {
    private String edgeRiskResult;

    public void setEdegeRiskResult(String edgeRiskResult) {
        this.edgeRiskResult = edgeRiskResult;
    }

    public String getEdgeRiskResult() {
        return edgeRiskResult;
    }

    @Override
    public String toString() {
        // Shows the raw result text, or "null" when none was set.
        return "EdgeRiskResult{" + edgeRiskResult + '}';
    }
}
