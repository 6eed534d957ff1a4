-- Tables of EdpDamReformTest, made anew for each context of that test.
drop table if exists DAMT_DOC;
create table DAMT_DOC (
  ID bigint auto_increment primary key,
  TENANT_ID bigint not null,
  NAME varchar(64) not null,
  CREATED_BY bigint,
  CREATED_AT timestamp null,
  UPDATED_BY bigint,
  UPDATED_AT timestamp null
);
drop table if exists DAMT_ITEM;
create table DAMT_ITEM (
  ID bigint auto_increment primary key,
  TENANT_ID bigint not null,
  DOC_ID bigint not null,
  NAME varchar(64) not null,
  HIDDEN tinyint not null default 0
);
drop table if exists DAMT_STAMP;
create table DAMT_STAMP (
  TENANT_ID bigint not null,
  NAME varchar(64) not null primary key,
  STAMP_AT timestamp null
);
drop table if exists DAMT_FREE;
create table DAMT_FREE (NAME varchar(64) not null);
drop table if exists ACT_DAMT;
create table ACT_DAMT (NAME varchar(64) not null);
