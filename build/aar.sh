#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars onto the class path and runs aapt over the
# app's res/ and the AARs' res/: it writes every R class and the resource package Robolectric reads.
set -euo pipefail
target="$1"; framework="$2"
cd "$(dirname "$0")/.."
aar="$target/aar"; gen="$target/generated-sources/r"
mkdir -p "$aar" "$gen" "$target/classes" "$target/test-classes"
res_args=(); packages=()
for f in $(find "$target/aars" -name '*.aar' | sort); do
  rel=${f#"$target/aars/"}; dir="$aar/$(dirname "$rel" | tr / .)"
  if [ ! -d "$dir" ] || [ "$f" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$f" -d "$dir"
  fi
  out="$target/classes"
  case "$f" in */androidx/test/*) out="$target/test-classes";; esac
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
  case "$f" in */androidx/test/*) continue;; esac
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -f "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "com.lanvilio.base:com.lanvilio.lib.ylalbum:com.lanvilio.logic:${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" -I "$framework" -F "$target/resources.ap_" --extra-packages "$extra"
