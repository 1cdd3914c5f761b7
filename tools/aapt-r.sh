#!/usr/bin/env bash
# Makes R (com.guokai.app.R, com.fenrevel.core.R and each library's R) and the resource
# package that Robolectric reads, from src/main/res and the unpacked AARs' res, and puts
# each AAR's classes.jar into the class output folder.
# Usage: aapt-r.sh <folder of the AAR files> <build folder>
set -euo pipefail
aars=$1; out=$2
cd "$(dirname "$0")/.."
res=(-S src/main/res); pkgs=com.fenrevel.core
mkdir -p "$out/classes" "$out/generated-sources/r"
for a in "$aars"/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] && [ "$d" -nt "$a" ] || { rm -rf "$d"; unzip -qo "$a" -d "$d"; }
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes" -x 'META-INF/*'
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
