#!/bin/bash
# Unpacks the androidx AARs and links the app's resources with theirs.
set -e
T="$1"; B="$2"
cd "$T"
mkdir -p classes test-classes
for a in aars/*.aar; do
  n=$(basename "$a" .aar); rm -rf "ar/$n"; mkdir -p "ar/$n"; (cd "ar/$n" && unzip -q -o "../../$a")
  [ -f "ar/$n/classes.jar" ] && (cd classes && unzip -q -o "../ar/$n/classes.jar" -x 'META-INF/*' || true)
  [ -f "ar/$n/res/values/values.xml" ] && sed -i -E 's/<id name=/<item type="id" name=/g' "ar/$n/res/values/values.xml"
done
S=""; P=""
for d in ar/*/res; do [ -d "$d" ] && S="$S -S $d"; done
for m in ar/*/AndroidManifest.xml; do p=$(grep -o 'package="[^"]*"' "$m" | cut -d'"' -f2); [ -n "$p" ] && P="$P:$p"; done
mkdir -p generated-sources/r
A=""; [ -d "$B/src/main/assets" ] && A="-A $B/src/main/assets"
aapt package -f -m --auto-add-overlay -J generated-sources/r -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $S $A \
  --extra-packages "${P#:}" -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
mkdir -p test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.ws.mesh.europole\n' "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" > test-classes/com/android/tools/test_config.properties
