package com.alipay.iot.sdk.coll;

import com.alipay.iot.sdk.BaseAPIImpl;

import java.util.Map;

/**
 * Writes each report as a behaviour record: the category as its sub type and the key as its event id.
 */
public class CollectionAPIImpl extends BaseAPIImpl implements CollectionAPI {

    @Override
    public void report(String category, String key, Pair... params) {
        // Records from this class are always of type BEHAVIOR.
        Collection.WritePairs(BizType.BEHAVIOR, category, key, params);
    }

    @Override
    public void report(String category, String key, Map<String, String> params) {
        // A null map becomes an empty array, so the record is still written, with no pairs.
        Pair[] pairs = new Pair[params == null ? 0 : params.size()];
        if (params != null) {
            int i = 0;
            // Pairs follow the map's iteration order, which is not fixed for a HashMap.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                Pair pair = new Pair();
                pair.key = entry.getKey();
                pair.value = entry.getValue();
                pairs[i++] = pair;
            }
        }
        report(category, key, pairs);
    }
}
