#!/bin/bash
# Run by Maven after copy-dependencies: unpacks the AARs, puts their classes on the main or test class
# path, compiles the app's resources with theirs through aapt (R for each package, target/app.ap_) and
# points Robolectric at them.
set -e
cd target
for aar in aars/*/*.aar; do
    dir=aar/$(basename $aar .aar) out=classes
    [[ $aar == aars/test/* ]] && out=test-classes
    mkdir -p $dir $out && unzip -qo $aar -d $dir
    for jar in $dir/classes.jar $dir/libs/*.jar; do [ -f $jar ] && unzip -qo $jar -d $out -x 'META-INF/*'; done
    [ $out = test-classes ] && continue
    [ -d $dir/res ] && res="$res -S $dir/res"
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F app.ap_ -S ../src/main/res $res --extra-packages ${packages#:}
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.britetro.dicatv\n' \
    $PWD/../src/main/AndroidManifest.xml $PWD/app.ap_ > test-classes/com/android/tools/test_config.properties
