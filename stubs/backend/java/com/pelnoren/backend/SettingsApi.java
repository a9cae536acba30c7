package com.pelnoren.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * App settings: api.md §6 #39-#40. The dictionary is data/files/opencc.zip when present; its
 * version is the zip's lower-case MD5, and without a zip the version is "" (nothing to update).
 */
final class SettingsApi {
    private final Store store;

    SettingsApi(Store store) {
        this.store = store;
    }

    void register(Backend backend) {
        backend.on("GET", "/api/settings/opencc/ver", this::dictVersion);
        backend.file("/api/settings/opencc/downOcd2", "opencc.zip");
    }

    private File dict() {
        return new File(store.dataDir, "files/opencc.zip");
    }

    private JSONObject dictVersion(Call call) throws JSONException, IOException, NoSuchAlgorithmException {
        File zip = dict();
        return new JSONObject().put("ver", zip.isFile() ? md5(zip) : "");
    }

    private static String md5(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
