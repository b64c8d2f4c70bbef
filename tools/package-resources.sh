#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the unpacked AARs' classes on the class path
# and packages the app's and the AARs' resources with Debian's aapt, for the compiler and Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
classes=$target/classes
gen=$target/generated-sources/r
mkdir -p "$classes" "$gen" "$target/test-classes/com/android/tools"
res_args=()
pkgs=()
for aar in "$target"/aars/*.aar; do
  d=${aar%.aar}
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 knows framework attributes up to API 29 only, and no <id> shorthand.
    [ -f "$d/res/values/values.xml" ] && sed -i -e '/<attr name="android:lStar"\/>/d' -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/' "$d/res/values/values.xml"
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.apk"
# The app's own R stays the first commit's src/main/java/com/example/R.java.
rm -f "$gen/com/example/R.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.apk
android_custom_package=com.example
PROPS
