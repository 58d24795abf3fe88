-- run at start-up by spring.sql.init (application.yml); also applied to the test2 database by the tests
CREATE TABLE IF NOT EXISTS example_goods (
    id               VARCHAR(32)   NOT NULL PRIMARY KEY,
    name             VARCHAR(64)   NOT NULL DEFAULT '',
    category         VARCHAR(32)   NOT NULL DEFAULT '',
    remark           VARCHAR(255)  NULL,
    stock            INT           NULL,
    views            BIGINT        NULL,
    price            DECIMAL(12, 2) NULL,
    sale_time        DATETIME(3)   NULL,
    tags             VARCHAR(1024) NULL,
    attrs            VARCHAR(1024) NULL,
    secret           VARCHAR(255)  NULL,
    org_code         VARCHAR(32)   NOT NULL DEFAULT '',
    create_time      DATETIME(3)   NULL,
    create_user      VARCHAR(32)   NULL,
    create_user_name VARCHAR(64)   NULL,
    update_time      DATETIME(3)   NULL,
    update_user      VARCHAR(32)   NULL,
    update_user_name VARCHAR(64)   NULL,
    KEY idx_example_goods_org (org_code)
);
