#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and builds R and the resources apk with Debian's aapt,
# then tells Robolectric where the manifest and the resources apk are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $(cd $t/aar/all && find . -name '*.aar' | sort); do
  dir=$t/aar/x/${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$t/aar/all/$aar" -d "$dir"
  out=$t/test-classes; [ -f "$t/aar/main/$aar" ] && out=$t/classes
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  [ -f "$t/aar/main/$aar" ] || continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(printf "%s\n" "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "$extra" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.elrorio.pattern.star
PROPS
