/*
 * Enumerates repository types with Chinese display names; the code exposed through EdpCdsDef is
 * the constant's own name, such as "img".
 */
package com.el.edp.sfs.support.service.model;

import com.el.edp.cds.spi.java.EdpCdsDef;

import lombok.Getter;

/**
 * 文件仓类型。
 */
@Getter
public enum EdpSfsRepoType implements EdpCdsDef {

    any("任意"),
    img("图片"),
    aud("音频"),
    vid("视频");

    private String name;

    @Override
    public String getCode() {
        return this.name();
    }

    EdpSfsRepoType(String name) {
        this.name = name;
    }
}
