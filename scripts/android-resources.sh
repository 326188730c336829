#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars, puts their classes in target/classes, and compiles src/main/res (with every
# AAR's res) through aapt into R classes and a resource APK that Robolectric reads through
# com/android/tools/test_config.properties.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
base=$PWD
target=$base/target
mkdir -p "$target/classes" "$target/generated-sources/r"

# R packages that the code imports and whose R no file of the repo holds.
packages=(com.ximalaya.android.sleep.flutter com.ximalaya.ting.android.openplatform
  com.ximalaya.ting.android.xmplaysdk.video com.ximalaya.ting.android.xmtrace com.umeng.umzid
  com.ximalaya.ting.android.tool.risk)

res=(-S "$base/src/main/res")
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
    touch "$dir"
  fi
  # The legacy support library (Glide 3 names it) gives classes only: its resources clash with androidx's.
  case $(basename "$aar") in support-*-28.0.0.aar|runtime-1.1.1.aar|viewmodel-1.1.1.aar|livedata-core-1.1.1.aar) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ximalaya.android.sleep
PROPS
