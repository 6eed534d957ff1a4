/*
 * Immutable metadata built through of(sourceName, treeNodeType, listNodeType); ordering uses only
 * sourceName, through the inherited compareTo.
 */
package com.el.edp.cds.spi.java.org;

import com.el.edp.cds.spi.java.EdpCdsSourceMeta;

import lombok.Value;

@Value(staticConstructor = "of")
public class EdpOrgSourceMeta implements EdpCdsSourceMeta {

    private String sourceName;
    private String treeNodeType;
    private String listNodeType;
}
