#!/usr/bin/env bash
# Starts one Kafka broker (KRaft mode, localhost:9092) from the kafka_2.13 jar of Maven Central; no Docker.
# Usage: infra/kafka.sh [start|stop]
set -euo pipefail
cd "$(dirname "$0")/kafka"
CP_FILE=target/classpath.txt
LOG=/tmp/clearing-kafka.log
if [ "${1:-start}" = stop ]; then
    pkill -f 'kafka.Kafka server.properties' || true
    exit 0
fi
if (exec 3<>/dev/tcp/localhost/9092) 2>/dev/null; then
    echo "Kafka already listens on localhost:9092"
    exit 0
fi
mkdir -p target
[ -s "$CP_FILE" ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile="$CP_FILE"
LOG_DIR=$(sed -n 's/^log.dirs=//p' server.properties)
if [ ! -f "$LOG_DIR/meta.properties" ]; then
    java -Dlogback.configurationFile=logback.xml -cp "$(cat "$CP_FILE")" kafka.tools.StorageTool format -t MkU3OEVBNTcwNTJENDM2Qk -c server.properties
fi
nohup java -Xmx512m -Dlogback.configurationFile=logback.xml -cp "$(cat "$CP_FILE")" kafka.Kafka server.properties > "$LOG" 2>&1 &
for _ in $(seq 1 60); do
    if (exec 3<>/dev/tcp/localhost/9092) 2>/dev/null; then
        echo "Kafka started on localhost:9092 (log: $LOG)"
        exit 0
    fi
    sleep 1
done
echo "Kafka did not start, see $LOG" >&2
exit 1
