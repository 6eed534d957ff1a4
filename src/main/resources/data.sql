-- EDP seed: admin / admin123 (SHA-256 of SALT + password, as EdpIamDefaultCredentialService hashes it)
insert ignore into PS_IAM_USER (ID, LOGIN, EMAIL, NAME, TIMEZONE, SIGNUP_TIME, IS_BUILT_IN, PASSWORD, SALT)
  values (1, 'admin', 'admin@example.com', 'Administrator', 'Asia/Shanghai', CURRENT_TIMESTAMP, 1,
          'cd2dc0df1b1355d580e83fe4910bac8364299819ec7ff1cb14dfac6938383106', '0123456789abcdef');
insert ignore into PS_IAM_ROLE (CODE, NAME, IS_BUILT_IN) values ('ADMIN', 'Administrator', 1);
insert ignore into PS_IAM_USER_ROLE (USER_ID, ROLE_CODE) values (1, 'ADMIN');
insert ignore into PS_IAM_RES (CODE, DCODE, NAME, API_PATH) values ('EDS_API', 'edp', 'EDS API', '/eds/api/**');
insert ignore into PS_IAM_RES (CODE, DCODE, NAME, API_PATH) values ('EDS_OPS', 'edp', 'EDS OPS', '/eds/ops/**');
insert ignore into PS_IAM_RAAB (CODE, DCODE, NAME) values ('EDS_ALL', 'edp', 'All EDS services');
insert ignore into PS_IAM_RAAB_PERM (RAAB_CODE, RES_CODE, ACT_CODE) values ('EDS_ALL', 'EDS_API', '*');
insert ignore into PS_IAM_RAAB_PERM (RAAB_CODE, RES_CODE, ACT_CODE) values ('EDS_ALL', 'EDS_OPS', '*');
insert ignore into PS_IAM_ROLE_RAAB (ROLE_CODE, RAAB_CODE) values ('ADMIN', 'EDS_ALL');
insert ignore into PS_IAM_NAV (CODE, TCODE, NAME, IS_MENU) values ('HOME', 'HOME', 'Home', 1);
insert ignore into PS_IAM_ROLE_NAV (ROLE_CODE, NAV_CODE) values ('ADMIN', 'HOME');
insert ignore into PS_EDP_DOMAIN (DCODE, DNAME, REMARK) values ('edp', 'EDP', 'EDP built-in domain');
insert ignore into PS_CDS_UDC_DEF (DEF_ID, DCODE, DEF_NAME, IS_BUILT_IN) values ('edp:gender', 'edp', 'Gender', 1);
insert ignore into PS_CDS_UDC_VAL (UDC_DEF_ID, UDC_VAL, UDC_TXT, UDC_SEQ) values ('edp:gender', 'M', 'Male', 1);
insert ignore into PS_CDS_UDC_VAL (UDC_DEF_ID, UDC_VAL, UDC_TXT, UDC_SEQ) values ('edp:gender', 'F', 'Female', 2);
insert ignore into PS_CDS_DIC (DICT, WORD, LANG, TEXT) values ('edp.udc.edp:gender', 'Male', 'zh', '男');
insert ignore into PS_CDS_DIC (DICT, WORD, LANG, TEXT) values ('edp.udc.edp:gender', 'Female', 'zh', '女');
insert ignore into PS_CDS_NGS_DEF (CODE, NAME, SEQ_FMT, CNT_MIN, CNT_MAX) values ('edp:inv', 'Invoice number', 'INV-%s-%06d', 1, 999999);
insert ignore into PS_SFS_REPO (CODE, NAME, TYPE, ACCEPT, EMBEDDED, ITEM_MAX, REPO_MAX, REPO_NOW, REPO_KEY)
values ('img', '图片', 'img', 'image/*', 1, 10485760, 0, 0, '');
insert ignore into PS_SFS_REPO (CODE, NAME, TYPE, ACCEPT, EMBEDDED, ITEM_MAX, REPO_MAX, REPO_NOW, REPO_KEY)
values ('doc', '文档', 'any', null, 0, 52428800, 0, 0, '');
insert ignore into PS_SFS_IMG_CHECK (REPO_CODE, MIN_WIDTH, MAX_WIDTH, MIN_HEIGHT, MAX_HEIGHT, MIN_RATIO_D2, MAX_RATIO_D2)
values ('img', 16, 8000, 16, 8000, 0, 0);
insert ignore into PS_SFS_IMG_SCALE (REPO_CODE, SUFFIX, REMARK, SCALE_W, SCALE_H)
values ('img', '_w200', '宽200', 200, 0);
insert ignore into PS_TMS_FEATURE (CODE, DCODE, NAME, PATH, METHOD) values ('EDP_SEC_LOGIN', 'edp', 'Login', '/sec/login', 'POST');
insert ignore into PS_TMS_FEATURE (CODE, DCODE, NAME, PATH, METHOD) values ('EDP_SEC_LOGOUT', 'edp', 'Logout', '/sec/logout', 'POST');
insert ignore into PS_TMS_FEATURE (CODE, DCODE, NAME, PATH, METHOD) values ('EDP_EDS_API', 'edp', 'Data API', '/eds/api', null);
insert ignore into PS_TMS_FEATURE (CODE, DCODE, NAME, PATH, METHOD) values ('EDP_EDS_OPS', 'edp', 'Ops API', '/eds/ops', null);
