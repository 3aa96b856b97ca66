#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources).
#   android-resources.sh BASEDIR TARGET_DIR APP_PACKAGE FRAMEWORK_RES_APK
# Needs: aapt (Debian package aapt, v1), framework-res.apk (android-framework-res), unzip.
#  1. unpacks every AAR listed (in Maven resolution order) in target/aar/main.list / test.list
#     into target/aar/{main,test}/<file-name>/ and extracts its classes.jar + libs/*.jar into
#     target/classes (main) or target/test-classes (test-only AARs)
#  2. runs aapt once over app res + all AAR res: R.java for the app package and for every
#     library package that has resources (same ids), plus target/resources.ap_
#  3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
#  4. copies src/main/java and stubs/java, less the files listed in $NOT_COMPILED (paths relative
#     to src/main/java), into target/staged-src, the source root of kotlinc and javac
set -euo pipefail

basedir=$1
target=$2
app_pkg=$3
framework=$4

manifest=$basedir/src/main/AndroidManifest.xml
app_res=$basedir/src/main/res
app_assets=$basedir/src/main/assets
gen=$target/generated-sources/r
res_apk=$target/resources.ap_
classes=$target/classes
test_classes=$target/test-classes

command -v aapt  >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip missing: apt-get install unzip" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }
[ -f "$manifest" ]  || { echo "$manifest missing" >&2; exit 1; }

# aapt2 accepts things in AAR resources that aapt 1 rejects; rewrite them to equivalent forms:
#  - <attr name="android:alpha" format="float"/> inside <declare-styleable> (constraintlayout 2.x):
#    aapt 1 takes the format as a re-definition of a framework attr -> "already defined"
#  - <id name="x"/> (aapt2 shorthand, savedstate 1.1+, lifecycle 2.3+): aapt 1 wants
#    <item type="id" name="x"/> ("Found tag id where item is expected")
#  - a layout referring to an id with @id/x before the @+id/x that creates it (material 1.4+
#    time picker): aapt 1 fails "No resource found that matches the given name"; declare every
#    @+id of the library in an extra values file first
sanitize_res() {
  local res=$1
  [ -d "$res" ] || return 0
  if [ -n "${DROP_RES_ABOVE_API:-}" ]; then
    local d v
    for d in "$res"/*-v[0-9]*; do
      [ -d "$d" ] || continue
      v=$(basename "$d" | grep -oE -- '-v[0-9]+$' | tr -dc 0-9)
      if [ -n "$v" ] && [ "$v" -gt "$DROP_RES_ABOVE_API" ]; then echo "android-resources: dropping ${d#$target/}" >&2; rm -rf "$d"; fi
    done
  fi
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's/<attr format="[^"]*" name="android:([^"]*)"/<attr name="android:\1"/g' \
    -e 's/<attr name="android:([^"]*)" format="[^"]*"/<attr name="android:\1"/g' \
    -e 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g' \
    -e 's/<dimen name="([^"]*)">([-0-9.]+%p?)<\/dimen>/<item name="\1" type="dimen" format="fraction">\2<\/item>/g'
  local ids
  ids=$( { grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$res" --include='*.xml' || true; } | sed 's/@+id\///' | sort -u)
  if [ -n "$ids" ]; then
    mkdir -p "$res/values"
    { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
      for id in $ids; do echo "  <item type=\"id\" name=\"$id\"/>"; done
      echo '</resources>'; } > "$res/values/aapt1_declared_ids.xml"
  fi
}

# ---- 0. version check ---------------------------------------------------------
# Maven resolves version conflicts nearest-first; AndroidX libraries are built (with Gradle)
# against the highest requested version. A lower version silently chosen shows up only at run
# time (NoClassDefFoundError / NoSuchMethodError), so list them and fail unless allowed.
check_downgrades() {
  local tree=$target/aar/tree.txt line coords wanted chosen ga scope n=0
  [ -f "$tree" ] || return 0
  while IFS= read -r line; do
    coords=${line#*(}; coords=${coords%% - *}            # g:a:type[:classifier]:version:scope
    chosen=${line##*omitted for conflict with }; chosen=${chosen%)*}
    scope=${coords##*:}; coords=${coords%:*}
    wanted=${coords##*:}
    ga=$(echo "$coords" | cut -d: -f1,2)
    case $scope in compile|runtime) ;; *) continue ;; esac
    [ "$wanted" = "$chosen" ] && continue
    if [ "$(printf '%s\n%s\n' "$wanted" "$chosen" | sort -V | tail -1)" = "$wanted" ]; then
      echo "android-resources: $ga: Maven chose $chosen but a dependency needs $wanted -> pin $ga:$wanted in <dependencyManagement>" >&2
      n=$((n+1))
    fi
  done < <(grep 'omitted for conflict with' "$tree" || true)
  if [ "$n" -gt 0 ] && [ "${ALLOW_DOWNGRADES:-false}" != "true" ]; then
    echo "android-resources: $n downgraded dependencies (set android.allowDowngrades=true to only warn)" >&2
    exit 1
  fi
}
check_downgrades

# ---- 1. unpack AARs -------------------------------------------------------
# $1 = list file written by dependency:build-classpath (':'-separated .aar paths)
# $2 = directory to unpack into, $3 = class output dir; prints unpacked dirs in order
unpack_aars() {
  local list=$1 dest=$2 out=$3 aar dir jar
  mkdir -p "$dest" "$out"
  [ -s "$list" ] || return 0
  tr ":" "\n" < "$list" | while IFS= read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    dir=$dest/$(basename "$aar" .aar)
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      sanitize_res "$dir/res"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    rm -f "$out/META-INF/MANIFEST.MF"
    echo "$dir"
  done
}

mapfile -t main_dirs < <(unpack_aars "$target/aar/main.list" "$target/aar/main" "$classes")
unpack_aars "$target/aar/test.list" "$target/aar/test" "$test_classes" > /dev/null

# ---- 2. aapt ----------------------------------------------------------------
res_args=()
[ -d "$app_res" ] && res_args+=(-S "$app_res")
declare -A seen=()
extra=()
for dir in "${main_dirs[@]}"; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  # R class only for libraries that declare resources (non-empty R.txt)
  [ -s "$dir/R.txt" ] || continue
  pkg=$(tr '\r\n' '  ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
  if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] && [ -z "${seen[$pkg]:-}" ]; then
    seen[$pkg]=1
    extra+=("$pkg")
  fi
done

# assets go into the resources apk: Robolectric 4.18 reads them from android_resource_apk
asset_args=()
[ -d "$app_assets" ] && asset_args+=(-A "$app_assets")
for dir in "${main_dirs[@]}"; do
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
done

for pkg in ${EXTRA_PACKAGES:-}; do extra+=("$pkg"); done
extra_args=()
[ ${#extra[@]} -gt 0 ] && extra_args=(--extra-packages "$(IFS=:; echo "${extra[*]}")")

rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  -I "$framework" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  --custom-package "$app_pkg" \
  "${extra_args[@]}" \
  -J "$gen" \
  --output-text-symbols "$target" \
  -F "$res_apk"

# ---- 3. Robolectric build-system config ---------------------------------------
mkdir -p "$test_classes/com/android/tools"
{
  echo "android_merged_manifest=$manifest"
  echo "android_resource_apk=$res_apk"
  echo "android_custom_package=$app_pkg"
} > "$test_classes/com/android/tools/test_config.properties"

# ---- 4. sources to compile ----------------------------------------------------------
staged=$target/staged-src
rm -rf "$staged"
mkdir -p "$staged"
cp -r "$basedir/src/main/java/." "$staged/"
[ -d "$basedir/stubs/java" ] && cp -r "$basedir/stubs/java/." "$staged/"
n=0
for f in ${NOT_COMPILED:-}; do rm -f "$staged/$f"; n=$((n+1)); done

echo "android-resources: $n source files not compiled yet"
echo "android-resources: ${#main_dirs[@]} AARs, R classes for $app_pkg + ${#extra[@]} library packages, $(basename "$res_apk")"
