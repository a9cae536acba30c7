package com.pelnoren.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * App settings. The dictionary zip is made from the files in data/opencc (the
 * same bytes on every call while they stay the same); its version is the zip's lower-case MD5, and
 * without dictionary files the version is "" (nothing to update).
 */
final class SettingsApi {
    private final Store store;

    SettingsApi(Store store) {
        this.store = store;
    }

    void register(Backend backend) {
        backend.on("GET", "/api/settings/opencc/ver", this::dictVersion);
        backend.bytes("/api/settings/opencc/downOcd2", this::dictZip);
    }

    private File[] dictFiles() {
        File[] files = new File(store.dataDir, "opencc").listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files);
        }
        return files == null ? new File[0] : files;
    }

    private byte[] dictZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : dictFiles()) {
                ZipEntry entry = new ZipEntry(file.getName());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private JSONObject dictVersion(Call call) throws JSONException, IOException, NoSuchAlgorithmException {
        return new JSONObject().put("ver", dictFiles().length == 0 ? "" : md5(dictZip()));
    }

    private static String md5(byte[] data) throws NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
