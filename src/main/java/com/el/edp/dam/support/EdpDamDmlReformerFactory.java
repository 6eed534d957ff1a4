/*
 * Builds the singleton SQL reformer that rewrites DML with scope, audit and stamp columns and with
 * row filters. getObject calls three builders; each reads its control columns from PS_EDP_DAM_COL
 * and its table list from PS_EDP_DAM_TBL by DAM code through the JDBC template, and returns null
 * when no columns are configured. The tenant injector's filter resolver and an optional custom
 * resolver are merged into one filter injector. Column values come from the shared column
 * valuator, and tenant and audit table checks go through isTableIncluded.
 */
package com.el.edp.dam.support;

import com.el.edp.dam.spi.java.EdpDamDmlFilterConditionDelegate;
import com.el.edp.dam.spi.java.EdpDamDmlFilterConditionResolver;
import com.el.edp.dam.support.injector.EdpDamDmlAuditInjector;
import com.el.edp.dam.support.injector.EdpDamDmlFilterInjector;
import com.el.edp.dam.support.injector.EdpDamDmlPinInjector;
import com.el.edp.dam.support.injector.EdpDamDmlScopeInjector;
import com.el.edp.dam.support.injector.EdpDamDmlStampInjector;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

@RequiredArgsConstructor
public class EdpDamDmlReformerFactory
    implements FactoryBean<EdpDamSqlReformer> {

  private static final Logger log = LoggerFactory.getLogger(EdpDamDmlReformerFactory.class);

  /**
   * The column aliases are matched by name onto EdpDamColumn properties, so BeanPropertyRowMapper
   * can fill colName, valType and the three flags.
   */
  private static final String SQL_DAM_COLS = "select CTRL_COL colName, VAL_TYPE valType, "
      + "ON_FILTER onFilter, ON_CREATE onCreate, ON_UPDATE onUpdate from PS_EDP_DAM_COL "
      + "where DAM_CODE = :damCode";

  /**
   * Only rows whose CTRL_WAY is 'exclusion' are returned, so the result is the set of table names
   * to leave out for the given code.
   */
  private static final String SQL_DAM_TBLS = "select CTRL_TBL from PS_EDP_DAM_TBL "
      + "where DAM_CODE = :damCode and CTRL_WAY = 'exclusion'";

  private static final SingleColumnRowMapper<String> SQL_MAPPER_ONE_STRING_FIELD =
      new SingleColumnRowMapper<>(String.class);

  private static final String SQL_PARAM_DAM_CODE = "damCode";

  /**
   * Tables with this prefix are left out of tenant and audit injection whatever PS_EDP_DAM_TBL
   * holds.
   */
  private static final String BPM_TBL_PREFIX = "ACT_";

  private final NamedParameterJdbcTemplate jdbcTemplate;

  private final EdpDamColumnValuator columnValuator;

  /**
   * Optional; when no such bean exists this stays null, and only the tenant injector's resolver,
   * if any, feeds the filter injector.
   */
  @Autowired(required = false)
  private EdpDamDmlFilterConditionResolver customFilterConditionResolver;

  @Override
  public Class<?> getObjectType() {
    return EdpDamDmlReformer.class;
  }

  @Override
  public boolean isSingleton() {
    return true;
  }

  @Override
  public EdpDamSqlReformer getObject() throws Exception {
    EdpDamDmlScopeInjector scopeInjector = buildTenantInjector();
    EdpDamDmlAuditInjector auditInjector = buildAuditInjector();
    EdpDamDmlStampInjector stampInjector = buildStampInjector();

    // Nulls are dropped, so a missing tenant injector or custom resolver simply shrinks the list;
    // with both present the tenant resolver comes first.
    List<EdpDamDmlFilterConditionResolver> filterConditionResolvers =
        Stream.of(
                scopeInjector == null ? null : scopeInjector.getFilterConditionResolver(),
                this.customFilterConditionResolver)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());

    // No filter injector is made when neither resolver exists, instead of one wrapping an empty
    // delegate.
    EdpDamDmlFilterInjector filterInjector =
        filterConditionResolvers.isEmpty() ? null
            : new EdpDamDmlFilterInjector(
                EdpDamDmlFilterConditionDelegate.of(filterConditionResolvers));

    // Injectors that were not built stay here as null entries, and the order scope, audit, stamp,
    // filter is handed unchanged to the reformer.
    List<EdpDamDmlPinInjector> injectors = Arrays.asList(
        scopeInjector, auditInjector, stampInjector, filterInjector);

    return new EdpDamDmlReformer(injectors);
  }

  private EdpDamDmlScopeInjector buildTenantInjector() {
    DamCode damCode = DamCode.tenant;

    log.info("[EDP-DAM] injector for {}", damCode);

    List<EdpDamColumn> cols = fetchDamColumns(damCode);

    if (cols.isEmpty()) {
      return null;
    }

    log.info("[EDP-DAM] columns of {} injector: {}", damCode, cols);

    // Collectors.toMap throws IllegalStateException when two rows share a column name, so
    // duplicate CTRL_COL values for one code make getObject fail.
    Map<String, EdpDamColumn> colMap = cols.stream()
        .collect(Collectors.toMap(EdpDamColumn::getColName, Function.identity()));

    List<String> colNames = cols.stream()
        .map(EdpDamColumn::getColName)
        .collect(Collectors.toList());

    Set<String> tblNamesExcluded = new HashSet<>(fetchDamExcludedTables(damCode));

    log.info("[EDP-DAM] exluded tables of {} injector: {}", damCode, tblNamesExcluded);

    // Every control column is passed; the value lambda looks the column up again by name so the
    // valuator sees its whole row, including the value type.
    return new EdpDamDmlScopeInjector(colNames,
        colName -> columnValuator.resolve(colMap.get(colName)),
        tblName -> isTableIncluded(tblNamesExcluded, tblName));
  }

  private EdpDamDmlAuditInjector buildAuditInjector() {
    DamCode damCode = DamCode.audit;

    log.info("[EDP-DAM] injector for {}", damCode);

    List<EdpDamColumn> cols = fetchDamColumns(damCode);

    if (cols.isEmpty()) {
      return null;
    }

    log.info("[EDP-DAM] columns of {} injector: {}", damCode, cols);

    Map<String, EdpDamColumn> colMap = cols.stream()
        .collect(Collectors.toMap(EdpDamColumn::getColName, Function.identity()));

    // A column flagged for both create and update appears in both lists.
    List<String> colNamesOnCreate = cols.stream()
        .filter(EdpDamColumn::isOnCreate)
        .map(EdpDamColumn::getColName)
        .collect(Collectors.toList());

    List<String> colNamesOnUpdate = cols.stream()
        .filter(EdpDamColumn::isOnUpdate)
        .map(EdpDamColumn::getColName)
        .collect(Collectors.toList());

    // Rows with CTRL_WAY 'exclusion' are used here as exclusions.
    Set<String> tblNamesExcluded = new HashSet<>(fetchDamExcludedTables(damCode));

    log.info("[EDP-DAM] exluded tables of {} injector: {}", damCode, tblNamesExcluded);

    return new EdpDamDmlAuditInjector(colNamesOnCreate, colNamesOnUpdate,
        colName -> columnValuator.resolve(colMap.get(colName)),
        tblName -> isTableIncluded(tblNamesExcluded, tblName));
  }

  private EdpDamDmlStampInjector buildStampInjector() {
    DamCode damCode = DamCode.stamp;

    log.info("[EDP-DAM] injector for {}", DamCode.stamp);

    List<EdpDamColumn> cols = fetchDamColumns(DamCode.stamp);

    Set<String> tblNamesIncluded = new HashSet<>(fetchDamExcludedTables(DamCode.audit));

    if (cols.isEmpty() || tblNamesIncluded.isEmpty()) {
      return null;
    }

    log.info("[EDP-DAM] columns of {} injector: {}", damCode, cols);

    Map<String, EdpDamColumn> colMap = cols.stream()
        .collect(Collectors.toMap(EdpDamColumn::getColName, Function.identity()));

    // `ON_CREATE` is ignored in this injector.
    List<String> colNamesOnUpdate = cols.stream()
        .filter(EdpDamColumn::isOnUpdate)
        .map(EdpDamColumn::getColName)
        .collect(Collectors.toList());

    log.info("[EDP-DAM] inluded tables of {} injector: {}", damCode, tblNamesIncluded);

    // Only tables in the set qualify here; the ACT_ prefix rule of isTableIncluded is not applied.
    return new EdpDamDmlStampInjector(colNamesOnUpdate,
        colName -> columnValuator.resolve(colMap.get(colName)), tblNamesIncluded::contains);
  }

  /**
   * One row per control column of the code; an empty result makes the calling builder return null.
   */
  private List<EdpDamColumn> fetchDamColumns(DamCode damCode) {
    return jdbcTemplate.query(SQL_DAM_COLS,
        new MapSqlParameterSource(SQL_PARAM_DAM_CODE, damCode.name()),
        new BeanPropertyRowMapper<>(EdpDamColumn.class));
  }

  private List<String> fetchDamExcludedTables(DamCode damCode) {
    MapSqlParameterSource paramSource = new MapSqlParameterSource(SQL_PARAM_DAM_CODE, damCode.name());
    return jdbcTemplate.query(SQL_DAM_TBLS, paramSource, SQL_MAPPER_ONE_STRING_FIELD);
  }

  /**
   * Example: ACT_RU_TASK is rejected by its prefix alone, while ORDERS is rejected only if it is
   * in the excluded set; both checks are case-sensitive.
   */
  private static boolean isTableIncluded(Set<String> tblNamesExcluded, String tblName) {
    return !tblName.startsWith(BPM_TBL_PREFIX) && !tblNamesExcluded.contains(tblName);
  }

  /**
   * The constant names are sent verbatim through name() as DAM_CODE, so renaming one changes which
   * rows are read; filter is not queried here.
   */
  enum DamCode {
    audit,
    stamp,
    tenant,
    filter,
  }
}
