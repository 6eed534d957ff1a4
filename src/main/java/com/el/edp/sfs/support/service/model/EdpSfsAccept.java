/*
 * Matches one accept entry against an uploaded file, either by filename suffix when the entry
 * starts with a dot or by content type otherwise.
 */
package com.el.edp.sfs.support.service.model;

import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

/**
 * 文件类型过滤模式。
 */
@Slf4j
public class EdpSfsAccept {

    // mime: mime-type 模式；
    // pattern: 正则表达式
    private final boolean mime;
    private final Pattern pattern;

    public EdpSfsAccept(String accept) {
        // An empty accept string fails here with an index exception, because the first character
        // is read without a length check.
        if (accept.charAt(0) == '.') {
            // 文件后缀：pattern: 按照后缀匹配文件名：
            this.mime = false;
            this.pattern = Pattern.compile("\\." + accept.substring(1) + "$"); // 如：.java -> \.java$
        } else {
            // mime-type：pattern：按照 */* 的格式，按照内容类型匹配 ContentType：
            this.mime = true;

            int subAt = accept.indexOf('/');
            if (subAt <= 0 || subAt >= accept.length() - 1) {
                throw new IllegalArgumentException("[EDP-SFS] Invalid mime type: " + accept);
            }

            this.pattern = Pattern.compile("^" + accept
                    .replace("+", "\\+") // 如：text/markdown+xml
                    .replace("*", "[a-z]+"));
        }
    }

    public boolean matches(String contentType, String filename) {
        // Suffix patterns test the filename and mime patterns test the content type; the other
        // argument is ignored.
        return this.pattern.matcher(this.mime ? contentType : filename).find();
    }

    @Override
    public String toString() {
        return "EdpSfsAccept(mime=" + this.mime + ", pattern=" + this.pattern + ")";
    }

}
