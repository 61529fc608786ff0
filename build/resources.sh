#!/usr/bin/env bash
# Unpacks the support-library AARs (classes into target/classes, res for aapt) and runs Debian's aapt
# over src/main/res and every AAR's res: writes R for the app, each AAR package and the sgai package,
# target/resources.ap_ and the test_config.properties Robolectric reads.
set -euo pipefail
T=${1:-target}
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res_args=() pkgs=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$aar" -d "$d"; fi
  dest=$T/classes
  case "$aar" in *androidx.test*) dest=$T/test-classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*'
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); pkgs+=("$pkg"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}"):com.dalravex.assistance.sgai
# merged assets: src/main/assets plus zyt.db made by sqlite3 from src/main/sql
rm -rf $T/assets && mkdir -p $T/assets && cp -r src/main/assets/. $T/assets/
sqlite3 $T/assets/zyt.db < src/main/sql/zyt.sql
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ \
  -J $T/generated-sources/r --extra-packages "$extra"
# aapt writes non-final ids for the extra packages' R; the code switches on them, so make them final
find $T/generated-sources/r -name R.java -exec sed -i 's/public static int /public static final int /' {} +
P=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_assets=$(cd $T && pwd)/assets
android_custom_package=com.dalravex.assistance
PROPS
