/*
 * MyBatis mapper that reads the TEXT of the PS_CDS_DIC row matching dictionary, word and language,
 * or null when no row matches.
 */
package com.el.edp.cds.support.dic.mapper;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface EdpDicMapper {

    @Select({"select TEXT from PS_CDS_DIC",
            "where DICT = #{dict} and WORD = #{word} and LANG = #{lang}"})
    String lookup(
            @Param("dict") String dict,
            @Param("word") String word,
            @Param("lang") String lang);
}
