/*
 * Binds a file location to the server root it lives under, so the same location can resolve into
 * the temp area or the repository. The path methods pass the stored root to the location's own
 * resolvers.
 */
package com.el.edp.sfs.support.service.model;

import com.el.edp.sfs.api.java.EdpSfsLocation;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.nio.file.Path;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 文件仓目录：位置及其所在的服务器根路径。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class EdpSfsRepoDir extends EdpSfsLocation {

    // 服务器上的根路径（临时区或正式仓）
    @JsonIgnore
    private String rootPath;

    /**
     * The root path has to be set for the path methods to resolve anything; the location fields
     * come from copyFrom.
     */
    public static EdpSfsRepoDir of(String rootPath, EdpSfsLocation location) {
        EdpSfsRepoDir repoDir = new EdpSfsRepoDir();
        repoDir.rootPath = rootPath;
        repoDir.copyFrom(location);
        return repoDir;
    }

    /**
     * With ensure true the resolver is asked to create missing directories; the file service
     * passes true right before writing a file.
     */
    public Path getDirPath(boolean ensure) {
        return getDirPath(rootPath, ensure);
    }

    public Path getClsDirPath(boolean ensure) {
        return getClsDirPath(rootPath, ensure);
    }
}
