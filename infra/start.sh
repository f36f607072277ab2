#!/usr/bin/env bash
# Starts the infrastructure of the clearing system, in order: PostgreSQL (when not running), the schema
# and dictionary rows of 012_imdg (database clearing), the Kafka broker, the IMDG server 012_imdg
# (127.0.0.1:5701), the SFTP server (localhost:2222) and the history IMDG 011_historyimdg (127.0.0.1:5801). Logs under /tmp.
# Build first (mvn -B -ntp install -DskipTests). Usage: infra/start.sh [start|stop]
set -euo pipefail
cd "$(dirname "$0")/.."
RUN=/tmp/clearing-infra
mkdir -p "$RUN"

listens() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

wait_port() { # name port pid log
    for _ in $(seq 1 120); do
        if listens "$2"; then echo "$1 started on port $2 (log: $4)"; return 0; fi
        if [ -n "$3" ] && ! kill -0 "$3" 2>/dev/null; then break; fi
        sleep 1
    done
    echo "$1 did not start, see $4" >&2
    exit 1
}

start_imdg() { # part jar port
    local log="/tmp/clearing-$1.log"
    if listens "$3"; then echo "$1: port $3 already in use, left as it is"; return 0; fi
    [ -f "$1/target/$2" ] || { echo "$1/target/$2 is missing: build first" >&2; exit 1; }
    nohup java -jar "$1/target/$2" --spring.config.location="$1/config/" > "$log" 2>&1 &
    echo $! > "$RUN/$1.pid"
    wait_port "$1" "$3" $! "$log"
    # the member listens before its maps are loaded: wait for the start line
    for _ in $(seq 1 120); do
        grep -q "Started IMDG" "$log" && return 0
        kill -0 "$(cat "$RUN/$1.pid")" 2>/dev/null || break
        sleep 1
    done
    echo "$1 did not finish its start, see $log" >&2
    exit 1
}

stop_pid() { # name
    local f="$RUN/$1.pid"
    [ -f "$f" ] || return 0
    local pid; pid=$(cat "$f")
    if kill "$pid" 2>/dev/null; then
        for _ in $(seq 1 30); do kill -0 "$pid" 2>/dev/null || break; sleep 1; done
        echo "$1 stopped"
    fi
    rm -f "$f"
}

if [ "${1:-start}" = stop ]; then
    stop_pid 011_historyimdg
    stop_pid 012_imdg
    if [ -f "$RUN/sftp.started" ]; then infra/sftp.sh stop; rm -f "$RUN/sftp.started"; echo "SFTP stopped"; fi
    if [ -f "$RUN/kafka.started" ]; then infra/kafka.sh stop; rm -f "$RUN/kafka.started"; echo "Kafka stopped"; fi
    if [ -f "$RUN/postgresql.started" ]; then
        pg_ctlcluster --skip-systemctl-redirect "$(ls /etc/postgresql)" main stop
        rm -f "$RUN/postgresql.started"; echo "PostgreSQL stopped"
    fi
    exit 0
fi

if ! listens 5432; then
    pg_ctlcluster --skip-systemctl-redirect "$(ls /etc/postgresql)" main start
    touch "$RUN/postgresql.started"
    wait_port PostgreSQL 5432 "" /var/log/postgresql
fi
012_imdg/db/load.sh
if ! listens 9092; then
    infra/kafka.sh
    touch "$RUN/kafka.started"
fi
if ! listens 2222; then
    infra/sftp.sh
    touch "$RUN/sftp.started"
fi
start_imdg 012_imdg 012_imdg-exec.jar 5701
start_imdg 011_historyimdg 011_historyimdg.jar 5801
