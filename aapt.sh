#!/bin/bash
# Unpacks the AAR libraries, puts their classes beside the app's, and links the app's resources with theirs:
# R.java for the app and every library package, and the resource APK that Robolectric loads.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=""; P=""
rm -rf $T/assets; mkdir -p $T/assets
for a in $T/aar/*.aar; do
  d=${a%.aar}
  rm -rf $d; mkdir -p $d; (cd $d && jar xf ../$(basename $a))
  [ -f $d/classes.jar ] && (cd $T/classes && jar xf ../aar/$(basename $d)/classes.jar)
  [ -d $d/assets ] && cp -r $d/assets/. $T/assets/
  if [ -d $d/res ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages ${P#:} -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.mellerix.ercode.komoditas
EOT
