/*
 * Maintains classification code data: it searches definitions by an optional name pattern, renames
 * a definition, and removes or inserts its value rows in PS_CDS_UDC_VAL.
 */
package com.el.edp.cds.support.udc.mapper;

import com.el.edp.cds.api.java.EdpUdcOpsQuery;
import com.el.edp.cds.spi.java.EdpCdsDef;
import com.el.edp.cds.support.udc.mapper.entity.EdpUdcDef;
import com.el.edp.cds.support.udc.mapper.entity.EdpUdcVal;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;

public interface EdpUdcOpsMapper {

    @SelectProvider(type = EdpUdcSqlBuilder.class, method = "findUdcDefs")
    List<EdpUdcDef> findUdcDefs(EdpUdcOpsQuery query);

    /**
     * Binds the EdpCdsDef code and name, which for EdpUdcDef are defId and defName; returns the
     * number of rows updated, which is 0 if the ID is unknown.
     */
    @Update("update PS_CDS_UDC_DEF set DEF_NAME = #{name} where DEF_ID = #{code}")
    int updateUdcDefName(EdpCdsDef udcDef);

    /**
     * Removes every value row of one definition at once; the parameter is exposed under the name
     * udcDefId that the statement references.
     */
    @Delete("delete from PS_CDS_UDC_VAL where UDC_DEF_ID = #{udcDefId}")
    int deleteUdcVals(@Param("udcDefId") String udcId);

    /**
     * Inserts one row per call, and the caller supplies udcSeq, for example through EdpUdcVal.of.
     */
    @Insert({
            "insert into PS_CDS_UDC_VAL",
            "(UDC_DEF_ID,UDC_VAL,UDC_TXT,UDC_SEQ)",
            "values",
            "(#{udcDefId},#{udcVal},#{udcTxt},#{udcSeq})"
    })
    int addUdcVal(EdpUdcVal udcVal);
}
