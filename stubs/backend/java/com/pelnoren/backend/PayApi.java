package com.pelnoren.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Coins, VIP and payments, and the coin log. Items, vendors and the card form
 * come from pay.json; orders and the purchase tokens already credited are kept in memory.
 */
final class PayApi {
    private final Store store;
    private final JSONObject pay;
    /** transactionID to {userId, productID, status (0 open, 1 paid)}. */
    private final Map<String, JSONObject> orders = new HashMap<>();
    /** Purchase tokens whose item has been credited. */
    private final Set<String> credited = new HashSet<>();

    PayApi(Store store) throws IOException {
        this.store = store;
        try {
            pay = new JSONObject(new String(Files.readAllBytes(new File(store.dataDir, "pay.json").toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad pay.json: " + e.getMessage(), e);
        }
    }

    void register(Backend backend) {
        backend.on("GET", "/api/payment/v2/item/coin", call -> items(call, "coinItems").put("serviceContact", pay.optString("serviceContact")));
        backend.on("POST", "/api/payment/v2/item/coin", this::order);
        backend.on("GET", "/api/payment/v2/item/vip", call -> items(call, "vipItems").put("payMethod", 0));
        backend.on("GET", "/api/payment/v2/vendorList", this::vendors);
        backend.on("POST", "/api/payment/v2/receipt/google", this::receipt);
        backend.on("GET", "/api/user/coin/log", this::coinLog);
        backend.on("POST", "/api/payment/h5", this::h5);
        backend.on("GET", "/api/payment/status", this::status);
    }

    private JSONObject items(Call call, String kind) throws JSONException {
        call.user();
        return new JSONObject().put("items", pay.getJSONArray(kind));
    }

    /** The coin, VIP or gift item with the id; 400 for an unknown one. */
    private JSONObject item(String productID) throws JSONException {
        for (String kind : new String[]{"coinItems", "vipItems", "giftItems"}) {
            JSONArray items = pay.getJSONArray(kind);
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).getString("productID").equals(productID)) {
                    return items.getJSONObject(i);
                }
            }
        }
        throw new HttpError(400, "unknown product");
    }

    private String newOrder(User user, String productID) throws JSONException {
        String transactionID = String.valueOf(100001 + orders.size());
        orders.put(transactionID, new JSONObject().put("userId", user.id).put("productID", productID).put("status", 0));
        return transactionID;
    }

    /** The user's order, or 404. */
    private JSONObject order(User user, String transactionID) {
        JSONObject order = orders.get(transactionID);
        if (order == null || order.optInt("userId") != user.id) {
            throw new HttpError(404, "order not found");
        }
        return order;
    }

    /** A pending Google Play order: its id travels as the purchase's obfuscatedAccountId. */
    private JSONObject order(Call call) throws JSONException {
        User user = call.user();
        JSONObject item = item(call.required("productID"));
        String transactionID = newOrder(user, item.getString("productID"));
        String profile = (item.optInt("isSubscribe") == 1 ? "subscription_" : "consumption_") + item.getString("productID");
        return new JSONObject().put("transactionID", transactionID).put("paymentParameter", new JSONObject()
                .put("obfuscatedAccountId", transactionID)
                .put("obfuscatedProfileId", profile)
                .put("isOfferPersonalized", false));
    }

    private JSONObject vendors(Call call) throws JSONException {
        call.user();
        call.required("productID");
        return new JSONObject().put("payMethodList", pay.getJSONArray("vendors"));
    }

    /** Credits the order's item once per purchase token; the signature cannot be checked here. */
    private JSONObject receipt(Call call) throws JSONException {
        User user = call.user();
        JSONObject purchase;
        try {
            purchase = new JSONObject(call.required("purchaseData"));
        } catch (JSONException e) {
            throw new HttpError(400, "bad purchaseData");
        }
        String token = purchase.optString("purchaseToken");
        if (token.isEmpty()) {
            throw new HttpError(400, "missing purchaseToken");
        }
        if (!credited.contains(token)) {
            JSONObject order = order(user, purchase.optString("obfuscatedAccountId"));
            JSONArray ids = purchase.optJSONArray("productIds");
            String productID = purchase.optString("productId", ids == null ? "" : ids.optString(0));
            if (!productID.equals(order.getString("productID"))) {
                throw new HttpError(400, "product does not match the order");
            }
            JSONObject item = item(productID);
            if (item.has("days")) {
                user.vipExpiry = Math.max(user.vipExpiry, Store.now()) + item.getLong("days") * 86400;
                user.vipType = item.getInt("type");
            } else {
                user.coins(item.getLong("coins"), "Bought " + item.getString("name"));
            }
            order.put("status", 1);
            credited.add(token);
        }
        return new JSONObject().put("coin", user.coin).put("vipExpiry", user.vipExpiry);
    }

    /** The user's coin changes, newest first, paged by count (10) from offset. */
    private JSONObject coinLog(Call call) throws JSONException {
        User user = call.user();
        List<JSONObject> list = new ArrayList<>(user.coinLog);
        java.util.Collections.reverse(list);
        return new JSONObject().put("logs", NovelApi.page(list, call.intParam("offset", 0), call.intParam("count", 10)));
    }

    /** A card order and the form the card page posts (TradeSha is the SHA-256 of TradeInfo). */
    private JSONObject h5(Call call) throws JSONException {
        User user = call.user();
        JSONObject item = item(call.required("productID"));
        String transactionID = newOrder(user, item.getString("productID"));
        String info = "MerchantOrderNo=" + transactionID + "&Amt=" + item.getLong("amount")
                + "&ItemDesc=" + URLEncoder.encode(item.getString("name"), StandardCharsets.UTF_8) + "&PaymentType=" + call.param("vendor");
        JSONObject card = new JSONObject(pay.getJSONObject("card").toString())
                .put("TradeInfo", info)
                .put("TradeSha", sha256(info));
        return new JSONObject().put("transactionID", transactionID).put("creditCardParameter", card);
    }

    private JSONObject status(Call call) throws JSONException {
        return new JSONObject().put("status", order(call.user(), call.required("transactionID")).getInt("status"));
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
