/*
 * Keeps pending purchase orders as one JSON array string in a preference file, so they outlive
 * restarts until removed. Every change reads the whole array with getAll, edits a copy and writes
 * it back with store. A save first drops any entry with the same flow_order_id, so that id acts as
 * the key.
 */
package order;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpConfig;

import java.util.HashMap;
import java.util.Map;

import tools.SpUtil;

/** Unfinished orders, kept until the server has verified them. */
public class OrderCache {
    private static final String FILE = "order_cache";
    private static final String KEY = "orders";

    /** Stores the order with the current user's uid and the time now; a null field is kept as "". */
    public void save(Map<String, Object> order) {
        Context context = SPGameSdk.GAME_SDK.getApplication();
        Map<String, Object> fields = new HashMap<>();
        for (Map.Entry<String, Object> entry : order.entrySet()) {
            // Null values become "", so every key of the given map stays in the stored object.
            fields.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        JsonObject item = HttpConfig.HttpConfig.getGson().toJsonTree(fields).getAsJsonObject();
        item.addProperty("uid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(context));
        item.addProperty("orderTime", System.currentTimeMillis());
        // A missing flow_order_id becomes the text "null" here and only matches entries with that
        // id.
        JsonArray all = without(String.valueOf(order.get("flow_order_id")));
        all.add(item);
        store(all);
    }

    /**
     * Copies the map, so the caller's is left unchanged, and adds the Play receipt JSON and
     * signature under mOriginalJson and mSignature.
     */
    public void save(Map<String, Object> order, String originalJson, String signature) {
        Map<String, Object> item = new HashMap<>(order);
        item.put("mOriginalJson", originalJson);
        item.put("mSignature", signature);
        save(item);
    }

    public JsonArray getAll() {
        String text = SpUtil.getInstance().get(FILE, KEY, SPGameSdk.GAME_SDK.getApplication());
        // SpUtil returns "" when nothing was stored yet, which gives an empty array.
        return text.isEmpty() ? new JsonArray() : JsonParser.parseString(text).getAsJsonArray();
    }

    public void remove(String flowOrderId) {
        store(without(flowOrderId));
    }

    public void reset() {
        store(new JsonArray());
    }

    private JsonArray without(String flowOrderId) {
        JsonArray kept = new JsonArray();
        for (JsonElement element : getAll()) {
            JsonElement id = element.getAsJsonObject().get("flow_order_id");
            // Entries that have no flow_order_id are always kept.
            if (id == null || !id.getAsString().equals(flowOrderId)) kept.add(element);
        }
        return kept;
    }

    private void store(JsonArray all) {
        SpUtil.getInstance().put(FILE, KEY, all.toString(), SPGameSdk.GAME_SDK.getApplication());
    }
}
