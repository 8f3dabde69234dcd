#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path) and runs Debian's aapt to make R and resources.ap_.
#   aar-prep.sh <dir-with-*.aar> <unpack-dir> <classes-dir> [--aapt <AndroidManifest.xml> <app-res-dir> <R-java-out-dir> <resources.ap_>]
set -euo pipefail
IN=$(cd "$1" && pwd); OUT=$2; CLASSES=$3; shift 3
mkdir -p "$OUT" "$CLASSES"; OUT=$(cd "$OUT" && pwd); CLASSES=$(cd "$CLASSES" && pwd)
x() { if command -v unzip >/dev/null 2>&1; then unzip -q -o "$1" -d "$2"; else mkdir -p "$2"; (cd "$2" && jar xf "$1"); fi; }
shopt -s nullglob
for aar in "$IN"/*.aar; do
  n=$(basename "$aar" .aar); d="$OUT/$n"
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; x "$aar" "$d"
    [ -f "$d/classes.jar" ] && x "$d/classes.jar" "$CLASSES"
    for j in "$d"/libs/*.jar; do x "$j" "$CLASSES"; done
  fi
done
rm -f "$CLASSES/META-INF/MANIFEST.MF"
if [ "${1:-}" = "--aapt" ]; then
  MANIFEST=$2; APPRES=$3; GEN=$4; APK=$5
  FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
  sargs=(); pkgs=()
  for d in "$OUT"/*/; do
    d=${d%/}
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      sargs+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
  extra=$(IFS=:; echo "${pkgs[*]}")
  rm -rf "$GEN"; mkdir -p "$GEN" "$(dirname "$APK")"
  aapt package -f -m --auto-add-overlay ${AAPT_EXTRA_FLAGS:-} \
    -M "$MANIFEST" -I "$FW" -S "$APPRES" "${sargs[@]}" \
    --extra-packages "$extra" -J "$GEN" -F "$APK"
fi
