/*
 * Builds analytics records as maps and writes them as JSON through TrackSQLit, tagged with a
 * record type. Both point overloads store type 1, while NetworkBehaviorTrackService stores type 2
 * through the same package-visible store. refreshConfigOfTracker copies the current wallet's
 * merchant and wallet ids into the shared TrackInstaller config, and store merges that config into
 * every later record.
 */
package com.fenretix.sdk.tracker;

import com.fenretix.sdk.tracker.kernel.TrackInstaller;
import com.fenretix.sdk.tracker.kernel.db.TrackSQLit;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.WalletPairBO;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Records what the user's businesses did (type 1 records).
 */
public final class UserBehaviorTrackService {

    static final int TYPE_USER = 1;

    private UserBehaviorTrackService() {
    }

    public static void point(String evokeCode, String desc) {
        // Page, element and params are null here; Gson leaves null values out of the JSON by
        // default.
        point(evokeCode, desc, null, null, null);
    }

    public static void point(String evokeCode, String desc, String page, String element, Map<String, ?> params) {
        store(TYPE_USER, evokeCode, desc, page, element, params);
    }

    static void store(int type, String evokeCode, String desc, String page, String element, Map<String, ?> params) {
        Map<String, Object> record = new HashMap<>();
        record.put("evokeCode", evokeCode);
        record.put("desc", desc);
        record.put("page", page);
        record.put("element", element);
        record.put("time", System.currentTimeMillis());
        if (params != null) {
            Map<String, String> values = new HashMap<>();
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Every parameter value becomes text through String.valueOf, so a null value is
                // stored as the text null.
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            record.put("params", values);
        }
        // Config entries are put last, so a config key such as walletId overwrites a record field
        // with the same name.
        record.putAll(TrackInstaller.getConfig());
        // Without an application context the record is dropped; the insert runs on the store's own
        // thread, and its Future is not awaited here.
        if (TrackInstaller.getApplicationContext() != null) {
            TrackSQLit.INSTANCE.insert(type, new Gson().toJson(record));
        }
    }

    /**
     * Tags the next records with the current wallet.
     */
    public static void refreshConfigOfTracker() {
        WalletPairBO wallet = KeyStorage.getInstance().getWallet();
        TrackInstaller.getConfig().put("merchantId", wallet.getMerchantId());
        TrackInstaller.getConfig().put("walletId", wallet.getWalletId());
    }
}
