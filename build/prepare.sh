#!/bin/bash
# Run by Maven in generate-sources: unpacks the aar libraries' classes, makes R for the app and the
# libraries with one aapt run, and writes the config from which Robolectric reads the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar/unpacked $T/generated-sources/r $T/android $T/classes $T/test-classes
mkdir -p $T/aar/unpacked $T/generated-sources/r $T/android $T/classes $T/test-classes/com/android/tools

res_args=(-S src/main/res)
packages=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/aar/unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d $out
    done
    [ $scope = main ] || continue
    if [ -d "$dir/res" ]; then
      # aapt1 rejects <id name="x"/> and android: attrs with a format inside a styleable.
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/android/resources.ap_ \
  ${extra:+--extra-packages $extra}

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=com.fenvelia.frame.detectstation
EOF
