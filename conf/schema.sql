-- The suite database: one testsuite row per suite run (a rerun gets a row of its own) and one
-- testrun row per test case run.
CREATE DATABASE IF NOT EXISTS dorrivan;
USE dorrivan;

CREATE TABLE IF NOT EXISTS testsuite (
	id INT PRIMARY KEY AUTO_INCREMENT,
	name VARCHAR(255),
	state VARCHAR(32),
	state_time VARCHAR(32),
	pass INT,
	fail INT,
	comments TEXT
);

CREATE TABLE IF NOT EXISTS testrun (
	id INT PRIMARY KEY AUTO_INCREMENT,
	tc_id INT,
	submit_date TIMESTAMP NULL,
	state VARCHAR(16),
	run_time VARCHAR(32),
	result_path VARCHAR(1024),
	active INT,
	test_name VARCHAR(255),
	ts_id INT
);
