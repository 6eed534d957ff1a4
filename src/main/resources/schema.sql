-- EDP tables (MariaDB, run with sql_mode 'ORACLE,NO_BACKSLASH_ESCAPES')
create table if not exists PS_EDP_DOMAIN (DCODE varchar(32) primary key, DNAME varchar(128), REMARK varchar(512));
create table if not exists PS_EDP_DAM_COL (
  DAM_CODE  varchar(16) not null,
  CTRL_COL  varchar(64) not null,
  VAL_TYPE  varchar(8)  not null,
  ON_FILTER tinyint     not null default 0,
  ON_CREATE tinyint     not null default 0,
  ON_UPDATE tinyint     not null default 0,
  primary key (DAM_CODE, CTRL_COL)
);
create table if not exists PS_EDP_DAM_TBL (
  DAM_CODE varchar(16) not null,
  CTRL_TBL varchar(64) not null,
  CTRL_WAY varchar(16) not null default 'exclusion',
  primary key (DAM_CODE, CTRL_TBL, CTRL_WAY)
);
create table if not exists PS_IAM_USER (
  ID bigint not null auto_increment primary key,
  DATA_VERSION int not null default 0,
  TYPE varchar(32),
  LOGIN varchar(64) not null,
  EMAIL varchar(128),
  PHONE varchar(32),
  NAME varchar(128),
  TITLE varchar(128),
  LANGUAGE varchar(16),
  TIMEZONE varchar(64),
  THEME varchar(32),
  SIGNUP_TIME datetime(3),
  ACTIVE_TIME datetime(3),
  IS_BUILT_IN tinyint not null default 0,
  IS_DISABLED tinyint not null default 0,
  PASSWORD varchar(64),
  SALT varchar(32),
  constraint UK_IAM_USER_LOGIN unique (LOGIN),
  constraint UK_IAM_USER_EMAIL unique (EMAIL)
);
create table if not exists PS_IAM_ROLE (
  CODE varchar(64) not null primary key,
  NAME varchar(128) not null,
  REMARK varchar(512),
  IS_BUILT_IN tinyint not null default 0,
  IS_DISABLED tinyint not null default 0
);
create table if not exists PS_IAM_USER_ROLE (
  USER_ID bigint not null,
  ROLE_CODE varchar(64) not null,
  primary key (USER_ID, ROLE_CODE)
);
create table if not exists PS_IAM_RAAB (
  CODE varchar(64) not null primary key,
  DCODE varchar(32),
  NAME varchar(128),
  REMARK varchar(512),
  IS_DISABLED tinyint not null default 0
);
create table if not exists PS_IAM_RAAB_PERM (
  RAAB_CODE varchar(64) not null,
  RES_CODE varchar(64) not null,
  ACT_CODE varchar(16) not null default '*',
  IS_DISABLED tinyint not null default 0,
  primary key (RAAB_CODE, RES_CODE, ACT_CODE)
);
create table if not exists PS_IAM_ROLE_RAAB (
  ROLE_CODE varchar(64) not null,
  RAAB_CODE varchar(64) not null,
  primary key (ROLE_CODE, RAAB_CODE)
);
create table if not exists PS_IAM_USER_RAAB (
  USER_ID bigint not null,
  RAAB_CODE varchar(64) not null,
  primary key (USER_ID, RAAB_CODE)
);
create table if not exists PS_IAM_RES (
  CODE varchar(64) not null primary key,
  DCODE varchar(32),
  NAME varchar(128),
  API_PATH varchar(255),
  PRIORITY int not null default 0,
  IS_DISABLED tinyint not null default 0
);
create table if not exists PS_IAM_NAV (
  CODE varchar(64) not null primary key,
  PCODE varchar(64),
  TCODE varchar(128),
  NAME varchar(128),
  IS_MENU tinyint not null default 0,
  IS_DISABLED tinyint not null default 0
);
create table if not exists PS_IAM_ROLE_NAV (
  ROLE_CODE varchar(64) not null,
  NAV_CODE varchar(64) not null,
  primary key (ROLE_CODE, NAV_CODE)
);
create table if not exists PS_IAM_OPEN_ID (
  OPEN_ID varchar(128) not null primary key,
  USER_ID bigint not null
);
create table if not exists PS_IAM_PWD_RESET (
  ID bigint not null auto_increment primary key,
  USER_ID bigint not null,
  PASSWORD varchar(64) not null,
  SALT varchar(32) not null,
  EXPIRE_TIME datetime(3) not null
);
create table if not exists PS_CDS_UDC_DEF (DEF_ID varchar(64) primary key, DCODE varchar(32) not null,
  DEF_NAME varchar(128), IS_BUILT_IN tinyint not null default 0);
create table if not exists PS_CDS_UDC_VAL (UDC_DEF_ID varchar(64) not null, UDC_VAL varchar(64) not null,
  UDC_TXT varchar(256) not null, UDC_SEQ int not null default 0, primary key (UDC_DEF_ID, UDC_VAL));
create table if not exists PS_CDS_DIC (DICT varchar(128) not null, WORD varchar(255) not null,
  LANG varchar(16) not null, TEXT varchar(1024), primary key (DICT, WORD, LANG));
create table if not exists PS_CDS_NGS_DEF (CODE varchar(64) primary key, NAME varchar(128),
  SEQ_FMT varchar(128) not null, CNT_MIN bigint not null default 1, CNT_MAX bigint not null);
create table if not exists PS_CDS_NGS_SEQ (DEF_CODE varchar(64) not null, SEQ_KEY varchar(255) not null,
  CNT_VAL bigint not null, primary key (DEF_CODE, SEQ_KEY));
create table if not exists PS_SFS_REPO (
  CODE     varchar(32)  not null primary key,
  NAME     varchar(100) not null,
  TYPE     varchar(8)   not null,
  ACCEPT   varchar(500),
  EMBEDDED tinyint      not null default 0,
  ITEM_MAX bigint       not null default 0,
  REPO_MAX bigint       not null default 0,
  REPO_NOW bigint       not null default 0,
  REPO_KEY varchar(32)  not null default ''
);
create table if not exists PS_SFS_IMG_CHECK (
  REPO_CODE    varchar(32) not null primary key,
  MIN_WIDTH    int         not null default 0,
  MAX_WIDTH    int         not null default 0,
  MIN_HEIGHT   int         not null default 0,
  MAX_HEIGHT   int         not null default 0,
  MIN_RATIO_D2 int         not null default 0,
  MAX_RATIO_D2 int         not null default 0
);
create table if not exists PS_SFS_IMG_SCALE (
  REPO_CODE varchar(32)  not null,
  SUFFIX    varchar(16)  not null,
  REMARK    varchar(100),
  SCALE_W   int          not null default 0,
  SCALE_H   int          not null default 0,
  primary key (REPO_CODE, SUFFIX)
);
create table if not exists PS_SFS_ITEM (
  TENANT_ID bigint,
  REPO_CODE varchar(32)  not null,
  CLS_PATH  varchar(200) not null,
  DATA_KEY  varchar(64)  not null,
  TEMP_ITEM tinyint      not null default 0,
  ITEM_HASH varchar(64)  not null,
  ITEM_NAME varchar(255) not null,
  ITEM_MIME varchar(100),
  ITEM_SIZE bigint       not null,
  primary key (REPO_CODE, CLS_PATH, DATA_KEY, ITEM_HASH),
  key IX_SFS_ITEM_TMP (DATA_KEY, TEMP_ITEM)
);
create table if not exists PS_TMS_FEATURE (
  CODE        varchar(64)  not null primary key,
  DCODE       varchar(64)  not null,
  NAME        varchar(200),
  PATH        varchar(500) not null,
  METHOD      varchar(10),
  IS_DISABLED tinyint      not null default 0
);
