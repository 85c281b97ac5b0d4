#!/bin/sh
# Host stand-in: starts the MicroServer here, after mvn package, from 003_bralevo (where its
# settings and configureDB.properties are read), with the stand-ins of stubs/: the stand-in
# vendor tools laid by lay-tools.sh, and stubs.jar as a -javaagent, which puts the stand-in
# fingerprint reader on the class path and makes the stand-in webcam webcam-capture's driver.
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
HOST=$ROOT/stubs/target/host
sh "$ROOT/stubs/lay-tools.sh" "$HOST"
cd "$ROOT/003_bralevo"
exec java -javaagent:"$ROOT/stubs/target/stubs.jar" \
    -cp "$HOST/firma/:$HOST/huellero.jar:target/003_bralevo-1.0-jar-with-dependencies.jar" \
    com.bralevo.server.MicroServer
