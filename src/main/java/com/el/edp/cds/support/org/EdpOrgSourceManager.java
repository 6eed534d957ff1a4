/*
 * Finds an organization source by name through the inherited getSource and delegates to it, either
 * to expand a node by type or to turn each member of a crowd into user ids. An unknown source name
 * gives an empty list or set rather than an error.
 */
package com.el.edp.cds.support.org;

import com.el.edp.cds.api.java.EdpOrgService;
import com.el.edp.cds.spi.java.EdpCdsSourceManager;
import com.el.edp.cds.spi.java.org.EdpOrgNodeDef;
import com.el.edp.cds.spi.java.org.EdpOrgSource;
import com.el.edp.cds.spi.java.org.EdpOrgSourceMeta;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class EdpOrgSourceManager
        extends EdpCdsSourceManager<EdpOrgSourceMeta, EdpOrgSource>
        implements EdpOrgService {

    @Override
    public List<? extends EdpOrgNodeDef> expandNodes(String source, String node, String type) {
        return this.getSource(source)
                .map(s -> s.expandNodes(node, type))
                .orElse(Collections.emptyList());
    }

    @Override
    public Set<Long> resolveUsers(EdpOrgCrowd crowd) {
        // Each member is resolved separately and the id sets are merged, so a user reached through
        // two members appears once: members A -> {1,2} and B -> {2,3} give {1,2,3}.
        return this.getSource(crowd.getSource())
                .map(s -> crowd.getMembers().stream()
                        .flatMap(n -> s.resolveUsers(n).stream())
                        .collect(Collectors.toSet()))
                .orElse(Collections.emptySet());
    }
}
