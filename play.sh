#!/usr/bin/env bash
# Builds the game, starts the stand-in game server (stubs/) on a free port and the game pointed
# at it. The stand-in stops when the game ends. Without a display the game runs under xvfb-run.
set -eu
cd "$(dirname "$0")"
mvn -q -B compile
rm -f target/stand-in.url
mvn -q exec:java -Dexec.mainClass=com.valnodex.stub.GameServerStandIn -Dexec.args=0 > target/stand-in.url &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until [ -s target/stand-in.url ]; do kill -0 $server; sleep 0.5; done
x=""; [ -n "${DISPLAY:-}" ] || x="xvfb-run -a"
$x mvn -q exec:java -Dapp.data.dir=target/game-data -Dapi.url="$(cat target/stand-in.url)"
