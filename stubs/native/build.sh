#!/bin/sh
# Stand-in for Realtek's native simpleconfiglib: builds the empty libsimpleconfiglib.so into the given directory.
# Usage: stubs/native/build.sh <output dir>
set -e
out="${1:?usage: build.sh <output dir>}"
mkdir -p "$out"
gcc -shared -fPIC -o "$out/libsimpleconfiglib.so" "$(dirname "$0")/simpleconfiglib.c"
