-- Tables and procedures of the SQL builder tests (database test of the local MariaDB server);
-- run before each test class, so each starts from these rows.
CREATE TABLE IF NOT EXISTS sqlb_item (id INT NOT NULL PRIMARY KEY, name VARCHAR(40) NOT NULL, price DECIMAL(8,2) NULL);
DELETE FROM sqlb_item;
INSERT INTO sqlb_item (id, name, price) VALUES (1, 'apple', 1.20), (2, 'pear', NULL), (3, 'plum', 0.80);
CREATE OR REPLACE PROCEDURE sqlb_count_from(IN first_id INT, OUT total INT) SELECT COUNT(*) INTO total FROM sqlb_item WHERE id >= first_id;
