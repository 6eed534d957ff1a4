/*
 * Source that resolves a code to a set of Long user values and lists the nodes of a given type
 * under a pcode.
 */
package com.el.edp.cds.spi.java.org;

import com.el.edp.cds.spi.java.EdpCdsSource;

import java.util.List;
import java.util.Set;

public interface EdpOrgSource extends EdpCdsSource<EdpOrgSourceMeta> {

    Set<Long> resolveUsers(String code);

    List<? extends EdpOrgNodeDef> expandNodes(String pcode, String type);
}
