// Stand-in for NoHttp's com.yanzhenjie.nohttp.cache.DiskCacheStore (not served by Maven Central):
// one file per cache key (a request's cache key, else its URL) in the given folder.
package com.yanzhenjie.nohttp.cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskCacheStore {
    private final File mFolder;

    public DiskCacheStore(String folder) {
        mFolder = new File(folder);
    }

    /** What a successful response left: its code, Content-Type (may be null) and body. */
    public static final class Entry {
        public final int responseCode;
        public final String contentType;
        public final byte[] data;

        public Entry(int responseCode, String contentType, byte[] data) {
            this.responseCode = responseCode;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** The entry saved under the key, or null. */
    public synchronized Entry get(String key) {
        File file = fileOf(key);
        if (!file.isFile())
            return null;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            int code = in.readInt();
            String type = in.readUTF();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            return new Entry(code, type.isEmpty() ? null : type, data);
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    public synchronized void replace(String key, Entry entry) {
        mFolder.mkdirs();
        File file = fileOf(key);
        File tmp = new File(mFolder, file.getName() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
            out.writeInt(entry.responseCode);
            out.writeUTF(entry.contentType == null ? "" : entry.contentType);
            out.writeInt(entry.data.length);
            out.write(entry.data);
        } catch (IOException e) {
            tmp.delete();
            return;
        }
        file.delete();
        tmp.renameTo(file);
    }

    public synchronized boolean remove(String key) {
        return fileOf(key).delete();
    }

    public synchronized boolean clear() {
        File[] files = mFolder.listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
        return true;
    }

    private File fileOf(String key) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)))
                name.append(String.format("%02x", b));
            return new File(mFolder, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
