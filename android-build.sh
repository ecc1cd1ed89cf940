#!/usr/bin/env bash
# What Android's Gradle plugin would do for this app: unpack the AARs' classes onto the class
# path, then make R and the resource package with Debian's aapt, and tell Robolectric where they are.
set -euo pipefail
t=$1 x=$1/aar-x app=app.monologue.mobile
# Up to date while nothing it reads has changed since the last run.
[ -z "$(find pom.xml src/main/AndroidManifest.xml src/main/res -newer "$t/resources.ap_" 2>/dev/null)" ] && [ -e "$t/resources.ap_" ] && exit 0
rm -rf "$x" "$t/generated-sources/r"; mkdir -p "$x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for a in "$t"/aar/*.aar; do
  d=$x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -e "$j" ] || unzip -qo "$j" -d "$t/classes"; done
  if [ -d "$d/res" ]; then
    # aapt v1 knows API 29: of the -v31.. folders only layouts, no lStar, and ids written as items.
    find "$d/res" -maxdepth 1 -name "*-v3[1-9]" ! -name "layout-*" -exec rm -rf {} +
    find "$d/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$d/res")
  fi
  [ ! -s "$d/R.txt" ] || pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
sed "s/\${applicationId}/$app/g" src/main/AndroidManifest.xml > "$t/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$t/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
find "$t/generated-sources/r" -name R.java -exec sed -i \
  's|^\(\s*\)public static \(final \)\?int ColorStateListItem_lStar=\(.*\);|&\n\1public static \2int ColorStateListItem_android_lStar=\3;|' {} +
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$t/AndroidManifest.xml" "$t/resources.ap_" "$app" > "$t/test-classes/com/android/tools/test_config.properties"
