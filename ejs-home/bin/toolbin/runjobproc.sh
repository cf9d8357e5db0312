#!/usr/bin/env bash
# Runs one job run in its own JVM, as the container's JobVMThread starts it:
#   runjobproc.sh <runId> <partitionId> <maxMemMB|nill> <jvmOptions|nill>
# The run's state must already be in EJS-DATA/ej-blob/job. Exit 0 ok, 1 killed, 2 shut down,
# 5-7 start-up failure (JVMStarterClient, WbManagerOneShot).
opts=()
[ "$3" != nill ] && opts+=("-Xmx${3}m")
[ "$4" != nill ] && opts+=($4)
exec "$(dirname "$0")/../ejs.sh" JVMStarterClient -Djs.jvmRunID="$1" -Djs.jvmPartitionID="$2" "${opts[@]}"
