# Run by the build (generate-sources): unpacks the AARs that Maven copied, makes R for the app and each
# library with Debian's aapt, tells Robolectric where the resources are, and makes the stub server's keystore.
set -e
t=target; mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res="-S src/main/res"; pk=""
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && (cd $t/classes && unzip -qo ../../$d/classes.jar && rm -rf META-INF)
  [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && pk="$pk:$p"
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pk#:}" -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
for a in $t/aar-test/*.aar; do unzip -p $a classes.jar > ${a%.aar}.jar; done
# The stub server's https key: one PKCS12 entry whose SAN names every host of stubs/hosts; the JVM trusts it too.
if [ ! -f $t/stub.p12 ]; then
  san=$(awk '!/^#/ && NF>1 {for (i=2; i<=NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
  keytool -genkeypair -storetype PKCS12 -keystore $t/stub.p12 -storepass changeit -alias stub -keyalg RSA \
    -keysize 2048 -validity 3650 -dname CN=stub.example -ext "SAN=$san" >/dev/null 2>&1
fi
