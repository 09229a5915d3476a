#!/usr/bin/env bash
# Starts Debian's PostgreSQL 15 cluster and makes the home database anew on localhost:5432: the role
# "EPB" with the password that CDatabase uses, the database "${1:-EPB}" (Setting.xml's HOME) owned
# by it, and the tables of db/schema.sql. Run as root; an existing database of that name is dropped.
set -euo pipefail
sHome="${1:-EPB}"
cd "$(dirname "$0")"
pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
fPsql() { PGOPTIONS="-c client_min_messages=warning" runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 "$@"; }
fPsql -c "DROP DATABASE IF EXISTS \"$sHome\""
fPsql -c "DO \$\$ BEGIN IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'EPB') THEN CREATE ROLE \"EPB\" LOGIN; END IF; END \$\$"
fPsql -c "ALTER ROLE \"EPB\" LOGIN PASSWORD '<db-password>'"
fPsql -c "CREATE DATABASE \"$sHome\" OWNER \"EPB\""
fPsql -d "$sHome" -c 'SET ROLE "EPB"' -f - < schema.sql
echo "database $sHome ready on localhost:5432"
