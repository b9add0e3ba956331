CREATE TABLE IF NOT EXISTS example_note (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    content VARCHAR(255),
    gmt_create DATETIME,
    gmt_modify DATETIME,
    is_deleted BOOLEAN
);
