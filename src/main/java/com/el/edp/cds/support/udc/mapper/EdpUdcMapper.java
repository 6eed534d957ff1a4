/*
 * Reads classification code definitions and their values from PS_CDS_UDC_DEF and PS_CDS_UDC_VAL
 * through MyBatis annotations. Columns are aliased to entity property names so that each row fills
 * an EdpUdcDef or an EdpUdcVal. Fixed queries are written in the annotations, and the filtered,
 * optionally paged value search is generated by EdpUdcSqlBuilder.
 */
package com.el.edp.cds.support.udc.mapper;

import com.el.edp.cds.spi.java.udc.EdpUdcQuery;
import com.el.edp.cds.support.udc.mapper.entity.EdpUdcDef;
import com.el.edp.cds.support.udc.mapper.entity.EdpUdcVal;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;

public interface EdpUdcMapper {

    @Select({
            "select d.DCODE, d.DEF_ID defId, d.DEF_NAME defName",
            ", d.IS_BUILT_IN isBuiltIn from PS_CDS_UDC_DEF d",
            " order by d.DCODE, d.DEF_ID"
    })
    List<EdpUdcDef> getUdcDefs();

    /**
     * Returns null when no definition has that ID; DEF_ID is the same key that EdpUdcDef equality
     * uses.
     */
    @Select({
            "select DCODE, DEF_ID defId, DEF_NAME defName",
            ", IS_BUILT_IN isBuiltIn from PS_CDS_UDC_DEF",
            " where DEF_ID = #{defId}"
    })
    EdpUdcDef getUdcDef(@Param("defId") String defId);

    /**
     * Values come back ordered by sequence and then by value, so rows sharing a sequence such as 0
     * are sorted by their code.
     */
    @Select({
            "select UDC_DEF_ID udcDefId, UDC_VAL udcVal, UDC_TXT udcTxt",
            ", UDC_SEQ udcSeq from PS_CDS_UDC_VAL",
            " where UDC_DEF_ID = #{defId}",
            " order by UDC_SEQ, UDC_VAL"
    })
    List<EdpUdcVal> getUdcVals(@Param("defId") String defId);

    /**
     * The SQL is built on each call by EdpUdcSqlBuilder.findUdcVals, which binds the query's
     * source as the definition ID and may add keyword filtering and paging.
     */
    @SelectProvider(type = EdpUdcSqlBuilder.class, method = "findUdcVals")
    List<EdpUdcVal> findUdcVals(EdpUdcQuery query);
}
