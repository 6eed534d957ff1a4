/*
 * Source metadata ordered lexicographically by source name, so sorting sources sorts them by name.
 */
package com.el.edp.cds.spi.java;

import javax.annotation.Nonnull;

public interface EdpCdsSourceMeta extends Comparable<EdpCdsSourceMeta> {

    String getSourceName();

    @Override
    default int compareTo(@Nonnull EdpCdsSourceMeta another) {
        return getSourceName().compareTo(another.getSourceName());
    }
}
