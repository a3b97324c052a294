# Run by Maven before compiling: unpacks the AARs' classes, then compiles the resources with aapt
# into R classes and the resource apk that Robolectric reads.
set -e
t=target
mkdir -p $t/classes/com/android/tools $t/r
res="" pkgs=""
for aar in $t/aar/*.aar; do
    d=${aar%.aar}
    rm -rf $d && unzip -qo $aar -d $d
    unzip -qo $d/classes.jar -x 'META-INF/*' -d $t/classes || true
    [ -d $d/res ] && res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:} -J $t/r -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/r -name '*.java')
cat > $t/classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.tortavio.textscanner
END
