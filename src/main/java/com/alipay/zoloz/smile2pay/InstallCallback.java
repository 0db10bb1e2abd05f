package com.alipay.zoloz.smile2pay;

import com.alipay.zoloz.smile2pay.feature.FeatureCallback;

/**
 * Answer of ZolozImpl.register(Map, InstallCallback), which loads the feature store.
 */
public abstract class InstallCallback extends FeatureCallback {
}
