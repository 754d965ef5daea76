#!/usr/bin/env bash
# Run by the Maven build in target/: unpacks each AAR (its classes into target/classes, where
# javac and surefire both see them), makes R with Debian's aapt for the app and every library
# package, and tells Robolectric where the resources are.
# Arguments: the project's root, framework-res.apk.
set -e
base=$1
mkdir -p aar classes test-classes/com/android/tools generated-sources/r
res=''
packages=''
for file in aars/*.aar; do
  name=$(basename "$file" .aar)
  mkdir -p "aar/$name"
  unzip -qo "$file" -d "aar/$name"
  for jar in "aar/$name/classes.jar" "aar/$name"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d classes; fi
  done
  if [ -d "aar/$name/res" ]; then res="$res -S aar/$name/res"; fi
  if [ -s "aar/$name/R.txt" ]; then
    packages="$packages$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$name/AndroidManifest.xml" | head -n 1):"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$2" \
  -J generated-sources/r -F resources.ap_ -S "$base/src/main/res" $res \
  --extra-packages "${packages}com.gardatix.chocolate.san"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.gardatix.chocolate.san\n' \
  "$PWD/resources.ap_" "$base/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
