/*
 * Choice between rendering to a surface and rendering to a texture.
 */
package com.alipay.iot.bpaas.api.remoteview;

public enum RenderMode {
    surface,
    texture
}
