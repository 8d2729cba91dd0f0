#!/usr/bin/env bash
# 1. unpack target/aar-files/*.aar into target/aar/<name>/ and their classes.jar (+ libs/*.jar) into target/classes
# 2. aapt: R.java for the manifest package; the packages in src/build/r-packages.txt and every AAR that has
#    resources get an R whose classes extend it; plus target/resources.ap_ (binary resources) and the test_config.properties Robolectric reads.
# usage: aar.sh BASEDIR TARGET_DIR R_OUT_DIR        needs: unzip, aapt, android-framework-res (Debian)
set -euo pipefail
base=$1 target=$2 rout=$3
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
apk=$target/resources.ap_
classes=$target/classes
pkg_of() { tr -s ' \t\r\n' '    ' < "$1" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p'; }

mkdir -p "$target/aar" "$classes"
for f in "$target"/aar-files/*.aar; do
  d=$target/aar/$(basename "$f" .aar)
  if [[ ! -f $d/.done || $f -nt $d/.done ]]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    # aapt (v1) dialect: <id name=".."/> -> <item type="id" ../>; no format="" on android: attrs (constraintlayout 2.x)
    [[ -d $d/res ]] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    # aapt (v1) cannot resolve a forward @id/x within a layout: declare every id of R.txt up front
    if [[ -d $d/res && -s $d/R.txt ]]; then
      mkdir -p "$d/res/values"
      comm -23 <(awk '$2=="id"{print $3}' "$d/R.txt" | sort -u) \
               <(cat "$d"/res/values/*.xml 2>/dev/null | grep -o '<item type="id" name="[^"]*"' | cut -d'"' -f4 | sort -u) |
        awk 'BEGIN{print "<resources>"} {print "  <item type=\"id\" name=\"" $1 "\"/>"} END{print "</resources>"}' \
        > "$d/res/values/aapt-ids.xml"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [[ -f $j ]] && unzip -q -o "$j" -d "$classes"; done
    touch "$d/.done"
  fi
done

pkgs=()
while read -r p; do [[ -n $p && $p != \#* ]] && pkgs+=("$p"); done < "$base/src/build/r-packages.txt"
res=(-S "$base/src/main/res")
for d in "$target"/aar/*/; do
  [[ -d ${d}res ]] && res+=(-S "${d}res")
  [[ -s ${d}R.txt ]] && pkgs+=("$(pkg_of "${d}AndroidManifest.xml")")   # empty R.txt: no resources, no R class
done
assets=(); [[ -d $base/src/main/assets ]] && assets=(-A "$base/src/main/assets")

rm -rf "$rout"; mkdir -p "$rout"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${res[@]}" "${assets[@]}" -I "$framework" -J "$rout" -F "$apk"
# one full R (the manifest package); every other package gets an R whose classes extend it
app_pkg=$(pkg_of "$manifest"); app_r=$rout/${app_pkg//.//}/R.java
sed -i 's/public static final class /public static class /' "$app_r"
kinds=$(sed -n 's/.*public static class \([a-z_]*\) {.*/\1/p' "$app_r")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [[ $p == "$app_pkg" ]] && continue
  mkdir -p "$rout/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for k in $kinds; do echo "  public static final class $k extends $app_pkg.R.$k {}"; done
    echo "}"; } > "$rout/${p//.//}/R.java"
done

props=$target/test-classes/com/android/tools
mkdir -p "$props"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$manifest" "$apk" "$(pkg_of "$manifest")" > "$props/test_config.properties"
echo "aar.sh: $(( ${#res[@]} / 2 )) res dirs, ${#pkgs[@]} extra R packages -> $apk"
