/*
 * Identifies one stored file: the repository directory fields inherited from EdpSfsRepoDir plus
 * the hash used as the main file name. Derived files share the hash and add a suffix to it.
 */
package com.el.edp.sfs.support.service.model;

import java.nio.file.Path;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.springframework.util.StringUtils;

/**
 * 文件仓文件主键。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class EdpSfsRepoItemKey extends EdpSfsRepoDir {

    // 主文件名所用的哈希值
    private String itemHash;

    public Path getItemPath(String suffix) {
        Path filePath = this.getDirPath(/* build-dirs= */false);
        // With hash "ab12", suffix "w200" gives "ab12w200" in the directory, while a null or blank
        // suffix gives plain "ab12".
        if (StringUtils.hasText(suffix)) {
            filePath = filePath.resolve(this.itemHash + suffix);
        } else {
            filePath = filePath.resolve(this.itemHash);
        }
        return filePath;
    }

    public static EdpSfsRepoItemKey of(EdpSfsRepoDir repoDir, String itemHash) {
        EdpSfsRepoItemKey itemKey = new EdpSfsRepoItemKey();
        // The root path is set explicitly and the remaining directory fields come from copyFrom,
        // before the hash is assigned.
        itemKey.setRootPath(repoDir.getRootPath());
        itemKey.copyFrom(repoDir);
        itemKey.itemHash = itemHash;
        return itemKey;
    }
}
