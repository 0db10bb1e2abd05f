/*
 * Process-wide registry that keeps at most one component per type key. The component is created on
 * the first getComponent for the booth or ad content type and reused after that. getAdContentView
 * and onAdContentRemoved look only at the ad content entry, while removeComponent removes only the
 * booth entry, so the ad content component stays registered once made. Each method here that
 * touches the map is synchronized on the singleton.
 */
package com.alipay.iot.bpaas.api.remoteview;

import android.view.ViewGroup;

import com.alipay.iot.bpaas.api.BPaaSApi;

import java.util.HashMap;
import java.util.Map;

public class ComponentManager {
    public static final String TAG = "t";

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    public static ComponentManager instance;
    /**
     * Keyed by BPaaSApi type values and guarded by this object's lock in each method here.
     */
    public volatile Map<String, Component> components = new HashMap<>();

    public ComponentManager() {
    }


    public static ComponentManager getInstance() {
        if (instance == null) {
            synchronized (ComponentManager.class) {
                if (instance == null) {
                    instance = new ComponentManager();
                }
            }
        }
        return instance;
    }


    public synchronized ViewGroup getAdContentView(String type) {
        if (ObjectDescriber.isEmpty(type)) {
            return null;
        }
        if (!type.equals(BPaaSApi.TYPE_COMPONENT_AD_CONTENT_VALUE)) {
            return null;
        }
        Component component = components.get(BPaaSApi.TYPE_COMPONENT_AD_CONTENT_VALUE);
        if (component != null) {
            return component.getView();
        }
        return null;
    }

    /**
     * The first call for a type builds the component with that call's api and params, and later
     * calls return it unchanged. For example, asking for a booth with apiA and then with apiB
     * returns the component that holds apiA.
     */
    public synchronized Component getComponent(BpaasApi api, Map<String, Object> params) {
        BpasLog.info(TAG, "[getComponent] bPaaSApiImpl=" + api + " params=" + params);
        // A null params map, a missing type or an unknown type returns null.
        String type = params != null ? (String) params.get(BPaaSApi.KEY_EXT_TYPE) : null;
        if (BPaaSApi.TYPE_COMPONENT_BOOTH_VALUE.equals(type)) {
            Component boothComponent;
            if (!components.containsKey(BPaaSApi.TYPE_COMPONENT_BOOTH_VALUE)) {
                boothComponent = new BoothComponent(api, params);
                components.put(BPaaSApi.TYPE_COMPONENT_BOOTH_VALUE, boothComponent);
            } else {
                boothComponent = components.get(BPaaSApi.TYPE_COMPONENT_BOOTH_VALUE);
            }
            return boothComponent;
        }
        if (BPaaSApi.TYPE_COMPONENT_AD_CONTENT_VALUE.equals(type)) {
            Component adContentComponent;
            if (!components.containsKey(BPaaSApi.TYPE_COMPONENT_AD_CONTENT_VALUE)) {
                adContentComponent = new AdContentComponent(api, params);
                components.put(BPaaSApi.TYPE_COMPONENT_AD_CONTENT_VALUE, adContentComponent);
            } else {
                adContentComponent = components.get(BPaaSApi.TYPE_COMPONENT_AD_CONTENT_VALUE);
            }
            return adContentComponent;
        }
        return null;
    }

    /**
     * Only the booth entry can be removed; an ad content type returns null and leaves its entry in
     * place.
     */
    public synchronized Component removeComponent(Map<String, Object> params) {
        BpasLog.info(TAG, "[removeComponent] params=" + params);
        String type = params != null ? (String) params.get(BPaaSApi.KEY_EXT_TYPE) : null;
        if (BPaaSApi.TYPE_COMPONENT_BOOTH_VALUE.equals(type)) {
            return components.remove(BPaaSApi.TYPE_COMPONENT_BOOTH_VALUE);
        }
        return null;
    }

    public synchronized void onAdContentRemoved(String type) {
        if (ObjectDescriber.isEmpty(type)) {
            return;
        }
        if (!type.equals(BPaaSApi.TYPE_COMPONENT_AD_CONTENT_VALUE)) {
            return;
        }
        Component adContentComponent = components.get(BPaaSApi.TYPE_COMPONENT_AD_CONTENT_VALUE);
        if (adContentComponent != null) {
            BpasLog.info(TAG, "componentView removed");
            // The entry stays registered after release, so getAdContentView returns null once the
            // posted clear has run.
            adContentComponent.release();
        }
    }

}
