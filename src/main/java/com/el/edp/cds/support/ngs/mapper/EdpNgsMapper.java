/*
 * MyBatis mapper over the generator tables: definitions ordered by code, a locking read of an
 * instance counter, and the update or insert of that counter, each keyed by the definition code
 * and instance key of an EdpNgsSeq.
 */
package com.el.edp.cds.support.ngs.mapper;

import com.el.edp.cds.support.ngs.model.EdpNgsSeq;
import com.el.edp.cds.support.ngs.model.EdpNgsSeqCnt;
import com.el.edp.cds.support.ngs.model.EdpNgsSeqDef;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface EdpNgsMapper {

    @Select({
            "select CODE code, NAME name, SEQ_FMT seqFmt, CNT_MIN cntMin, CNT_MAX cntMax",
            "from PS_CDS_NGS_DEF order by CODE"
    })
    List<EdpNgsSeqDef> getSeqDefs();

    /**
     * The for update clause holds the counter row until the transaction ends, so requests on the
     * same instance run one at a time; when there is no row the result is null.
     */
    @Select({
            "select CNT_VAL cntVal from PS_CDS_NGS_SEQ",
            "where DEF_CODE = #{genDef.code} and SEQ_KEY = #{seqKey} for update"
    })
    EdpNgsSeqCnt getCntAndLockSeq(EdpNgsSeq seq);

    @Update({
            "update PS_CDS_NGS_SEQ set CNT_VAL = #{cntValNext}",
            "where DEF_CODE = #{genDef.code} and SEQ_KEY = #{seqKey}"
    })
    int updateCnt(EdpNgsSeq seq);

    @Select("select 1 from PS_CDS_NGS_DEF where CODE = #{code} for update")
    Integer lockDef(@Param("code") String code);

    @Insert({
            "insert into PS_CDS_NGS_SEQ (DEF_CODE, SEQ_KEY, CNT_VAL)",
            "values (#{genDef.code}, #{seqKey}, #{cntValNext})"
    })
    int addNewSeq(EdpNgsSeq seq);
}
