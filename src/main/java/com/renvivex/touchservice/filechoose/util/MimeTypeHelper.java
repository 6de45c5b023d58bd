/*
 * Builds a static extension-to-StorageInfo table from the mimetypes XML resource and answers MIME
 * type and Category queries for file names and FileItems. The table lives in one static field
 * shared by all callers. dumpMimeTypes is the only path here that fills it, and getMimeTypeByName
 * and getCategory read it without loading, so it must be filled before they are called. Lookups
 * lowercase the extension with Locale.ROOT before matching, so only lowercase extension keys from
 * the XML can be found.
 */
package com.renvivex.touchservice.filechoose.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import com.renvivex.touchservice.R;
import com.renvivex.touchservice.filechoose.model.FileItem;
import com.renvivex.touchservice.filechoose.model.StorageInfo;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MimeTypeHelper {
    /**
     * Null until the first load. Keys are the extension attribute exactly as written, and a later
     * tag with the same extension replaces the earlier entry.
     */
    private static Map<String, StorageInfo> mimeMap;

    static public void dumpMimeTypes(Context context) {
        if (mimeMap == null) {
            loadMimeTypes(context);
        }
        for (Map.Entry<String, StorageInfo> entry : mimeMap.entrySet()) {
            Log.v("renvivex", "key:" + entry.getKey() + ",value:" + entry.getValue().getMimeType());
        }
    }

    private static void loadMimeTypes(Context context) {
        // Loading runs once: once the map exists, later calls skip parsing, even if the earlier
        // parse stopped partway.
        if (mimeMap == null){
            mimeMap = new HashMap<String, StorageInfo>();
            EnumMap<Category, List<StorageInfo>> adjacencyMap = new EnumMap<Category, List<StorageInfo>>(Category.class);
            XmlResourceParser parser = context.getResources().getXml(R.xml.mimetypes);
            try {
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    // Every start tag is inspected, including the root element. Tags that lack an
                    // icon or a category attribute are read and then dropped.
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        StorageInfo storageInfo = new StorageInfo();
                        String categoryValue = parser.getAttributeValue(null, "category");
                        String extensionValue = parser.getAttributeValue(null, "extension");
                        String mimetypeValue = parser.getAttributeValue(null, "mimetype");
                        storageInfo.setExtension(extensionValue);
                        storageInfo.setMimeType(mimetypeValue);
                        String iconValue = parser.getAttributeValue(null, "icon");
                        if (!TextUtils.isEmpty(iconValue) && !TextUtils.isEmpty(categoryValue)) {
                            // Category text that names no enum constant makes valueOf throw. The
                            // catch below then ends parsing, and the entries stored so far are
                            // kept.
                            storageInfo.setCategory(Category.valueOf(categoryValue.toUpperCase(Locale.ENGLISH)));
                            storageInfo.setIcon(iconValue);
                            mimeMap.put(extensionValue, storageInfo);
                            List<StorageInfo> storageInfoList = adjacencyMap.get(storageInfo.getCategory());
                            if (storageInfoList == null) {
                                storageInfoList = new ArrayList<StorageInfo>();
                                adjacencyMap.put(storageInfo.getCategory(), storageInfoList);
                            }
                            storageInfoList.add(storageInfo);
                        }
                    }
                    parser.next();
                }
                parser.close();
            } catch (Exception e) {
                Log.e("mimeHelper", "parse error.", e);
            }
        }
    }

    public static String getMimeType(FileItem item) {
        return getMimeTypeByName(item.getName());
    }

    public static String getMimeTypeByName(String name) {
        String type = "*/*";
        String extension = FileUtils.getExtension(name);
        if (!TextUtils.isEmpty(extension)) {
            StorageInfo info = mimeMap.get(extension.toLowerCase(Locale.ROOT));
            if (info != null) {
                type = info.getMimeType();
            }
        }
        return type;
    }

    /**
     * Directories count as FOLDER. Anything not in the table counts as NONE.
     */
    public static MimeTypeHelper.Category getCategory(FileItem item) {
        Category category = Category.NONE;
        if (item.isDirectory()) {
            category = Category.FOLDER;
        } else {
            String extension = FileUtils.getFileExtension(item);
            if (!TextUtils.isEmpty(extension)) {
                StorageInfo info = mimeMap.get(extension.toLowerCase(Locale.ROOT));
                if (info != null) {
                    category = info.getCategory();
                }
            }
        }
        return category;
    }

    public static enum Category {
        NONE,
        IMAGE,
        AUDIO,
        VIDEO,
        COMPRESS,
        WEB,
        TEXT,
        DOC,
        APK,
        FOLDER,
        NOTE,
        SOUP,
        SVG,
        SETTING,
        BIN
    }
}
