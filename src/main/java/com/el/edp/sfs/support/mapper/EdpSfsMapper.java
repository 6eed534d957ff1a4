/*
 * MyBatis mapper over the SFS tables: it reads a repo's settings, image checks and scale
 * definitions, and reads and rewrites the item rows of one directory. The item queries and deletes
 * share one column list and one directory condition, so every parameter object passed to them must
 * expose repoCode, clsPath, dataKey and tempItem. Commits and moves rewrite the existing rows in
 * place and touch only the database, never the files on disk.
 */
package com.el.edp.sfs.support.mapper;

import com.el.edp.sfs.support.service.model.EdpSfsImgCheck;
import com.el.edp.sfs.support.service.model.EdpSfsImgScale;
import com.el.edp.sfs.support.service.model.EdpSfsRepo;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItem;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItemKey;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.type.EnumTypeHandler;

/**
 * Repository settings and item records. A directory is the rows of one repo code, class path,
 * data key and temp flag; TEMP_ITEM is 1 for uncommitted temp items, 0 otherwise.
 */
public interface EdpSfsMapper {

    /**
     * Column aliases match the item model's property names, so MyBatis maps each row by name
     * without a result map.
     */
    String ITEM_COLS = "select TENANT_ID tenantId, REPO_CODE repoCode, CLS_PATH clsPath,"
            + " DATA_KEY dataKey, TEMP_ITEM tempItem, ITEM_HASH itemHash,"
            + " ITEM_NAME itemName, ITEM_MIME itemMime, ITEM_SIZE itemSize from PS_SFS_ITEM";

    /**
     * Matches exactly one directory; tempItem takes part, so a temp directory and a committed one
     * with the same repo code, class path and data key stay apart.
     */
    String DIR_COND = "REPO_CODE = #{repoCode} and CLS_PATH = #{clsPath}"
            + " and DATA_KEY = #{dataKey} and TEMP_ITEM = #{tempItem}";

    /**
     * The TYPE column gets an explicit enum handler while the other columns map by alias or
     * matching name; the result is null when no repo has the code.
     */
    @Select({"select r.CODE, r.NAME, r.TYPE, r.ACCEPT, r.EMBEDDED,",
            "r.ITEM_MAX itemMax, r.REPO_MAX repoMax, r.REPO_NOW repoNow, r.REPO_KEY repoKey",
            "from PS_SFS_REPO r where r.CODE = #{code}"})
    // Handler named: MyBatis 3.4.6 finds none for an enum whose interface (EdpCdsDef) was looked up before.
    @Results(@Result(property = "type", column = "TYPE", typeHandler = EnumTypeHandler.class))
    EdpSfsRepo getRepo(@Param("code") String code);

    /**
     * Ratio limits are width/height times 100; a repo with no row here yields null, and checkFiles
     * then skips all image checks.
     */
    @Select({"select c.MIN_WIDTH minWidth, c.MAX_WIDTH maxWidth,",
            "c.MIN_HEIGHT minHeight, c.MAX_HEIGHT maxHeight,",
            "c.MIN_RATIO_D2 minRatioD2, c.MAX_RATIO_D2 maxRatioD2",
            "from PS_SFS_IMG_CHECK c where c.REPO_CODE = #{repoCode}"})
    EdpSfsImgCheck getImgCheck(@Param("repoCode") String repoCode);

    /**
     * Sorted by suffix so derivatives are produced in a stable order; an empty list means no
     * scaled copies are written.
     */
    @Select({"select s.SUFFIX, s.REMARK, s.SCALE_W scaleW, s.SCALE_H scaleH",
            "from PS_SFS_IMG_SCALE s where s.REPO_CODE = #{repoCode}",
            "order by s.SUFFIX"})
    List<EdpSfsImgScale> getImgScales(@Param("repoCode") String repoCode);

    /**
     * Sorted by the uploaded name; the rows carry no root path, which the service fills in
     * afterwards.
     */
    @Select({ITEM_COLS, "where " + DIR_COND, "order by ITEM_NAME"})
    List<EdpSfsRepoItem> getItems(EdpSfsRepoDir dir);

    /**
     * Identifies one item by its directory plus its content hash.
     */
    @Select({ITEM_COLS, "where " + DIR_COND, "and ITEM_HASH = #{itemHash}"})
    EdpSfsRepoItem getItem(EdpSfsRepoItemKey key);

    /**
     * The same content uploaded again into the same directory keeps the existing row.
     */
    @Insert({"insert ignore into PS_SFS_ITEM (TENANT_ID, REPO_CODE, CLS_PATH, DATA_KEY, TEMP_ITEM,",
            "ITEM_HASH, ITEM_NAME, ITEM_MIME, ITEM_SIZE)",
            "values (#{tenantId,jdbcType=BIGINT}, #{repoCode}, #{clsPath}, #{dataKey}, #{tempItem},",
            "#{itemHash}, #{itemName}, #{itemMime,jdbcType=VARCHAR}, #{itemSize})"})
    int insertItem(EdpSfsRepoItem item);

    /**
     * Turns every temp row of the directory into a committed row under the new data key, keeping
     * repo code and class path; the count is 0 when there was nothing to commit.
     */
    @Update({"update PS_SFS_ITEM set TEMP_ITEM = 0, DATA_KEY = #{dataKey}",
            "where REPO_CODE = #{temp.repoCode} and CLS_PATH = #{temp.clsPath}",
            "and DATA_KEY = #{temp.dataKey} and TEMP_ITEM = 1"})
    int commitTempItems(@Param("temp") EdpSfsRepoDir temp, @Param("dataKey") String dataKey);

    /**
     * TEMP_ITEM is left as it was; only the repo code, class path and data key of the target
     * directory are applied.
     */
    @Update({"update PS_SFS_ITEM set",
            "REPO_CODE = #{to.repoCode}, CLS_PATH = #{to.clsPath}, DATA_KEY = #{to.dataKey}",
            "where REPO_CODE = #{from.repoCode} and CLS_PATH = #{from.clsPath}",
            "and DATA_KEY = #{from.dataKey} and TEMP_ITEM = #{from.tempItem}"})
    int changeDir(@Param("from") EdpSfsRepoDir from, @Param("to") EdpSfsRepoDir to);

    /**
     * Removes only the row; the stored file and its scaled copies stay on disk.
     */
    @Delete({"delete from PS_SFS_ITEM where " + DIR_COND, "and ITEM_HASH = #{itemHash}"})
    int deleteItem(EdpSfsRepoItemKey key);

    /**
     * Removes every row of the one directory, temp or committed as tempItem says.
     */
    @Delete("delete from PS_SFS_ITEM where " + DIR_COND)
    int deleteDir(EdpSfsRepoDir dir);

}
