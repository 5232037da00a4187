/*
 * Each get call makes a new handle on the same cache directory and keeps nothing in memory, so
 * every handle sees the same files. put serializes a value into the key's file and getAsObject
 * reads it back, while remove and clear delete files. I/O and class errors are printed, and reads
 * then return null.
 */
package com.belvibex.runtimelibrary;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 简单的文件缓存：每个 key 一个文件，放在应用缓存目录的 ACache 下，值用 Java 序列化保存。
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, Serializable value) {
        // FileOutputStream truncates the old file first, so a failed write can leave a file that
        // later reads as null.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAsString(String key) {
        Object value = getAsObject(key);
        // Any stored object is turned into text with toString, not only strings.
        return value == null ? null : value.toString();
    }

    public boolean remove(String key) {
        return file(key).delete();
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File file(String key) {
        // Files are named by key.hashCode(), so two keys with the same hash share one file.
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
