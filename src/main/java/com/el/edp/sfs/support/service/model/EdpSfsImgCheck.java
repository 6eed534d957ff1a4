/*
 * Holds one repo's image upload limits as read from PS_SFS_IMG_CHECK; the file service tests
 * width, height and ratio against them in that order.
 */
package com.el.edp.sfs.support.service.model;

import java.io.Serializable;

import lombok.Data;

/**
 * 图片上传检查规则，0 表示不限制。
 * <p>
 * 宽高单位为像素；比例为 宽/高 × 100（{@link com.el.edp.util.EdpDecUtil#D2}）。
 */
@Data
public class EdpSfsImgCheck implements Serializable {

    private int minWidth;
    private int maxWidth;
    private int minHeight;
    private int maxHeight;
    private int minRatioD2;
    private int maxRatioD2;

}
