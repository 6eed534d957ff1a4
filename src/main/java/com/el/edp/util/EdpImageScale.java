/*
 * Declares getters for a scale width and height.
 */
package com.el.edp.util;

public interface EdpImageScale {

    int getScaleW();
    int getScaleH();

}
