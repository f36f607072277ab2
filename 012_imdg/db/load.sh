#!/usr/bin/env bash
# Creates the database "clearing" on the local PostgreSQL when it is missing, then loads the schema
# and the dictionary rows of 012_imdg. Re-runnable.
# Settings: PGHOST (127.0.0.1), PGPORT (5432), PGUSER (postgres), PGPASSWORD if the server asks, DB (clearing).
set -euo pipefail
cd "$(dirname "$0")/.."
export PGHOST="${PGHOST:-127.0.0.1}" PGPORT="${PGPORT:-5432}" PGUSER="${PGUSER:-postgres}" PGOPTIONS="-c client_min_messages=warning"
DB="${DB:-clearing}"
if [ -z "$(psql -d postgres -tAc "SELECT 1 FROM pg_database WHERE datname = '$DB'")" ]; then
    createdb "$DB"
fi
psql -d "$DB" -q -v ON_ERROR_STOP=1 -f src/main/resources/db/schema.sql
psql -d "$DB" -q -v ON_ERROR_STOP=1 -f src/main/resources/db/data.sql
echo "database $DB: $(psql -d "$DB" -tAc "SELECT count(*) FROM information_schema.tables WHERE table_schema = 'public'") tables"
