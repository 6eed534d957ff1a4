/*
 * Holds one file repository's configuration and answers upload checks: whether a file's content
 * type or name is accepted, whether an item exceeds the per-item limit, whether the repository is
 * encrypted, and which image scales apply. The accept string is parsed into EdpSfsAccept matchers
 * when it is set, and image scales are exposed only for embedded image repositories. Equality and
 * hash use only the code.
 */
package com.el.edp.sfs.support.service.model;

import com.el.edp.cds.spi.java.EdpCdsDef;
import com.el.edp.util.EdpCipherUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.StringUtils;

/**
 * 文件仓配置。
 */
@Slf4j
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class EdpSfsRepo implements EdpCdsDef, Serializable {

    @EqualsAndHashCode.Include
    private String code;
    private String name;
    private EdpSfsRepoType type;
    private String accept;
    @JsonIgnore
    private List<EdpSfsAccept> accepts;
    private boolean embedded;
    private long itemMax;
    private long repoMax;
    private long repoNow;

    @JsonIgnore
    @ToString.Exclude
    private String repoKey;

    private EdpSfsImgCheck imgCheck;
    private List<EdpSfsImgScale> imgScales;


    public void setAccept(String val) {
        if (StringUtils.hasText(val)) {
            this.accept = val.trim().toLowerCase();
            this.accepts = Stream.of(this.accept.split(","))
                    .map(String::trim)
                    .filter(s -> s.length() > 0)
                    .map(EdpSfsAccept::new)
                    .collect(Collectors.toList());
        }
    }

    public boolean matches(@NonNull String contentType, @NonNull String fileName) {
        // With no accept configured, accepts stays null and every file is accepted.
        return this.accepts == null || this.accepts.stream().anyMatch(a -> a.matches(contentType, fileName));
    }

    /**
     * 仓库中是否允许存储可优化处理的内嵌图片。
     */
    public boolean isScalable() {
        return this.type == EdpSfsRepoType.img && this.embedded;
    }

    public boolean isOversized(long itemSize) {
        // An itemMax of zero or below means no limit; with itemMax 1024, size 1024 passes and 1025
        // is oversized.
        return this.itemMax > 0 && itemSize > this.itemMax;
    }

    @JsonIgnore
    public boolean isEncrypted() {
        // Encryption is inferred only from the key length matching the AES hex key length; a key
        // of any other length counts as unencrypted.
        return this.repoKey.length() == EdpCipherUtil.AES_KEY_HEX_LEN;
    }

    public List<EdpSfsImgScale> getImgScales() {
        // A repository that is not scalable returns an empty list even when image scales are
        // configured.
        return this.isScalable() ? this.imgScales : Collections.emptyList();
    }
}
