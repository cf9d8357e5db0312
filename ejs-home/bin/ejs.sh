#!/usr/bin/env bash
# Runs a program of dranovel.jobserver.client with this machine's settings:
#   ejs-home/bin/ejs.sh EnvSetupTool -DCOMMAND=-standaloneDbCheck
# Every line of conf/system-config.properties becomes a -D option, then the -D options given here
# (they win). Needs `mvn -DskipTests compile` first (target/classes, target/classpath.txt).
home=$(cd "$(dirname "$0")/.." && pwd)
top=$(dirname "$home")
main=$1
shift
exec java -cp "$top/target/classes:$(cat "$top/target/classpath.txt")" -DEJS_HOME="$home" \
  $(grep -E '^[a-zA-Z]' "$home/conf/system-config.properties" | sed 's/^/-D/') "$@" "dranovel.jobserver.client.$main"
