#!/usr/bin/env bash
# Android steps of the Maven build (run by exec-maven-plugin at generate-sources,
# after maven-dependency-plugin copied the AARs into target/aar/main and target/aar/test):
#   1. unpack each AAR and put its classes.jar (and libs/*.jar) into target/classes
#      (app libraries) or target/test-classes (test-only libraries);
#   2. compile src/main/res with every library's res/ using aapt, which writes the
#      R.java files into target/generated-sources/aapt and the resource package
#      target/app-resources.apk;
#   3. write com/android/tools/test_config.properties, through which Robolectric
#      finds the app's resources, manifest and assets.
# Safe to run again: everything it makes is made anew.
set -euo pipefail
cd "$(dirname "$0")"
ROOT=$PWD
T=$ROOT/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.jalnotia.awabeconversation

UNPACKED=$T/aar/unpacked
GEN=$T/generated-sources/aapt
rm -rf "$UNPACKED" "$GEN"
mkdir -p "$UNPACKED" "$GEN" "$T/classes" "$T/test-classes"

# unpack AAR DEST: unzip the AAR beside it and its jars into DEST; prints the unpacked folder.
unpack() {
  local dir
  dir=$UNPACKED/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    unzip -Z1 "$jar" >/dev/null 2>&1 || continue  # empty: a resources-only AAR
    unzip -qq -o "$jar" -d "$2"
  done
  echo "$dir"
}

shopt -s nullglob
res_args=()
packages=()
for aar in "$T"/aar/main/*.aar; do
  dir=$(unpack "$aar" "$T/classes")
  packages+=("$(grep -o ' package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  [ -d "$dir/res" ] || continue
  res_args+=(-S "$dir/res")
  # aapt v1 does not know the <id> tag, and the framework here (API 29) has no android:lStar.
  for f in "$dir"/res/values*/*.xml; do
    sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
           -e '/<attr name="android:lStar"\s*\/>/d' "$f"
  done
done
for aar in "$T"/aar/test/*.aar; do
  # the test copy holds the app's AARs too
  [ -e "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes" >/dev/null
done

app_args=(-M src/main/AndroidManifest.xml)
[ -d src/main/res ] && app_args+=(-S src/main/res)
[ -d src/main/assets ] && app_args+=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | grep -vx "$APP_PACKAGE" | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay \
  "${app_args[@]}" "${res_args[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$T/app-resources.apk"

# androidx.core reads R.styleable.ColorStateListItem_android_lStar; point it at the
# library's own lStar attribute, the one aapt could compile.
find "$GEN" -name R.java -exec sed -i \
  's#^\(\s*\)public static final int ColorStateListItem_lStar\s*=.*#&\n\1public static final int ColorStateListItem_android_lStar = ColorStateListItem_lStar;#' {} +

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/app-resources.apk
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=$APP_PACKAGE
EOF
