package com.el.edp.tms.spi.java;

import java.util.Optional;

@FunctionalInterface
public interface EdpTmsFeatureResolver {

    /**
     * Empty when the path matches no known feature.
     */
    Optional<? extends EdpTmsFeature> resolveFeature(String path);

}
