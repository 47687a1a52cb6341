#!/usr/bin/env bash
# Installs PostgreSQL when it is missing, starts it, and creates role ssa (password ssa) and the
# databases ssa and ssa_test with schema.sql. Run as root; safe to run twice.
set -euo pipefail
cd "$(dirname "$0")"

if ! command -v pg_ctlcluster >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql
fi
service postgresql start

export PGOPTIONS="--client-min-messages=warning"
as_postgres() {
    su postgres -c "cd / && psql -v ON_ERROR_STOP=1 -tAc \"$1\""
}
if [ -z "$(as_postgres "SELECT 1 FROM pg_roles WHERE rolname = 'ssa'")" ]; then
    as_postgres "CREATE ROLE ssa LOGIN PASSWORD 'ssa'" >/dev/null
fi
for db in ssa ssa_test; do
    if [ -z "$(as_postgres "SELECT 1 FROM pg_database WHERE datname = '$db'")" ]; then
        as_postgres "CREATE DATABASE $db OWNER ssa" >/dev/null
    fi
    PGPASSWORD=ssa psql -h localhost -U ssa -d "$db" -v ON_ERROR_STOP=1 -q -f schema.sql
done
