/*
 * Storage contract for sequences: supplies the sequence definitions, updates a sequence's count
 * and returns a boolean, and adds new sequences.
 */
package com.el.edp.cds.spi.java.ngs;

import com.el.edp.cds.support.ngs.model.EdpNgsSeq;
import com.el.edp.cds.support.ngs.model.EdpNgsSeqDef;

import java.util.List;

/**
 * Implementing the interface by sequence storage.</br>
 * 实现系统序号编码能力的引擎必要需要实现此接口。
 */
public interface EdpNgsEngine {

    List<EdpNgsSeqDef> getSeqDefs();

    boolean updateCnt(EdpNgsSeq seq);

    void addNewSeq(EdpNgsSeq seq);
}
