/*
 * Stores features in a tree whose nodes map one path segment to a child node. addFeature walks or
 * creates a child for each segment of the feature's path and stores the feature at the last node.
 * lookup follows a request path as far as children exist and returns the feature of the deepest
 * node on that walk that has one. Empty segments and segments starting with '*' are dropped on
 * both sides.
 */
package com.el.edp.tms.support.feature;

import com.el.edp.tms.spi.java.EdpTmsFeature;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Prefix tree of features keyed by path segments.
 */
class EdpTmsFeatureTree {

    private static final char WILD_CHAR = '*';

    private static final String PATH_SEP = "/";

    private EdpTmsFeature feature;

    private Map<String, EdpTmsFeatureTree> subTrees = new HashMap<>();

    private static Iterator<String> splitPath(String path) {

        return Stream.of(path.split(PATH_SEP))
                .filter(i -> i.length() > 0 && i.charAt(0) != WILD_CHAR)
                .iterator();
    }

    public void addFeature(EdpTmsFeature feature) {

        addFeature(splitPath(feature.getPath()), feature);
    }

    /**
     * A second feature with the same path replaces the first at that node.
     */
    private void addFeature(Iterator<String> paths, EdpTmsFeature feature) {

        if (paths.hasNext()) {

            subTrees.computeIfAbsent(paths.next(), k -> new EdpTmsFeatureTree())
                    .addFeature(paths, feature);

        } else {

            this.feature = feature;
        }
    }

    public Optional<? extends EdpTmsFeature> lookup(String path) {

        return Optional.ofNullable(lookup(splitPath(path)));
    }

    /**
     * If the child is missing or finds nothing, the orElse falls back to this node's feature, so
     * '/yst/order/42' resolves to the feature stored at '/yst/order'. It returns null when no node
     * on the walk has a feature.
     */
    private EdpTmsFeature lookup(Iterator<String> paths) {

        if (paths.hasNext()) {

            return Optional.ofNullable(subTrees.get(paths.next()))
                    .map(sub -> sub.lookup(paths))
                    .orElse(feature);

        } else {

            return feature;
        }
    }

    public EdpTmsFeature getFeature() {
        return feature;
    }

}
