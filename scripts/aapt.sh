#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar (their classes into target/classes), links the app's and the libraries' res with
# Debian's aapt v1 into R and target/resources.ap_, and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aarx
mkdir -p $T/aarx $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=""
pkgs=""
for aar in $T/aar/*.aar; do
  d=$T/aarx/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $T/classes; fi
  if [ -d "$d/res" ]; then
    # aapt v1 rejects <id name=""/>, a format on android: attrs and forward @id references.
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"[^/>]*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
      -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res $res -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${pkgs#:}"
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.tallatro.estusolucionTranscarga
EOF
