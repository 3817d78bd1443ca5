#!/bin/bash
# Installs the stand-ins for the INSEL core, which cannot be had: builds
# native/InselBridge.c (stand-in for INSEL's engine libInselBridge) with gcc
# against the JDK's include folders and puts it into the INSEL core folder
# (/usr/local/insel, or $INSEL_CORE) as libInselBridge.so; copies data/ to the
# core folder's data/ and core/ (examples/, doc/, makefile, inselHelp) into
# the core folder. Safe to run again; uses no network.
set -euo pipefail

here="$(cd "$(dirname "$0")" && pwd)"
core="${INSEL_CORE:-/usr/local/insel}"
if [ -z "${JAVA_HOME:-}" ]; then
	JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
fi

mkdir -p "$core"
# Build beside the target and move it in, so that a running program keeps its copy.
gcc -shared -fPIC -O2 -Wall -Wno-unused-parameter \
	-I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
	-o "$core/.libInselBridge.so.new" "$here/native/InselBridge.c"
mv -f "$core/.libInselBridge.so.new" "$core/libInselBridge.so"

if [ -d "$here/data" ]; then
	mkdir -p "$core/data"
	cp -R "$here/data/." "$core/data/"
fi
if [ -d "$here/core" ]; then
	cp -R "$here/core/." "$core/"
fi
echo "INSEL core stand-in installed in $core"
