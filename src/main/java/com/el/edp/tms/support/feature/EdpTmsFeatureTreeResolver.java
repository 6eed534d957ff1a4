/*
 * Answers path-to-feature queries by loading the features returned by the mapper into an
 * EdpTmsFeatureTree once, in init after construction, and then serving each resolveFeature call
 * from that in-memory tree. Rows added to the table later are not read by the shown code after
 * init.
 */
package com.el.edp.tms.support.feature;

import com.el.edp.tms.spi.java.EdpTmsFeature;
import com.el.edp.tms.spi.java.EdpTmsFeatureResolver;
import com.el.edp.tms.support.mapper.EdpTmsFeatureMapper;

import java.util.Optional;

import javax.annotation.PostConstruct;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class EdpTmsFeatureTreeResolver implements EdpTmsFeatureResolver {

    private final EdpTmsFeatureMapper featureMapper;

    private EdpTmsFeatureTree featureTree = new EdpTmsFeatureTree();

    @PostConstruct
    public void init() {

        featureMapper.getFeatures()
                .forEach(p -> featureTree.addFeature(p));
    }

    @Override
    public Optional<? extends EdpTmsFeature> resolveFeature(String path) {

        return featureTree.lookup(path);
    }

}
