#!/bin/sh
# Host stand-in: lays the stand-in vendor tools of stubs/tools where the MicroServer's code looks
# for them, runnable as Windows runs an .exe. Usage: lay-tools.sh HOST_FOLDER
#  - HOST_FOLDER/firma/: 007_firma's classes as a folder, with firma.exe beside them;
#  - HOST_FOLDER/huellero.jar: 008_huellero's classes with instalacion.zip (huella.exe,
#    verificar.exe) in the jar, and both tools laid executable in the temp folder's futronic/,
#    where the code extracts them: an overwritten file keeps its mode.
# Both go on the class path ahead of the server's jar.
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
HOST=$1
rm -rf "$HOST"
mkdir -p "$HOST" /tmp/futronic
cp -r "$ROOT/007_firma/target/classes" "$HOST/firma"
install -m 755 "$ROOT/stubs/tools/firma.exe" "$HOST/firma/"
(cd "$ROOT/stubs/tools" && jar cfM "$HOST/instalacion.zip" huella.exe verificar.exe)
jar cf "$HOST/huellero.jar" -C "$ROOT/008_huellero/target/classes" . -C "$HOST" instalacion.zip
install -m 755 "$ROOT/stubs/tools/huella.exe" "$ROOT/stubs/tools/verificar.exe" /tmp/futronic/
