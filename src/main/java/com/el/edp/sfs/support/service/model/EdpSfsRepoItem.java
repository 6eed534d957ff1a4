/*
 * Models one stored file record: the item key plus the name, content type and size given at
 * upload. The main file and its scaled copies share one path, differing only by suffix.
 */
package com.el.edp.sfs.support.service.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.nio.file.Path;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 文件仓文件记录。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class EdpSfsRepoItem extends EdpSfsRepoItemKey {

    // 上传时的文件名
    private String itemName;

    // 上传时的内容类型
    private String itemMime;

    // 主文件大小（字节）
    private long itemSize;

    /**
     * The main file, without suffix.
     */
    @JsonIgnore
    public Path getItemPath() {
        // A null suffix selects the main file; scaleImage passes a scale's suffix to get a
        // derivative's path.
        return getItemPath(null);
    }
}
