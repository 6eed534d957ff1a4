/*
 * Holds one preset image scale size, keyed by its suffix: equality and hash use only the suffix,
 * so two presets with the same suffix but different sizes count as equal. The suffix and remark
 * are also exposed as the code and name required by EdpCdsDef.
 */
package com.el.edp.sfs.support.service.model;

import com.el.edp.cds.spi.java.EdpCdsDef;
import com.el.edp.util.EdpImageScale;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 图片缩放预置尺寸定义，衍生文件的约定：符号+数字：{后缀}{数字}，后缀代表图像处理类型，数字代表处理参数。
 * <p>
 * {@link #scaleW} 通常指图像宽度、边长等；
 * {@link #scaleH} 高度。
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class EdpSfsImgScale implements EdpCdsDef, EdpImageScale, Serializable {

    // 缩放后缀，同时作为预置尺寸的代码（code）
    @EqualsAndHashCode.Include
    private String suffix;

    // 缩放预置尺寸的中文释义。
    // code=suffix, name=remark
    private String remark;

    // 预置宽度
    private int scaleW;

    // 预置高度
    private int scaleH;

    @Override
    public String getCode() {
        return this.suffix;
    }

    @Override
    public String getName() {
        return this.remark;
    }
}
