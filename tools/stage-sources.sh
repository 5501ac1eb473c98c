#!/bin/bash
# Staged compile (removed once every file is in the build): copies
# src/main/java, less the files listed in build/not-yet.txt (paths relative to
# src/main/java), and then the compile-only shells of src/scaffold/java into
# <build>/staging-src, the compile root. Plain compiler excludes would not do:
# javac's -sourcepath would still find an excluded file that another one uses.
#   stage-sources.sh <basedir> <build dir>
set -euo pipefail
BASEDIR=$(cd "$1" && pwd)
OUT=$2/staging-src
rm -rf "$OUT"
mkdir -p "$OUT"
cp -r "$BASEDIR/src/main/java/." "$OUT/"
if [ -f "$BASEDIR/build/not-yet.txt" ]; then
  grep -v '^\s*\(#\|$\)' "$BASEDIR/build/not-yet.txt" | while read -r f; do rm -f "$OUT/$f"; done
fi
if [ -d "$BASEDIR/src/scaffold/java" ]; then
  cp -r "$BASEDIR/src/scaffold/java/." "$OUT/"
fi
find "$OUT" -type d -empty -delete
echo "stage-sources: $(find "$OUT" -name '*.java' -o -name '*.kt' | wc -l) source files staged"
