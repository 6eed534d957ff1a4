/*
 * Addresses a storage directory by tenant, repository code, class path and data key. A temporary
 * location takes its data key from a per-session UUID, so all temp locations in one session share
 * it until removeTempKey is called. Repository locations are built with of(repoCode) and completed
 * by resolve. getDirPath orders the path segments differently for the two kinds.
 */
package com.el.edp.sfs.api.java;

import com.el.edp.util.EdpIOUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.UUID;

import javax.servlet.http.HttpSession;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Getter
@ToString
@EqualsAndHashCode(exclude = "tempItem")
@Slf4j
@SuppressWarnings("unused")
public class EdpSfsLocation {

    private static final String TEMP_KEY = EdpSfsLocation.class.getName() + "TEMP_KEY";

    private Long tenantId;
    private String repoCode;
    private String clsPath;

    private String dataKey;
    private boolean tempItem;

    /**
     * Replaces any key already stored in the session.
     */
    public static String createTempKey(HttpSession session) {
        String tempKey = UUID.randomUUID().toString();
        session.setAttribute(TEMP_KEY, tempKey);
        return tempKey;
    }

    public static Optional<String> getTempKey(HttpSession session) {
        return Optional.ofNullable((String) session.getAttribute(TEMP_KEY));
    }

    public static void removeTempKey(HttpSession session) {
        session.removeAttribute(TEMP_KEY);
    }

    public static EdpSfsLocation of(HttpSession session, String repoCode, String clsPath) {
        EdpSfsLocation location = new EdpSfsLocation();
        location.tempItem = true;
        location.repoCode = repoCode;
        location.clsPath = clsPath;
        // Reuses the session's key if present; otherwise it creates and stores one on first use.
        location.dataKey = getTempKey(session).orElseGet(() -> createTempKey(session));
        return location;
    }

    public static EdpSfsLocation of(String repoCode) {
        EdpSfsLocation location = new EdpSfsLocation();
        location.repoCode = repoCode;
        return location;
    }

    /**
     * Only fills a missing value: one already set is kept, so the first resolve wins.
     */
    public EdpSfsLocation resolve(long tenantId) {
        if (this.tenantId == null) {
            this.tenantId = tenantId;
        }
        return this;
    }

    public EdpSfsLocation resolve(String clsPath, String dataKey) {
        if (this.clsPath == null) {
            this.clsPath = clsPath;
        }
        if (this.dataKey == null) {
            this.dataKey = dataKey;
        }
        return this;
    }

    protected Path getDirPath(String rootPath, boolean ensure) {
        if (clsPath == null) {
            throw new IllegalStateException("[EDP-SFS] `clsPath` is NULL.");
        }
        if (dataKey == null) {
            throw new IllegalStateException("[EDP-SFS] `dataKey` is NULL.");
        }

        // With root "/data", repo "docs", class "a" and key "k", a temp location maps to
        // /data/k/docs/a and a repository location to /data/docs/a/k.
        Path path = tempItem
            ? Paths.get(rootPath, dataKey, repoCode, clsPath)
            : Paths.get(rootPath, repoCode, clsPath, dataKey);

        return ensure ? EdpIOUtil.ensureDirectory(path) : path;
    }

    protected Path getClsDirPath(String rootPath, boolean ensure) {
        Path path = Paths.get(rootPath, repoCode, clsPath);
        return ensure ? EdpIOUtil.ensureDirectory(path) : path;
    }

    /**
     * Overwrites all five fields, including with nulls from the source.
     */
    public void copyFrom(EdpSfsLocation location) {
        this.tenantId = location.tenantId;
        this.repoCode = location.repoCode;
        this.clsPath = location.clsPath;
        this.dataKey = location.dataKey;
        this.tempItem = location.tempItem;
    }

}
