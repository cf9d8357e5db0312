#!/usr/bin/env bash
# Starts the agent (NodeStarterClient) in the background and returns at once. The web app
# (RemoteNodeResourceProxy) calls: startnode.sh -web|-web_idle <max heap MB|nill> <JVM options|nill>;
# -web_idle starts the agent idle (js.putNodeIdle=YES). The agent writes
# EJS-DATA/startup-log/<host>/startup-agent-log.txt.
bin=$(cd "$(dirname "$0")/.." && pwd)
opts=()
[ "$1" = -web_idle ] && opts+=(-Djs.putNodeIdle=YES)
[ -n "$2" ] && [ "$2" != nill ] && opts+=("-Xmx${2}m")
[ -n "$3" ] && [ "$3" != nill ] && opts+=($3)
nohup "$bin/ejs.sh" NodeStarterClient "${opts[@]}" >/dev/null 2>&1 &
