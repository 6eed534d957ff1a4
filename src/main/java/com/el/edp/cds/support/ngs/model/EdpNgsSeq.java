package com.el.edp.cds.support.ngs.model;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import lombok.Getter;
import lombok.ToString;

/**
 * One issuing request of count numbers from the generator instance (definition, input); a null
 * input gives the empty instance key.
 */
@Getter
@ToString
public class EdpNgsSeq {

    private final EdpNgsSeqDef genDef;

    private final int count;

    private final String seqKey;

    private long cntValFirst;

    /**
     * The last counter value issued by this request, stored as the new counter.
     */
    private long cntValNext;

    public EdpNgsSeq(EdpNgsSeqDef genDef, int count, Object input) {
        this.genDef = genDef;
        this.count = count;
        // Any input is keyed by its text, e.g. 2024 and "2024" share one instance.
        this.seqKey = input == null ? "" : String.valueOf(input);
    }

    /**
     * Without a counter row the first number is the definition's minimum; otherwise it follows the
     * stored counter.
     */
    public void updateAndCheckCntVal(EdpNgsSeqCnt cntOld) {
        this.cntValFirst = cntOld == null ? genDef.getCntMin() : cntOld.getCntVal() + 1;
        // Inclusive range: with the counter at 9 and count 3 this request issues 10, 11, 12 and
        // stores 12.
        this.cntValNext = cntValFirst + count - 1;
        // The whole request fails if its last number passes the maximum; no partial batch is
        // issued.
        if (cntValNext > genDef.getCntMax()) {
            throw new IllegalStateException(String.format(
                    "[EDP-NGS] generator instance (%s) OVERFLOW", this));
        }
    }

    public List<String> buildSeqs() {
        // The format receives the instance key first, then the counter.
        return LongStream.rangeClosed(cntValFirst, cntValNext)
                .mapToObj(cnt -> String.format(genDef.getSeqFmt(), seqKey, cnt))
                .collect(Collectors.toList());
    }
}
