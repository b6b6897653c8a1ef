#!/usr/bin/env bash
# Run by Maven (pom.xml) with the compile-scope AARs and the test-scope AARs: puts their classes on
# the class paths, and makes R and the resource apk from the app's res merged with theirs.
set -e
rm -rf target/aar
mkdir -p target/aar/test target/r target/classes target/test-classes/com/android/tools
res=(-S src/main/res) i=0
for a in $1; do
  d=target/aar/$((i++))
  unzip -qo "$a" -d $d
  unzip -qo $d/classes.jar -d target/classes
  if [ -d $d/res ]; then res+=(-S $d/res); fi
done
for a in $2; do
  unzip -qo "$a" classes.jar -d target/aar/test
  unzip -qo target/aar/test/classes.jar -d target/test-classes
done
aapt package -f -m --auto-add-overlay --extra-packages android.support.v7.appcompat \
  -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/r -F target/res.apk
javac -nowarn -d target/classes $(find target/r -name R.java)
printf 'android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=target/res.apk\n' \
  > target/test-classes/com/android/tools/test_config.properties
