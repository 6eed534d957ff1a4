/*
 * Looks up a generator definition by code, lets the engine advance or create the counter of the
 * instance, and formats the reserved range; nextSeq is nextSeqs with a count of one, taking the
 * first result.
 */
package com.el.edp.cds.support.ngs;

import com.el.edp.cds.api.java.EdpNgsService;
import com.el.edp.cds.spi.java.ngs.EdpNgsEngine;
import com.el.edp.cds.support.ngs.model.EdpNgsSeq;
import com.el.edp.cds.support.ngs.model.EdpNgsSeqDef;

import java.util.Collection;
import java.util.List;

import lombok.RequiredArgsConstructor;

/**
 * Issues numbers through the engine: the counter row is updated, or created on the first request
 * of a generator instance.
 */
@RequiredArgsConstructor
public class EdpNgsDefaultService implements EdpNgsService {

    private final EdpNgsEngine ngsEngine;

    @Override
    public Collection<EdpNgsSeqDef> getSeqDefs() {
        return ngsEngine.getSeqDefs();
    }

    @Override
    public String nextSeq(String seqName, Object input) {
        return nextSeqs(seqName, 1, input).get(0);
    }

    @Override
    public List<String> nextSeqs(String seqName, int count, Object input) {
        // Every call scans all definitions from the engine; an unknown code throws
        // IllegalArgumentException naming it.
        final EdpNgsSeqDef seqDef = ngsEngine.getSeqDefs().stream()
                .filter(d -> d.getCode().equals(seqName))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("[EDP-NGS] generator NOT FOUND: " + seqName));

        final EdpNgsSeq seq = new EdpNgsSeq(seqDef, count, input);
        // A false result from updateCnt leads to addNewSeq; buildSeqs then formats the range held
        // in seq.
        if (!ngsEngine.updateCnt(seq)) {
            ngsEngine.addNewSeq(seq);
        }
        return seq.buildSeqs();
    }
}
