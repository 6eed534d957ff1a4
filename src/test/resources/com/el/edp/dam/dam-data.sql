-- Control rows of EdpDamReformTest, in its own database only.
delete from PS_EDP_DAM_COL;
delete from PS_EDP_DAM_TBL;
insert into PS_EDP_DAM_COL (DAM_CODE, CTRL_COL, VAL_TYPE, ON_FILTER, ON_CREATE, ON_UPDATE) values ('tenant', 'TENANT_ID', 'tid', 1, 1, 0);
insert into PS_EDP_DAM_COL (DAM_CODE, CTRL_COL, VAL_TYPE, ON_FILTER, ON_CREATE, ON_UPDATE) values ('audit', 'CREATED_BY', 'uid', 0, 1, 0);
insert into PS_EDP_DAM_COL (DAM_CODE, CTRL_COL, VAL_TYPE, ON_FILTER, ON_CREATE, ON_UPDATE) values ('audit', 'CREATED_AT', 'now', 0, 1, 0);
insert into PS_EDP_DAM_COL (DAM_CODE, CTRL_COL, VAL_TYPE, ON_FILTER, ON_CREATE, ON_UPDATE) values ('audit', 'UPDATED_BY', 'uid', 0, 0, 1);
insert into PS_EDP_DAM_COL (DAM_CODE, CTRL_COL, VAL_TYPE, ON_FILTER, ON_CREATE, ON_UPDATE) values ('audit', 'UPDATED_AT', 'now', 0, 0, 1);
insert into PS_EDP_DAM_COL (DAM_CODE, CTRL_COL, VAL_TYPE, ON_FILTER, ON_CREATE, ON_UPDATE) values ('stamp', 'STAMP_AT', 'now', 0, 0, 1);
-- Tenant scope leaves out every table of the application (and DAMT_FREE), not the DAMT tables and ACT_DAMT.
insert into PS_EDP_DAM_TBL (DAM_CODE, CTRL_TBL, CTRL_WAY)
  select 'tenant', upper(TABLE_NAME), 'exclusion' from information_schema.TABLES
  where TABLE_SCHEMA = database() and upper(TABLE_NAME) not in ('DAMT_DOC', 'DAMT_ITEM', 'DAMT_STAMP', 'ACT_DAMT');
insert into PS_EDP_DAM_TBL (DAM_CODE, CTRL_TBL, CTRL_WAY) values ('tenant', 'DUAL', 'exclusion');
-- Audit leaves out DAMT_STAMP, which the stamp injector takes as its list.
insert into PS_EDP_DAM_TBL (DAM_CODE, CTRL_TBL, CTRL_WAY) values ('audit', 'DAMT_STAMP', 'exclusion');
