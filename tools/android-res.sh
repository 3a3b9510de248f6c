#!/usr/bin/env bash
# Build step (generate-sources): unpacks the aar dependencies that Maven lists in
# target/aars.txt (classes into target/classes, resources aside), then lets Debian's aapt make
# R and the resources package, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
APP_PACKAGE=com.lanrelia.verse.browser.impl
mkdir -p "$T/classes/META-INF" "$T/aar" "$T/assets" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=() packages=()
for aar in $(tr ':' '\n' < "$T/aars.txt"); do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qqo "$jar" -x 'module-info.class' 'META-INF/versions/*' 'META-INF/MANIFEST.MF' '*.kotlin_module' -d "$T/classes"
      mkdir -p "$dir/km" && unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$dir/km" 2>/dev/null || true
      for km in "$dir"/km/META-INF/*.kotlin_module; do
        [ -f "$km" ] && cp "$km" "$T/classes/META-INF/$name-$(basename "$km")"
      done
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 knows neither <id name=".."/> in values nor android:lStar (API 31).
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
        -e 's#[[:space:]]android:lStar="[^"]*"##g'
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/assets/"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || [ -s "$dir/R.txt" ]; then
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
extra=$(printf '%s\n' "${packages[@]}" | grep -v "^$APP_PACKAGE\$" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" -A "$T/assets" \
  -J "$T/generated-sources/r" --custom-package "$APP_PACKAGE" --extra-packages "$extra" \
  -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=$APP_PACKAGE
PROPS
