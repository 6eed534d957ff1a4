package com.el.edp.dam.support.mybatis;

/**
 * 获取 MyBatis 相关信息
 */
public abstract class MyBatisUtil {

    private static final String MAPPER_PKG = ".mapper.";

    /**
     * 获取 Mapper 方法简化 ID
     *
     * @param msId MappedStatementId
     * @return Mapper 方法简化 ID
     */
    public static String toShortMsId(String msId) {
        // "a.mapper.UserMapper.find" becomes "UserMapper.find"; an id without ".mapper." is
        // returned unchanged.
        final int at = msId.lastIndexOf(MAPPER_PKG);
        return at == -1 ? msId : msId.substring(at + MAPPER_PKG.length());
    }

}
