#!/usr/bin/env bash
# Unpacks the AARs onto the class paths and makes R and the resource package with Debian's aapt.
set -euo pipefail
out=${1:-target}
case "$out" in /*) ;; *) out="$PWD/$out" ;; esac
unpack() { # kind (main|test), class dir
  local kind=$1 classes=$2 aar dir
  mkdir -p "$classes"
  for aar in "$out"/aar/"$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$out/aar-x/$(basename "$aar" .aar)"
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for f in "$dir"/res/values*/*.xml; do
      [ -e "$f" ] || continue
      sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#(<attr name="android:[^"]*") format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' "$f"
    done
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$j" ] && (cd "$classes" && jar xf "$j")
    done
    rm -rf "$classes/META-INF"
    if [ "$kind" = main ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
      [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
  done
}
res_args=()
packages=com.melvavel.imsdk.contact
unpack main "$out/classes"
unpack test "$out/test-classes"
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -J "$out/generated-sources/r" -F "$out/resources.ap_"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
PROPS
