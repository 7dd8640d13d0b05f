#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the class
# path (into target/classes: Maven puts no AAR on a class path), and runs Debian's aapt over the app's res
# and the AARs' res: R.java for the app and for each library package that has resources, the resource
# package, and the test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target/aar
res=() pkgs=(com.xiaomi.miglobaladsdk) assets=()
mkdir -p target/classes
for aar in "$T"/*.aar; do
  d="$T/$(basename "$aar" .aar)"
  rm -rf "$d" && unzip -qo "$aar" classes.jar 'res/*' R.txt AndroidManifest.xml -d "$d" 2>/dev/null || [ -f "$d/classes.jar" ]
  [ "$d" = "$T/monitor" ] && continue
  unzip -qqo "$d/classes.jar" -d target/classes -x 'META-INF/*' 2>/dev/null
  # aapt1 knows <item type="id"> but not the <id> tag
  [ -d "$d/res" ] && res+=(-S "$d/res") && sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values*/*.xml
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" ${assets[@]+"${assets[@]}"} --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
B=$(pwd)
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$B/target/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_custom_package=com.miui.global.packageinstaller
P
