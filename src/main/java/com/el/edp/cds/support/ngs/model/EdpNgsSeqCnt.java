package com.el.edp.cds.support.ngs.model;

import lombok.Data;

/**
 * Counter value of one generator instance: the last number issued.
 */
@Data
public class EdpNgsSeqCnt {

    /**
     * Boxed, so it can hold null.
     */
    private Long cntVal;
}
