#!/usr/bin/env bash
# 1. Unzips each AAR that maven-dependency-plugin copied to target/aar-files/{main,test}:
#    classes.jar (+ libs/*.jar) into target/classes or target/test-classes, res/ etc. into target/aars/<name>/.
# 2. aapt: R.java for the app package and every AAR package that has resources (compiled into target/classes),
#    and the binary resource apk target/resources.ap_ that Robolectric loads (android_resource_apk).
# usage: android-res.sh <project basedir> <project build dir> <framework-res.apk>
set -euo pipefail
base=$1; out=$2; fw=$3
app_pkg=com.obvetro.meitubao

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "missing $fw: apt-get install android-framework-res" >&2; exit 1; }

# Rewrites what AGP's aapt2 accepts in AAR values but Debian's aapt (v1) rejects.
sanitize() {
  [ -d "$1" ] || return 0
  # forward references to ids (material 1.4 timepicker layouts): aapt1 wants @+id/
  find "$1" -name '*.xml' ! -path '*/values*/*' -print0 | xargs -0 -r perl -pi -e 's{="\@id/}{="\@+id/}g'
  find "$1" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -pi -e '
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;              # <id/> shorthand (savedstate, lifecycle)
    s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;       # format= on a framework attr
    s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;       #   is a redefinition to aapt
  '
}

unpack() {   # <aar> <dir for the aar> <dir for its classes>
  local aar=$1 dir=$2 classes=$3
  [ "$dir/.stamp" -nt "$aar" ] && return 0
  rm -rf "$dir"; mkdir -p "$dir" "$classes"
  unzip -qo "$aar" -d "$dir"
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    # all of it: kotlinc needs META-INF/*.kotlin_module for a Kotlin library's top-level functions
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$classes"
    # a library built against the old support library: point it at androidx, as AGP's jetifier would
    if ! unzip -Z1 "$j" | grep -q '^android/support/' && [ "$(unzip -p "$j" | grep -ac 'android/support/')" != 0 ]; then
      unzip -Z1 "$j" | grep '\.class$' | xargs -r python3 "$base/src/build/jetify.py" "$classes"
    fi
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
  sanitize "$dir/res"
  touch "$dir/.stamp"
}
shopt -s nullglob
for aar in "$out"/aar-files/main/*.aar; do unpack "$aar" "$out/aars/$(basename "$aar" .aar)" "$out/classes"; done
for aar in "$out"/aar-files/test/*.aar; do unpack "$aar" "$out/test-aars/$(basename "$aar" .aar)" "$out/test-classes"; done

res_args=(-S "$base/src/main/res")      # leftmost -S wins: app resources override the libraries'
pkgs=()
for aar in $(ls "$out"/aar-files/main/*.aar | sort); do   # only this build's AARs
  d="$out/aars/$(basename "$aar" .aar)"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res_args+=(-S "$d/res")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ "$pkg" = "$app_pkg" ] || pkgs+=("$pkg")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rdir="$out/generated-sources/r"
apk="$out/resources.ap_"
# skip aapt when neither the AAR set nor the app's res/, assets/ or manifest changed since the last apk
stamp="$out/aars/.inputs"
inputs=$(printf '%s\n' "${res_args[@]}" "$extra")
if [ -f "$apk" ] && [ -d "$rdir" ] && [ "$(cat "$stamp" 2>/dev/null)" = "$inputs" ] \
   && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" $( [ -d "$base/src/main/assets" ] && echo "$base/src/main/assets") -newer "$apk" -print -quit)" ]; then
  echo "aapt: resources up to date"; exit 0
fi
rm -rf "$rdir"; mkdir -p "$rdir"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$fw" \
  "${res_args[@]}" "${assets[@]}" \
  -J "$rdir" --extra-packages "$extra" \
  -F "$apk"
{ set +x; } 2>/dev/null
# R of the app and of every library package (tens of MB of source): compiled here, once per aapt run,
# so that javac and kotlinc take it from the class path instead of recompiling it on every build
mkdir -p "$out/classes"
find "$rdir" -name R.java > "$out/aars/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 17 -d "$out/classes" @"$out/aars/r-sources.txt"
# javac inlines R's constants: with new ids, main and test classes must be compiled again in full
rm -rf "$out/maven-status"
printf '%s' "$inputs" > "$stamp"
