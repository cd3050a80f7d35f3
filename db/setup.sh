#!/bin/bash
# Installs MariaDB from Debian's packages when it is missing, starts it and creates the database
# and the user that the tests and the example connect with (see Example.java).
set -e
if ! dpkg -s mariadb-server >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS melveren;
CREATE USER IF NOT EXISTS 'melveren'@'localhost' IDENTIFIED BY 'melveren';
GRANT ALL ON melveren.* TO 'melveren'@'localhost';
-- the MySQL driver reads stored procedure parameter types from mysql.proc
GRANT SELECT ON mysql.proc TO 'melveren'@'localhost';
SQL
