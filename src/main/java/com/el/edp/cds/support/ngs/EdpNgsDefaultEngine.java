/*
 * Database-backed generator engine that reads sequence definitions and keeps per-instance counters
 * through EdpNgsMapper. updateCnt and addNewSeq each run in a new transaction that suspends any
 * caller transaction. As a result, a counter change or a new instance commits or rolls back apart
 * from the caller's own work.
 */
package com.el.edp.cds.support.ngs;

import com.el.edp.cds.spi.java.ngs.EdpNgsEngine;
import com.el.edp.cds.support.ngs.mapper.EdpNgsMapper;
import com.el.edp.cds.support.ngs.model.EdpNgsSeq;
import com.el.edp.cds.support.ngs.model.EdpNgsSeqCnt;
import com.el.edp.cds.support.ngs.model.EdpNgsSeqDef;
import lombok.AllArgsConstructor;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
public class EdpNgsDefaultEngine implements EdpNgsEngine {

    private static final Logger log = LoggerFactory.getLogger(EdpNgsDefaultEngine.class);

    private final EdpNgsMapper ngsMapper;

    @Override
    public List<EdpNgsSeqDef> getSeqDefs() {
        return ngsMapper.getSeqDefs();
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    @Override
    public boolean updateCnt(EdpNgsSeq genSeq) {
        // Reads the stored counter for this instance. A null result means the instance row does
        // not exist.
        final EdpNgsSeqCnt cntOld = ngsMapper.getCntAndLockSeq(genSeq);

        // The new counter value is computed on genSeq before the null check, so this call also
        // runs when cntOld is null.
        genSeq.updateAndCheckCntVal(cntOld);

        if (cntOld == null) {
            log.trace("[EDP-NGS] generator instance ({}) NOT FOUND", genSeq);
            return false;
        }
        // Zero affected rows throws, and that runtime exception rolls back only this inner
        // transaction.
        if (0 == ngsMapper.updateCnt(genSeq)) {
            throw new IllegalStateException(String.format(
                    "[EDP-NGS] generator instance (%s) UPDATE FAIL", genSeq));
        }
        return true;
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    @Override
    public void addNewSeq(EdpNgsSeq genSeq) {
        final String genCode = genSeq.getGenDef().getCode();
        // An unknown generator code is rejected before any insert is attempted.
        if (ngsMapper.lockDef(genCode) == null) {
            throw new IllegalArgumentException("[EDP-NGS] generator NOT FOUND: " + genCode);
        }

        if (0 == ngsMapper.addNewSeq(genSeq)) {
            throw new IllegalStateException(String.format(
                    "[EDP-NGS] NEW generator instance (%s) ADD FAIL", genSeq));
        }
    }
}
