#!/usr/bin/env bash
# Links the app's resources with Debian's aapt v1 against the unpacked AARs, puts the AAR classes
# on the class paths, checks the committed resource ids and writes Robolectric's test config.
# Run by Maven (generate-sources) from the project folder; $1 is framework-res.apk.
set -euo pipefail
FRAMEWORK=$1
T=target
GEN=$T/generated-sources/aapt
mkdir -p $T/aar $T/classes $T/test-classes "$GEN"

split() { tr ':' '\n' < "$1" | grep -v '^$' || true; }
mapfile -t MAIN < <(split $T/aars-main.txt)
mapfile -t ALL < <(split $T/aars-test.txt)

unpack() { # aar, classes dir
  local dir=$T/aar/$(basename "$1" .aar)
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 reads neither <id name=.../> nor a format on android: attrs, nor forward @id refs.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[^/>]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)"[^/>]*>[^<]*</id>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  echo "$dir"
}

RES_ARGS=(-S src/main/res)
PKGS=()
for aar in "${MAIN[@]}"; do
  dir=$(unpack "$aar" $T/classes)
  [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    PKGS+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
for aar in "${ALL[@]}"; do
  printf '%s\n' "${MAIN[@]}" | grep -qxF "$aar" || unpack "$aar" $T/test-classes > /dev/null
done

rm -rf "$GEN"; mkdir -p "$GEN"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  "${RES_ARGS[@]}" -I "$FRAMEWORK" -J "$GEN" --extra-packages "$EXTRA" \
  --output-text-symbols $T -F $T/resources.ap_

# The committed R classes are compiled instead of aapt's copies.
rm -f "$GEN/com/example/pfadfinderplus/R.java" "$GEN/androidx/recyclerview/R.java"

# Every committed id that a resource carries must keep its value.
bad=0
for r in src/main/java/com/example/pfadfinderplus/R.java src/main/java/androidx/recyclerview/R.java; do
  while read -r type name value; do
    got=$(awk -v t="$type" -v n="$name" '$1=="int" && $2==t && $3==n {print $4}' $T/R.txt)
    [ -z "$got" ] && continue
    if [ "$((got))" != "$value" ]; then
      echo "id changed: $r $type.$name committed $value, linked $((got))" >&2; bad=1
    fi
  done < <(awk '/class [a-z]+ \{/ {for (i=1;i<=NF;i++) if ($i=="class") t=$(i+1)}
               /public static int [A-Za-z_0-9]+ = [0-9]+;/ {gsub(";","",$6); print t, $4, $6}' "$r")
done
[ $bad = 0 ] || { echo "resource ids differ from the committed R.java" >&2; exit 1; }

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<CFG
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.example.pfadfinderplus
CFG
