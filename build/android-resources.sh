#!/usr/bin/env bash
# Android resource step of the Maven build (pom.xml runs it): unpacks the AARs that dependency:copy put in
# target/aar, puts their classes in the build output, links src/main/res with every AAR's res/ through
# Debian's aapt (R for the app and for each library package, and the resource APK Robolectric loads),
# and writes BuildConfig and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/aar-classes" "$T/generated-sources/r" "$T/generated-sources/buildconfig"
mkdir -p "$T/aar-x" "$T/aar-classes" "$T/test-aar-classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res=(); pkgs=()
for aar in "$T"/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/aar-classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 knows <item type="id">, not the newer <id> tag
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/aar/test/*.aar; do
  d=$T/aar-x/test-$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d "$T/test-aar-classes"
done

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

# aapt v1 has no navigation type: graphs sit in res/xml and R.navigation names them there
r=$T/generated-sources/r/${APP_PACKAGE//.//}/R.java
nav=$(for f in src/main/res/xml/*navigation*.xml; do [ -f "$f" ] && n=$(basename "$f" .xml) && echo "    public static final int $n = xml.$n;"; done)
[ -n "$nav" ] && sed -i "s#^public final class R {#&\n  public static final class navigation {\n${nav//$'\n'/\\n}\n  }#" "$r"

bc=$T/generated-sources/buildconfig/${APP_PACKAGE//.//}
mkdir -p "$bc"
cat > "$bc/BuildConfig.java" <<JAVA
package $APP_PACKAGE;

public final class BuildConfig {
  public static final boolean DEBUG = "$BUILD_TYPE".equals("debug");
  public static final String APPLICATION_ID = "$APP_PACKAGE";
  public static final String BUILD_TYPE = "$BUILD_TYPE";
  public static final int VERSION_CODE = $VERSION_CODE;
  public static final String VERSION_NAME = "$VERSION_NAME";
}
JAVA

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$APP_PACKAGE
PROPS
