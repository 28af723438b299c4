#!/usr/bin/env bash
# Installs what the tests need, creates their databases and runs them. PostgreSQL and MariaDB are
# started by the machine; this script makes sure they run, on a fresh machine as on a used one.
set -euo pipefail
cd "$(dirname "$0")"

PACKAGES="postgresql-15-postgis-3 libsqlite3-dev zlib1g-dev php-cli"
if ! dpkg -s $PACKAGES >/dev/null 2>&1; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q $PACKAGES
fi
pg_isready -q -h 127.0.0.1 || pg_ctlcluster --skip-systemctl-redirect "$(ls /etc/postgresql)" main start
mariadb -u root -e "select 1" >/dev/null 2>&1 || { start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd; sleep 5; }

SQL=src/main/resources/sql
PSQL="psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1"
$PSQL -U postgres -d postgres -tc "SELECT 1 FROM pg_roles WHERE rolname='exp'" | grep -q 1 || $PSQL -U postgres -d postgres -c "CREATE ROLE exp LOGIN PASSWORD 'exp'"
$PSQL -U postgres -d postgres -tc "SELECT 1 FROM pg_database WHERE datname='expgis'" | grep -q 1 || $PSQL -U postgres -d postgres -c "CREATE DATABASE expgis OWNER exp"
$PSQL -U postgres -d expgis -c "CREATE EXTENSION IF NOT EXISTS postgis"
for f in warning_thresholds anag2postgis timeseries alert_areas; do $PSQL -d expgis -U exp -f $SQL/$f.sql; done

mariadb -u root <<SQL
CREATE USER IF NOT EXISTS 'exp'@'localhost' IDENTIFIED BY 'exp';
CREATE USER IF NOT EXISTS 'exp'@'%' IDENTIFIED BY 'exp';
SOURCE $SQL/hydrosections.sql;
GRANT ALL ON acrofourdata.* TO 'exp'@'localhost';
GRANT ALL ON acrofourdata.* TO 'exp'@'%';
SQL

mvn -B test
