/*
 * Keeps a registry of sources keyed by each source's own name, backed by a concurrent map so
 * registration and lookup may run on different threads; lookups of unknown names give
 * Optional.empty.
 */
package com.el.edp.cds.spi.java;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class EdpCdsSourceManager<M extends EdpCdsSourceMeta, S extends EdpCdsSource<M>> {

    private Map<String, S> sources = new ConcurrentHashMap<>();

    public Set<String> getSourceNames() {
        // Returns the map's live key view, so later registrations show up in it.
        return sources.keySet();
    }

    public final Optional<S> getSource(String name) {
        return Optional.ofNullable(sources.get(name));
    }

    public final Optional<M> getSourceMeta(String name) {
        return getSource(name)
                .map(EdpCdsSource::getSourceMeta);
    }

    public final void registerSource(S source) {
        // A later source with the same name replaces the earlier one.
        sources.put(source.getSourceName(), source);
    }

    public final void registerSources(Collection<S> sources) {
        sources.forEach(this::registerSource);
    }
}
