/*
 * Checks DAM SQL rewriting driven by control rows, in a separate MariaDB database, through a
 * mapper of annotated statements on tables made by the test scripts. Before each test a Shiro
 * subject for user 4711 is bound to the thread, and it is unbound after. Each test inserts its own
 * rows through the mapper, which places them in tenant 1. Rows of tenant 2, hidden rows and rows
 * of unscoped tables go in through JdbcTemplate instead. The asserts then show what the mapper
 * sees: tenant filtering, unscoped tables, audit and stamp columns, a custom filter on DAMT_ITEM,
 * and batch commit and rollback.
 */
package com.el.edp.dam;

import static org.assertj.core.api.Assertions.assertThat;

import com.el.app.EdpAppTests;
import com.el.edp.dam.spi.java.EdpDamDmlFilterConditionResolver;
import com.el.edp.dam.spi.java.EdpDamDmlSimpleConditionResolver;
import com.el.edp.dam.support.EdpDamBatchService;
import com.el.edp.iam.api.java.EdpIamUserInfo;
import com.el.edp.iam.support.repository.account.EdpIamPrincipal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.TestPropertySource;

/**
 * DAM rewriting with control rows: its own database, whose tables and control rows the scripts dam-schema.sql and
 * dam-data.sql make before the context builds the reformer; a custom filter resolver for DAMT_ITEM.
 */
@TestPropertySource(properties = {
    "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/${edp.test.db:edp_test}_damctl?createDatabaseIfNotExist=true",
    "spring.datasource.schema=classpath:schema.sql,classpath:com/el/edp/dam/dam-schema.sql",
    "spring.datasource.data=classpath:data.sql,classpath:com/el/edp/dam/dam-data.sql"})
@Import(EdpDamReformTest.Config.class)
public class EdpDamReformTest extends EdpAppTests {

    // The id that the audit columns must hold after inserts and updates.
    private static final long USER_ID = 4711;

    @TestConfiguration
    @MapperScan(basePackageClasses = EdpDamReformTest.class, annotationClass = Mapper.class)
    static class Config {

        @Bean
        EdpDamDmlFilterConditionResolver hiddenItemResolver() {
            return EdpDamDmlSimpleConditionResolver.of("%1$sHIDDEN = 0", "DAMT_ITEM"::equals);
        }
    }

    @Mapper
    interface DamtMapper {

        @Insert("insert into DAMT_DOC (NAME) values (#{name})")
        @Options(useGeneratedKeys = true, keyProperty = "id")
        int insertDoc(Map<String, Object> doc);

        @Update("update DAMT_DOC set NAME = #{to} where NAME = #{from}")
        int renameDocs(@Param("from") String from, @Param("to") String to);

        @Delete("delete from DAMT_DOC where NAME = #{name}")
        int deleteDocs(@Param("name") String name);

        @Select("select count(1) from DAMT_DOC where NAME = #{name}")
        int countDocs(@Param("name") String name);

        @Select("select i.NAME from DAMT_DOC d join DAMT_ITEM i on i.DOC_ID = d.ID where d.NAME = #{name} order by i.NAME")
        List<String> itemNames(@Param("name") String name);

        /**
         * Here DAMT_DOC has no alias, so its columns are qualified by the table name.
         */
        @Select("select i.NAME from DAMT_DOC join DAMT_ITEM i on i.DOC_ID = DAMT_DOC.ID where DAMT_DOC.NAME = #{name}")
        List<String> itemNamesOfUnaliasedDoc(@Param("name") String name);

        /**
         * Here DAMT_ITEM has no alias, so the filter must still find it by its table name.
         */
        @Select("select DAMT_ITEM.NAME from DAMT_DOC d join DAMT_ITEM on DAMT_ITEM.DOC_ID = d.ID where d.NAME = #{name}")
        List<String> unaliasedItemNames(@Param("name") String name);

        @Select("select NAME from DAMT_ITEM where NAME like #{like} order by NAME")
        List<String> itemsLike(@Param("like") String like);

        /**
         * Upper-casing ß gives SS, so this statement grows by one character under
         * String.toUpperCase. The test expects the HIDDEN filter to apply anyway.
         */
        @Select("select NAME from DAMT_ITEM where NAME like #{like} and NAME <> 'straße' order by NAME")
        List<String> itemsLikeButStrasse(@Param("like") String like);

        @Select("select NAME from DAMT_FREE where NAME = #{name}")
        List<String> freeNames(@Param("name") String name);

        @Select("<script>select NAME from DAMT_FREE where NAME in"
            + "<foreach collection='names' item='n' open='(' separator=',' close=')'>#{n}</foreach></script>")
        List<String> freeNamesIn(@Param("names") List<String> names);

        @Select("select NAME from ACT_DAMT where NAME = #{name}")
        List<String> actNames(@Param("name") String name);

        /**
         * The select comes in parentheses right after the parenthesised column list, and the test
         * expects it to be reformed as a block of its own.
         */
        @Insert("insert into ACT_DAMT (NAME)(select NAME from DAMT_DOC where NAME = #{name})")
        int copyDocsToAct(@Param("name") String name);

        /**
         * A single unnamed parameter lets DamtMapper::insertStamp serve as the batch callback.
         */
        @Insert("insert into DAMT_STAMP (NAME) values (#{name})")
        int insertStamp(String name);

        @Update("update DAMT_STAMP set NAME = #{to} where NAME = #{from}")
        int renameStamp(@Param("from") String from, @Param("to") String to);
    }

    @Autowired
    private DamtMapper mapper;


    @Autowired
    private EdpDamBatchService batchService;

    @Autowired
    private SecurityManager securityManager;

    /**
     * The test thread runs as a logged-in user, whose id the audit columns take.
     */
    @Before
    public void runAsUser() {
        final EdpIamUserInfo user = new EdpIamUserInfo();
        user.setId(USER_ID);
        // The subject carries only the user id and no session, and it counts as authenticated.
        ThreadContext.bind(new Subject.Builder(securityManager).sessionCreationEnabled(false).authenticated(true)
            .principals(new SimplePrincipalCollection(EdpIamPrincipal.of(user, null), "dam")).buildSubject());
    }

    @After
    public void unbind() {
        // Unbinds so this subject does not stay on the thread for the next test.
        ThreadContext.unbindSubject();
    }

    private long insertDoc(String name) {
        final Map<String, Object> doc = new HashMap<>();
        doc.put("name", name);
        assertThat(mapper.insertDoc(doc)).isEqualTo(1);
        // Reading through Number accepts whatever numeric type the driver returns for the key.
        return ((Number) doc.get("id")).longValue();
    }

    @Test
    public void tenantScopeWritesAndFiltersTheTenant() {
        final String name = unique("dam");
        final long id = insertDoc(name);
        // The insert names no TENANT_ID, yet the row gets tenant 1.
        assertThat(jdbc.queryForObject("select TENANT_ID from DAMT_DOC where ID = ?", Long.class, id)).isEqualTo(1L);
        jdbc.update("insert into DAMT_DOC (TENANT_ID, NAME) values (2, ?)", name);
        jdbc.update("insert into DAMT_ITEM (TENANT_ID, DOC_ID, NAME) values (1, ?, ?), (2, ?, ?)",
            id, name + "a", id, name + "b");

        // Two docs share the name, but the count sees only tenant 1's doc, and the join sees only
        // item a of tenant 1.
        assertThat(mapper.countDocs(name)).isEqualTo(1);
        assertThat(mapper.itemNames(name)).containsExactly(name + "a");
        // The rename touches only tenant 1's row. So deleting by the old name finds nothing,
        // deleting by the new name removes one row, and plain JDBC still finds tenant 2's row.
        assertThat(mapper.renameDocs(name, name + "x")).isEqualTo(1);
        assertThat(mapper.deleteDocs(name)).isEqualTo(0);
        assertThat(mapper.deleteDocs(name + "x")).isEqualTo(1);
        assertThat(jdbc.queryForObject("select count(1) from DAMT_DOC where NAME = ?", Integer.class, name))
            .isEqualTo(1);
    }

    @Test
    public void unaliasedTablesAreFilteredByTheirNames() {
        final String name = unique("dam");
        final long id = insertDoc(name);
        jdbc.update("insert into DAMT_ITEM (TENANT_ID, DOC_ID, NAME) values (1, ?, ?), (2, ?, ?)",
            id, name + "a", id, name + "b");

        assertThat(mapper.itemNamesOfUnaliasedDoc(name)).containsExactly(name + "a");
        assertThat(mapper.unaliasedItemNames(name)).containsExactly(name + "a");
    }

    @Test
    public void groupRightAfterGroupIsReformedAsItsOwnBlock() {
        final String name = unique("dam");
        insertDoc(name);
        jdbc.update("insert into DAMT_DOC (TENANT_ID, NAME) values (2, ?)", name);

        // Only tenant 1's doc is copied, although tenant 2 has one with the same name.
        assertThat(mapper.copyDocsToAct(name)).isEqualTo(1);
        assertThat(mapper.actNames(name)).containsExactly(name);
    }

    @Test
    public void excludedAndActTablesStayUnscoped() {
        final String name = unique("dam");
        jdbc.update("insert into DAMT_FREE (NAME) values (?)", name);
        jdbc.update("insert into ACT_DAMT (NAME) values (?)", name);

        // These rows carry no tenant, yet all three reads return them, so DAMT_FREE and ACT_DAMT
        // get no tenant condition. This holds for the IN list built by foreach as well.
        assertThat(mapper.freeNames(name)).containsExactly(name);
        assertThat(mapper.freeNamesIn(Arrays.asList(name, name + "x"))).containsExactly(name);
        assertThat(mapper.actNames(name)).containsExactly(name);
    }

    @Test
    public void auditWritesCreatorOnInsertAndUpdaterOnUpdate() {
        final String name = unique("dam");
        final long id = insertDoc(name);
        final Map<String, Object> created = jdbc.queryForMap("select * from DAMT_DOC where ID = ?", id);
        // CREATED_BY and CREATED_AT are set on insert, while UPDATED_BY stays null until the first
        // update.
        assertThat(((Number) created.get("CREATED_BY")).longValue()).isEqualTo(USER_ID);
        assertThat(created.get("CREATED_AT")).isNotNull();
        assertThat(created.get("UPDATED_BY")).isNull();

        mapper.renameDocs(name, name + "x");
        final Map<String, Object> updated = jdbc.queryForMap("select * from DAMT_DOC where ID = ?", id);
        assertThat(((Number) updated.get("UPDATED_BY")).longValue()).isEqualTo(USER_ID);
        assertThat(updated.get("UPDATED_AT")).isNotNull();
    }

    @Test
    public void stampSetsItsColumnOnUpdateOfListedTable() {
        final String name = unique("dam");
        mapper.insertStamp(name);
        // STAMP_AT is empty after the insert and set only once the row is updated.
        assertThat(jdbc.queryForObject("select STAMP_AT from DAMT_STAMP where NAME = ?", Object.class, name)).isNull();

        mapper.renameStamp(name, name + "x");
        assertThat(jdbc.queryForObject("select STAMP_AT from DAMT_STAMP where NAME = ?", Object.class, name + "x"))
            .isNotNull();
    }

    @Test
    public void customFilterAddsItsConditionToItsTable() {
        final String name = unique("dam");
        final long id = insertDoc(name);
        jdbc.update("insert into DAMT_ITEM (TENANT_ID, DOC_ID, NAME, HIDDEN) values (1, ?, ?, 0), (1, ?, ?, 1)",
            id, name + "a", id, name + "b");

        // The hidden item b is left out, both without an alias and through the alias i in the
        // join.
        assertThat(mapper.itemsLike(name + "%")).containsExactly(name + "a");
        assertThat(mapper.itemNames(name)).containsExactly(name + "a");
    }

    @Test
    public void sqlWhoseUpperCaseIsLongerKeepsItsText() {
        final String name = unique("dam");
        final long id = insertDoc(name);
        jdbc.update("insert into DAMT_ITEM (TENANT_ID, DOC_ID, NAME, HIDDEN) values (1, ?, ?, 0), (1, ?, ?, 1)",
            id, name + "a", id, name + "b");

        // Same rows as the previous test; only the ß literal in the SQL differs.
        assertThat(mapper.itemsLikeButStrasse(name + "%")).containsExactly(name + "a");
    }

    @Test
    public void batchCommitsEveryBatchSizeRowsAndAfterTheLast() {
        final String name = unique("dam");
        final List<String> names = Arrays.asList(name + 1, name + 2, name + 3, name + 4, name + 5);

        // Five rows with a batch size of 2 are committed after rows 2 and 4 and after the last
        // one. runBatch returns 5, and all five rows end up in tenant 1.
        assertThat(batchService.runBatch(names.iterator(), 2, DamtMapper.class, DamtMapper::insertStamp)).isEqualTo(5);
        assertThat(jdbc.queryForObject("select count(1) from DAMT_STAMP where NAME like ? and TENANT_ID = 1",
            Integer.class, name + "%")).isEqualTo(5);
    }

    @Test
    public void batchErrorRollsBackTheOpenBatch() {
        final String name = unique("dam");
        final List<String> names = Arrays.asList(name + 1, name + 2, name + 3, name + 3);

        // name3 appears twice. The expected result is that the first batch of two stays committed
        // while the second is rolled back, so runBatch returns 2.
        assertThat(batchService.runBatch(names.iterator(), 2, DamtMapper.class, DamtMapper::insertStamp)).isEqualTo(2);
        assertThat(jdbc.queryForList("select NAME from DAMT_STAMP where NAME like ? order by NAME", String.class,
            name + "%")).containsExactly(name + 1, name + 2);
    }
}
