/*
 * Keeps the files whose MIME type, looked up by extension through MimeTypeHelper, matches a
 * wildcard. filter builds a new list and leaves the input untouched.
 */
package com.renvivex.touchservice.filechoose.util;

import com.renvivex.touchservice.filechoose.model.FileItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class WildcardFilter {
    private String[] patterns;
    private Pattern pattern;

    public WildcardFilter(String wildcard) {
        this.pattern = Pattern.compile(wildcard.replaceAll("\\*", "\\.*"));
    }

    public List<FileItem> filter(List<FileItem> files) {
        List<FileItem> result = new ArrayList<>();
        for (FileItem file : files) {
            if (matches(file)) {
                result.add(file);
            }
        }
        return result;
    }

    private boolean matches(FileItem file) {
        // Directories always pass, whatever their type.
        if (file.isDirectory()) return true;
        if (pattern != null) {
            String mimeType = MimeTypeHelper.getMimeType(file).replaceAll("\\*", "\\.*");
            return pattern.matcher(mimeType).matches();
        } else {
            if (patterns != null && patterns.length > 0) {
                String mimeType = MimeTypeHelper.getMimeType(file).replaceAll("\\*", "\\.*");
                for (String pattern : patterns) {
                    Pattern p = Pattern.compile(pattern.replaceAll("\\*", "\\.*"));
                    if (p.matcher(mimeType).matches()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
