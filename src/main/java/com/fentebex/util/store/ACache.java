/*
 * Stores strings, JSON arrays and Serializable objects as files in a cache folder, named by
 * URL-encoded keys. Every put ends in write and every get starts with read. Both hold one static
 * lock, so no read in this process sees a file that another ACache instance is still writing. read
 * checks the expiry stamp first and deletes an expired file on the spot. Errors are absorbed: a
 * failed write is only logged, and a failed read gives null. Since the folder is under
 * getCacheDir, the system may also delete entries when storage runs low.
 */
package com.fentebex.util.store;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * File cache under the app's cache dir (getCacheDir()/ACache), one file per key. Each file holds
 * the time it expires (0 for never) followed by the value.
 */
public class ACache {

    /**
     * Static, so all instances share one lock; get returns a new instance on every call.
     */
    private static final Object LOCK = new Object();
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    /**
     * Each call builds a new instance over the same folder; mkdirs does nothing when the folder
     * exists.
     */
    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, String value) {
        put(key, value, 0);
    }

    /**
     * Keeps value for saveTime seconds; 0 keeps it until it is removed.
     */
    public void put(String key, String value, int saveTime) {
        try {
            // A null value throws NullPointerException here.
            write(key, value.getBytes("UTF-8"), saveTime);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void put(String key, JSONArray value) {
        // Stored as JSON text with no expiry; getAsJSONArray parses it back.
        put(key, value.toString());
    }

    public void put(String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole object graph must be Serializable, or writeObject throws and the value is
            // only logged, not stored.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // Objects are always stored with no expiry.
            write(key, bytes.toByteArray(), 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored text, or null when the key is missing or has expired.
     */
    public String getAsString(String key) {
        byte[] value = read(key);
        try {
            return value == null ? null : new String(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONArray getAsJSONArray(String key) {
        String value = getAsString(key);
        try {
            // Stored text that is not a JSON array also gives null.
            return value == null ? null : new JSONArray(value);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The stored object, or null when the key is missing, has expired or holds no object.
     */
    public Object getAsObject(String key) {
        byte[] value = read(key);
        if (value == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(value));
            try {
                // readObject also throws ClassNotFoundException when the stored class is unknown,
                // and that too gives null.
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public boolean remove(String key) {
        synchronized (LOCK) {
            // Returns false when the key has no file.
            return file(key).delete();
        }
    }

    private File file(String key) {
        try {
            // URL-encoding makes each key a single file name, e.g. "a/b c" becomes "a%2Fb+c", so a
            // slash never forms a subfolder and distinct keys get distinct names.
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(String key, byte[] value, int saveTime) {
        // Seconds become an absolute time in ms, and 1000L keeps the product in long: 3600 s at
        // 1,000,000 ms gives 4,600,000. A negative saveTime means no expiry, like 0.
        long expires = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
        synchronized (LOCK) {
            try {
                // The folder is made again here because it may have been removed since get, as the
                // system can clear cache folders.
                dir.mkdirs();
                // FileOutputStream truncates, so an old value under the key is replaced whole.
                DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)));
                try {
                    // Layout: an 8-byte expiry, then the value bytes; read depends on this exact
                    // order.
                    out.writeLong(expires);
                    out.write(value);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private byte[] read(String key) {
        synchronized (LOCK) {
            File file = file(key);
            if (!file.exists()) {
                return null;
            }
            try {
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    long expires = in.readLong();
                    // Expiry is checked only when a key is read, so an expired file stays on disk
                    // until it is read or removed.
                    if (expires != 0 && System.currentTimeMillis() > expires) {
                        file.delete();
                        return null;
                    }
                    // The value is whatever follows the 8-byte stamp, e.g. a 20-byte file holds 12
                    // value bytes.
                    byte[] value = new byte[(int) file.length() - 8];
                    in.readFully(value);
                    return value;
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // A file shorter than 8 bytes makes readLong throw EOFException, which ends here
                // as null.
                return null;
            }
        }
    }
}
