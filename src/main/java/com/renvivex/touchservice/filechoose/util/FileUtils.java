/*
 * Turns a java.io.File into a FileItem snapshot holding its name, absolute path, size, modified
 * time and directory flag. It also takes the text after the last dot of a name as its extension,
 * which MimeTypeHelper uses for its table lookups.
 */
package com.renvivex.touchservice.filechoose.util;

import android.text.TextUtils;

import com.renvivex.touchservice.filechoose.model.FileItem;

import java.io.File;

public class FileUtils {
    public static FileItem fromFile(File file) {
        if (file == null) {
            return null;
        }
        if (file.isDirectory()) {
            // Directories are given a size of 0 rather than File.length().
            return new FileItem(file.getName(), file.getAbsolutePath(), 0, file.lastModified(), true);
        } else {
            return new FileItem(file.getName(), file.getAbsolutePath(), file.length(), file.lastModified(), false);
        }
    }
    public static String getFileExtension(FileItem item) {
        return getExtension(item.getName());
    }

    public static String getExtension(String name) {
        String ext = null;
        if (TextUtils.isEmpty(name)) {
            ext = null;
        } else {
            int index = name.lastIndexOf('.');
            // A name with no dot, or whose last dot is its first character such as ".profile",
            // gets the extension "". "a.tar.GZ" gives "GZ", with its case kept.
            if (index == -1 || index == 0) {
                ext =  "";
            } else {
                ext =  name.substring(index + 1);
            }
        }
        return ext;
    }
}
