/*
 * MyBatis mapper whose getFeatures returns the rows of PS_TMS_FEATURE with IS_DISABLED = 0,
 * ordered by CODE, to seed the feature tree.
 */
package com.el.edp.tms.support.mapper;

import com.el.edp.tms.support.mapper.entity.EdpTmsFeatureEntity;

import java.util.List;

import org.apache.ibatis.annotations.Select;

public interface EdpTmsFeatureMapper {

    @Select({
            "select DCODE, CODE, NAME, PATH, METHOD",
            "from PS_TMS_FEATURE where IS_DISABLED = 0",
            "order by CODE"})
    List<EdpTmsFeatureEntity> getFeatures();
}
