-- Tables and stored procedures of the database storage of profile sets
-- (com.valvatia.profiles.storagehandler.DbStorageHandlerImpl), for MariaDB.
-- Load it into the database that valvatia.profiles.storage.connectionFactory.jdbcUrl names:
--     mysql -h 127.0.0.1 -u root test < profile_storage_mariadb.sql
-- It can be loaded again: the tables are kept, the procedures are replaced.
-- Column order matters: the handler reads the result rows by position.

CREATE TABLE IF NOT EXISTS bst_profile_set (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	is_qualified BOOLEAN NOT NULL DEFAULT FALSE,
	last_modified DATETIME(3),
	last_modified_by VARCHAR(255),
	name VARCHAR(255) NOT NULL UNIQUE,
	description TEXT,
	selection_class VARCHAR(255),
	value_class VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE IF NOT EXISTS bst_model (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	profile_set_id BIGINT NOT NULL,
	name VARCHAR(255) NOT NULL,
	FOREIGN KEY (profile_set_id) REFERENCES bst_profile_set (id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE IF NOT EXISTS bst_entry (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	profile_set_id BIGINT NOT NULL,
	ui_type VARCHAR(255),
	name VARCHAR(255) NOT NULL,
	prompt TEXT,
	extra_data MEDIUMTEXT,
	is_runtime BOOLEAN NOT NULL DEFAULT FALSE,
	UNIQUE (profile_set_id, name),
	FOREIGN KEY (profile_set_id) REFERENCES bst_profile_set (id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE IF NOT EXISTS bst_profile (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	profile_set_id BIGINT NOT NULL,
	is_container BOOLEAN NOT NULL DEFAULT FALSE,
	last_modified DATETIME(3),
	parent_name VARCHAR(255),
	name VARCHAR(255) NOT NULL,
	UNIQUE (profile_set_id, name),
	FOREIGN KEY (profile_set_id) REFERENCES bst_profile_set (id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE IF NOT EXISTS bst_segment (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	profile_id BIGINT NOT NULL,
	name VARCHAR(255) NOT NULL,
	FOREIGN KEY (profile_id) REFERENCES bst_profile (id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE IF NOT EXISTS bst_value (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	profile_set_id BIGINT NOT NULL,
	profile_id BIGINT NOT NULL,
	is_final BOOLEAN NOT NULL DEFAULT FALSE,
	name VARCHAR(255) NOT NULL,
	data MEDIUMTEXT,
	UNIQUE (profile_id, name),
	FOREIGN KEY (profile_id) REFERENCES bst_profile (id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

DELIMITER //

-- application locks: one named lock per profile set; the handle is the lock's name

DROP PROCEDURE IF EXISTS bst_app_readlock_proc //
CREATE PROCEDURE bst_app_readlock_proc(IN p_name VARCHAR(255) CHARSET utf8mb4, IN p_timeout BIGINT,
	OUT p_granted BOOLEAN, OUT p_handle VARCHAR(64))
BEGIN
	SET p_handle = CONCAT('bst.', SHA1(p_name));
	SET p_granted = IFNULL(GET_LOCK(p_handle, p_timeout), 0) = 1;
END //

DROP PROCEDURE IF EXISTS bst_app_writelock_proc //
CREATE PROCEDURE bst_app_writelock_proc(IN p_name VARCHAR(255) CHARSET utf8mb4, IN p_timeout BIGINT,
	OUT p_granted BOOLEAN, OUT p_handle VARCHAR(64))
BEGIN
	SET p_handle = CONCAT('bst.', SHA1(p_name));
	SET p_granted = IFNULL(GET_LOCK(p_handle, p_timeout), 0) = 1;
END //

DROP PROCEDURE IF EXISTS bst_app_unlock_proc //
CREATE PROCEDURE bst_app_unlock_proc(IN p_handle VARCHAR(64), IN p_timeout BIGINT, OUT p_released BOOLEAN)
BEGIN
	SET p_released = IFNULL(RELEASE_LOCK(p_handle), 0) = 1;
END //

-- profile sets

DROP PROCEDURE IF EXISTS bst_ps_exists_byname_proc //
CREATE PROCEDURE bst_ps_exists_byname_proc(IN p_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin, OUT p_exists BOOLEAN)
BEGIN
	SET p_exists = EXISTS (SELECT 1 FROM bst_profile_set WHERE name = p_name);
END //

DROP PROCEDURE IF EXISTS bst_ps_lastmod_byname_proc //
CREATE PROCEDURE bst_ps_lastmod_byname_proc(IN p_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin,
	OUT p_last_modified DATETIME(3), OUT p_last_modified_by VARCHAR(255) CHARSET utf8mb4)
BEGIN
	SET p_last_modified = NULL;
	SET p_last_modified_by = NULL;
	SELECT last_modified, last_modified_by INTO p_last_modified, p_last_modified_by
		FROM bst_profile_set WHERE name = p_name;
END //

DROP PROCEDURE IF EXISTS bst_ps_sel_desc_byname_proc //
CREATE PROCEDURE bst_ps_sel_desc_byname_proc(IN p_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin)
BEGIN
	SELECT id, is_qualified, last_modified, last_modified_by, name, description
		FROM bst_profile_set WHERE name = p_name;
END //

DROP PROCEDURE IF EXISTS bst_ps_sel_descs_proc //
CREATE PROCEDURE bst_ps_sel_descs_proc()
BEGIN
	SELECT id, is_qualified, last_modified, last_modified_by, name, description
		FROM bst_profile_set ORDER BY name;
END //

DROP PROCEDURE IF EXISTS bst_ps_sel_descs_bytime_proc //
CREATE PROCEDURE bst_ps_sel_descs_bytime_proc(IN p_time DATETIME(3))
BEGIN
	SELECT id, is_qualified, last_modified, last_modified_by, name, description
		FROM bst_profile_set WHERE last_modified > p_time ORDER BY name;
END //

DROP PROCEDURE IF EXISTS bst_ps_sel_byname_proc //
CREATE PROCEDURE bst_ps_sel_byname_proc(IN p_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin)
BEGIN
	SELECT id, is_qualified, last_modified, last_modified_by, name, description, selection_class, value_class
		FROM bst_profile_set WHERE name = p_name;
END //

DROP PROCEDURE IF EXISTS bst_ps_ins_proc //
CREATE PROCEDURE bst_ps_ins_proc(OUT p_id BIGINT, IN p_qualified BOOLEAN, IN p_last_modified_by VARCHAR(255) CHARSET utf8mb4,
	IN p_name VARCHAR(255) CHARSET utf8mb4, IN p_description TEXT CHARSET utf8mb4,
	IN p_selection_class VARCHAR(255) CHARSET utf8mb4, IN p_value_class VARCHAR(255) CHARSET utf8mb4)
BEGIN
	INSERT INTO bst_profile_set (is_qualified, last_modified, last_modified_by, name, description, selection_class, value_class)
		VALUES (p_qualified, NOW(3), p_last_modified_by, p_name, p_description, p_selection_class, p_value_class);
	SET p_id = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS bst_ps_upd_byname_proc //
CREATE PROCEDURE bst_ps_upd_byname_proc(OUT p_id BIGINT, IN p_qualified BOOLEAN, IN p_last_modified_by VARCHAR(255) CHARSET utf8mb4,
	IN p_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin, IN p_description TEXT CHARSET utf8mb4,
	IN p_selection_class VARCHAR(255) CHARSET utf8mb4, IN p_value_class VARCHAR(255) CHARSET utf8mb4)
BEGIN
	UPDATE bst_profile_set SET is_qualified = p_qualified, last_modified_by = p_last_modified_by,
		description = p_description, selection_class = p_selection_class, value_class = p_value_class
		WHERE name = p_name;
	SET p_id = NULL;
	SELECT id INTO p_id FROM bst_profile_set WHERE name = p_name;
END //

DROP PROCEDURE IF EXISTS bst_ps_del_byname_proc //
CREATE PROCEDURE bst_ps_del_byname_proc(IN p_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin)
BEGIN
	DELETE FROM bst_profile_set WHERE name = p_name;
END //

DROP PROCEDURE IF EXISTS bst_ps_ts_proc //
CREATE PROCEDURE bst_ps_ts_proc(IN p_id BIGINT)
BEGIN
	UPDATE bst_profile_set SET last_modified = NOW(3) WHERE id = p_id;
END //

-- models

DROP PROCEDURE IF EXISTS bst_m_sel_bypsid_proc //
CREATE PROCEDURE bst_m_sel_bypsid_proc(IN p_profile_set_id BIGINT)
BEGIN
	SELECT id, profile_set_id, name FROM bst_model WHERE profile_set_id = p_profile_set_id ORDER BY id;
END //

DROP PROCEDURE IF EXISTS bst_m_ins_proc //
CREATE PROCEDURE bst_m_ins_proc(OUT p_id BIGINT, IN p_profile_set_id BIGINT, IN p_name VARCHAR(255) CHARSET utf8mb4)
BEGIN
	INSERT INTO bst_model (profile_set_id, name) VALUES (p_profile_set_id, p_name);
	SET p_id = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS bst_m_del_byname_proc //
CREATE PROCEDURE bst_m_del_byname_proc(IN p_profile_set_id BIGINT, IN p_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin)
BEGIN
	DELETE FROM bst_model WHERE profile_set_id = p_profile_set_id AND name = p_name;
END //

-- entries of the profile definition

DROP PROCEDURE IF EXISTS bst_e_sel_bypsid_proc //
CREATE PROCEDURE bst_e_sel_bypsid_proc(IN p_profile_set_id BIGINT)
BEGIN
	SELECT id, profile_set_id, ui_type, name, prompt, extra_data, is_runtime
		FROM bst_entry WHERE profile_set_id = p_profile_set_id ORDER BY id;
END //

DROP PROCEDURE IF EXISTS bst_e_ins_proc //
CREATE PROCEDURE bst_e_ins_proc(OUT p_id BIGINT, IN p_profile_set_id BIGINT, IN p_ui_type VARCHAR(255) CHARSET utf8mb4,
	IN p_name VARCHAR(255) CHARSET utf8mb4, IN p_prompt TEXT CHARSET utf8mb4, IN p_extra_data MEDIUMTEXT CHARSET utf8mb4,
	IN p_runtime BOOLEAN)
BEGIN
	INSERT INTO bst_entry (profile_set_id, ui_type, name, prompt, extra_data, is_runtime)
		VALUES (p_profile_set_id, p_ui_type, p_name, p_prompt, p_extra_data, p_runtime);
	SET p_id = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS bst_e_upd_byname_proc //
CREATE PROCEDURE bst_e_upd_byname_proc(OUT p_id BIGINT, IN p_profile_set_id BIGINT, IN p_ui_type VARCHAR(255) CHARSET utf8mb4,
	IN p_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin, IN p_prompt TEXT CHARSET utf8mb4,
	IN p_extra_data MEDIUMTEXT CHARSET utf8mb4, IN p_runtime BOOLEAN)
BEGIN
	UPDATE bst_entry SET ui_type = p_ui_type, prompt = p_prompt, extra_data = p_extra_data, is_runtime = p_runtime
		WHERE profile_set_id = p_profile_set_id AND name = p_name;
	SET p_id = NULL;
	SELECT id INTO p_id FROM bst_entry WHERE profile_set_id = p_profile_set_id AND name = p_name;
END //

DROP PROCEDURE IF EXISTS bst_e_del_byname_proc //
CREATE PROCEDURE bst_e_del_byname_proc(IN p_profile_set_id BIGINT, IN p_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin)
BEGIN
	DELETE FROM bst_entry WHERE profile_set_id = p_profile_set_id AND name = p_name;
END //

-- profiles

DROP PROCEDURE IF EXISTS bst_p_sel_bypsid_proc //
CREATE PROCEDURE bst_p_sel_bypsid_proc(IN p_profile_set_id BIGINT)
BEGIN
	SELECT id, profile_set_id, is_container, last_modified, parent_name, name
		FROM bst_profile WHERE profile_set_id = p_profile_set_id ORDER BY id;
END //

DROP PROCEDURE IF EXISTS bst_p_sel_byname_proc //
CREATE PROCEDURE bst_p_sel_byname_proc(IN p_profile_set_id BIGINT, IN p_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin)
BEGIN
	SELECT id, profile_set_id, is_container, last_modified, parent_name, name
		FROM bst_profile WHERE profile_set_id = p_profile_set_id AND name = p_name;
END //

DROP PROCEDURE IF EXISTS bst_p_selc_descs_proc //
CREATE PROCEDURE bst_p_selc_descs_proc(IN p_profile_set_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin,
	IN p_parent_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin, IN p_only_containers BOOLEAN)
BEGIN
	SELECT p.id, p.profile_set_id, p.is_container, p.last_modified, p.parent_name, p.name
		FROM bst_profile p JOIN bst_profile_set ps ON ps.id = p.profile_set_id
		WHERE ps.name = p_profile_set_name AND p.parent_name = p_parent_name
			AND (p.is_container OR NOT p_only_containers)
		ORDER BY p.id;
END //

-- The segment list comes as SQL string literals separated by commas ('a','b') and the set name as
-- one literal ('set'); each stored name is quoted the same way and looked up in the list.
DROP PROCEDURE IF EXISTS bst_p_sel_descs_byseg_proc //
CREATE PROCEDURE bst_p_sel_descs_byseg_proc(IN p_profile_set_name TEXT CHARSET utf8mb4 COLLATE utf8mb4_bin,
	IN p_segments TEXT CHARSET utf8mb4 COLLATE utf8mb4_bin)
BEGIN
	SELECT p.id, p.profile_set_id, p.is_container, p.last_modified, p.parent_name, p.name
		FROM bst_profile p JOIN bst_profile_set ps ON ps.id = p.profile_set_id
		WHERE CONCAT('''', REPLACE(ps.name, '''', ''''''), '''') = p_profile_set_name
			AND EXISTS (SELECT 1 FROM bst_segment s WHERE s.profile_id = p.id
				AND LOCATE(CONCAT(',''', REPLACE(s.name, '''', ''''''), ''','), CONCAT(',', p_segments, ',')) > 0)
		ORDER BY p.id;
END //

DROP PROCEDURE IF EXISTS bst_p_exists_byname_proc //
CREATE PROCEDURE bst_p_exists_byname_proc(IN p_profile_set_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin,
	IN p_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin, OUT p_exists BOOLEAN)
BEGIN
	SET p_exists = EXISTS (SELECT 1 FROM bst_profile p JOIN bst_profile_set ps ON ps.id = p.profile_set_id
		WHERE ps.name = p_profile_set_name AND p.name = p_name);
END //

DROP PROCEDURE IF EXISTS bst_p_rename_proc //
CREATE PROCEDURE bst_p_rename_proc(IN p_profile_set_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin,
	IN p_old_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin, IN p_new_name VARCHAR(255) CHARSET utf8mb4)
BEGIN
	DECLARE v_profile_set_id BIGINT;
	SELECT id INTO v_profile_set_id FROM bst_profile_set WHERE name = p_profile_set_name;
	UPDATE bst_profile SET name = p_new_name, last_modified = NOW(3)
		WHERE profile_set_id = v_profile_set_id AND name = p_old_name;
	UPDATE bst_profile SET parent_name = p_new_name, last_modified = NOW(3)
		WHERE profile_set_id = v_profile_set_id AND parent_name = p_old_name;
	UPDATE bst_profile_set SET last_modified = NOW(3) WHERE id = v_profile_set_id;
END //

DROP PROCEDURE IF EXISTS bst_p_ins_proc //
CREATE PROCEDURE bst_p_ins_proc(OUT p_id BIGINT, IN p_profile_set_id BIGINT, IN p_container BOOLEAN,
	IN p_parent_name VARCHAR(255) CHARSET utf8mb4, IN p_name VARCHAR(255) CHARSET utf8mb4)
BEGIN
	INSERT INTO bst_profile (profile_set_id, is_container, last_modified, parent_name, name)
		VALUES (p_profile_set_id, p_container, NOW(3), p_parent_name, p_name);
	SET p_id = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS bst_p_upd_byname_proc //
CREATE PROCEDURE bst_p_upd_byname_proc(OUT p_id BIGINT, IN p_profile_set_id BIGINT, IN p_container BOOLEAN,
	IN p_parent_name VARCHAR(255) CHARSET utf8mb4, IN p_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin)
BEGIN
	UPDATE bst_profile SET is_container = p_container, parent_name = p_parent_name
		WHERE profile_set_id = p_profile_set_id AND name = p_name;
	SET p_id = NULL;
	SELECT id INTO p_id FROM bst_profile WHERE profile_set_id = p_profile_set_id AND name = p_name;
END //

DROP PROCEDURE IF EXISTS bst_p_del_byname_proc //
CREATE PROCEDURE bst_p_del_byname_proc(IN p_profile_set_id BIGINT, IN p_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin)
BEGIN
	DELETE FROM bst_profile WHERE profile_set_id = p_profile_set_id AND name = p_name;
END //

DROP PROCEDURE IF EXISTS bst_p_ts_proc //
CREATE PROCEDURE bst_p_ts_proc(IN p_id BIGINT)
BEGIN
	UPDATE bst_profile SET last_modified = NOW(3) WHERE id = p_id;
END //

-- segments (roles) of a profile

DROP PROCEDURE IF EXISTS bst_s_sel_bypsname_proc //
CREATE PROCEDURE bst_s_sel_bypsname_proc(IN p_profile_set_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin)
BEGIN
	SELECT s.name FROM bst_segment s JOIN bst_profile p ON p.id = s.profile_id
		JOIN bst_profile_set ps ON ps.id = p.profile_set_id
		WHERE ps.name = p_profile_set_name
		GROUP BY s.name ORDER BY MIN(p.id), MIN(s.id);
END //

DROP PROCEDURE IF EXISTS bst_s_sel_bypid_proc //
CREATE PROCEDURE bst_s_sel_bypid_proc(IN p_profile_id BIGINT)
BEGIN
	SELECT id, profile_id, name FROM bst_segment WHERE profile_id = p_profile_id ORDER BY id;
END //

DROP PROCEDURE IF EXISTS bst_s_ins_proc //
CREATE PROCEDURE bst_s_ins_proc(OUT p_id BIGINT, IN p_profile_id BIGINT, IN p_name VARCHAR(255) CHARSET utf8mb4)
BEGIN
	INSERT INTO bst_segment (profile_id, name) VALUES (p_profile_id, p_name);
	SET p_id = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS bst_s_del_byname_proc //
CREATE PROCEDURE bst_s_del_byname_proc(IN p_profile_id BIGINT, IN p_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin)
BEGIN
	DELETE FROM bst_segment WHERE profile_id = p_profile_id AND name = p_name;
END //

-- values of a profile

DROP PROCEDURE IF EXISTS bst_v_sel_bypid_proc //
CREATE PROCEDURE bst_v_sel_bypid_proc(IN p_profile_id BIGINT)
BEGIN
	SELECT id, profile_set_id, profile_id, is_final, name, data FROM bst_value WHERE profile_id = p_profile_id ORDER BY id;
END //

DROP PROCEDURE IF EXISTS bst_v_ins_proc //
CREATE PROCEDURE bst_v_ins_proc(OUT p_id BIGINT, IN p_profile_set_id BIGINT, IN p_profile_id BIGINT, IN p_final BOOLEAN,
	IN p_name VARCHAR(255) CHARSET utf8mb4, IN p_data MEDIUMTEXT CHARSET utf8mb4)
BEGIN
	INSERT INTO bst_value (profile_set_id, profile_id, is_final, name, data)
		VALUES (p_profile_set_id, p_profile_id, p_final, p_name, p_data);
	SET p_id = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS bst_v_upd_byname_proc //
CREATE PROCEDURE bst_v_upd_byname_proc(OUT p_id BIGINT, IN p_profile_set_id BIGINT, IN p_profile_id BIGINT, IN p_final BOOLEAN,
	IN p_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin, IN p_data MEDIUMTEXT CHARSET utf8mb4)
BEGIN
	UPDATE bst_value SET is_final = p_final, data = p_data WHERE profile_id = p_profile_id AND name = p_name;
	SET p_id = NULL;
	SELECT id INTO p_id FROM bst_value WHERE profile_id = p_profile_id AND name = p_name;
END //

DROP PROCEDURE IF EXISTS bst_v_del_byname_proc //
CREATE PROCEDURE bst_v_del_byname_proc(IN p_profile_id BIGINT, IN p_name VARCHAR(255) CHARSET utf8mb4 COLLATE utf8mb4_bin)
BEGIN
	DELETE FROM bst_value WHERE profile_id = p_profile_id AND name = p_name;
END //

DELIMITER ;
