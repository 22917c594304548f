#!/bin/bash
# Run by exec-maven-plugin (generate-sources) from the project dir: unpack the AARs copied by
# maven-dependency-plugin, compile all resources with Debian's aapt, compile the R classes,
# and write Robolectric's test_config.properties.  $1 = ${java.home}
set -euo pipefail
T=$PWD/target; X=$T/aar-x; JAVAC=${1:-/usr}/bin/javac
rm -rf "$X" "$T/gen"; mkdir -p "$X" "$T/gen" "$T/tmp" "$T/classes" "$T/test-classes/com/android/tools"
S=(); P=()
for a in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  d=$X/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  case $a in */aar-test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && S+=(-S "$d/res")
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# Debian's aapt (v1, Android 10) does not know the <id name=".."/> shorthand, and its
# framework-res.apk (API 29) has no android:lStar (API 31): rewrite / drop those lines.
sed -i -E -e 's#<id name="([^"]*)" */>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar" *\/>/d' \
  "$X"/*/res/values*/*.xml
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -m -J "$T/gen" -F "$T/resources.ap_"
# androidx.core's ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar:
# point it at the library's own lStar attr (what it falls back to below API 31 anyway).
sed -i -E 's/^( *)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' \
  $(find "$T/gen" -name R.java)
# The app's own R is src/main/java/com/evneno/shipper/R.java (same ids, kept by res/values/public.xml).
"$JAVAC" -nowarn -d "$T/classes" $(find "$T/gen" -name R.java ! -path "*/com/evneno/shipper/*")
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.evneno.shipper
PROPS
