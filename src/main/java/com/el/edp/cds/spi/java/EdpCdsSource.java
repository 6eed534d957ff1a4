package com.el.edp.cds.spi.java;

import javax.annotation.Nonnull;

/**
 * A named CDS source; sources are ordered by their {@link EdpCdsSourceMeta}.
 */
public interface EdpCdsSource<M extends EdpCdsSourceMeta> extends Comparable<EdpCdsSource> {

    M getSourceMeta();

    default String getSourceName() {
        return getSourceMeta().getSourceName();
    }

    @Override
    default int compareTo(@Nonnull EdpCdsSource another) {
        // Sources compare only through their metadata, so two sources with equal metadata rank as
        // equal.
        return getSourceMeta().compareTo(another.getSourceMeta());
    }
}
