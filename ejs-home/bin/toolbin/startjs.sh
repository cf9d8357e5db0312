#!/usr/bin/env bash
# Starts the JobServer container (JSStarterClient) in the background and returns at once, as
# RemoteAppResourceProxy waits for this script. -web: launched by the web app (js.webappLaunch=YES).
# The container writes EJS-DATA/startup-log/<host>/startup-log.txt.
bin=$(cd "$(dirname "$0")/.." && pwd)
opts=()
[ "$1" = -web ] && opts+=(-Djs.webappLaunch=YES)
nohup "$bin/ejs.sh" JSStarterClient "${opts[@]}" >/dev/null 2>&1 &
