#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied into target/aar,
# links the app's resources with Debian's aapt (R classes + target/resources.apk for Robolectric),
# generates the AIDL interfaces, and gathers the sources to compile into target/app-src, leaving
# out the files listed in build/excluded.txt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/app-src $T/aar-x $T/r-src && mkdir -p $T/app-src $T/aar-x $T/classes $T/r-src

res_args=() ; pkgs=$(grep -v '^#' build/r-packages.txt | paste -sd:)
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar); d=$T/aar-x/$name
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d $T/classes 2>/dev/null || [ $? -eq 11 ]; fi
    # Kotlin finds top-level functions (e.g. lifecycleScope) only through the jars' .kotlin_module files.
    if [ -f "$jar" ]; then unzip -qo "$jar" 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 knows only the long form of id items.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$d/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $T/r-src -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I $FW -F $T/resources.apk --extra-packages "$pkgs"

# The R classes are compiled here, before the app's sources.
find $T/r-src -name R.java > $T/r-src/files.txt
javac -nowarn -encoding UTF-8 -d $T/classes @$T/r-src/files.txt

if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' | while read -r f; do
    aidl -Isrc/main/aidl -o$T/app-src "$f"
  done
fi

mkdir -p $T/classes/com/android/tools
echo "android_resource_apk=$T/resources.apk" > $T/classes/com/android/tools/test_config.properties
# Robolectric registers the manifest's receivers only when it is given the manifest file itself.
echo "android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml" >> $T/classes/com/android/tools/test_config.properties

# Excluded files are listed by their path from the repository's root.
ex=$(mktemp); grep -v '^#' build/excluded.txt > "$ex" || true
for dir in src/main/java stubs; do
  [ -d $dir ] || continue
  find $dir -type f \( -name '*.java' -o -name '*.kt' \) | grep -vxFf "$ex" | while read -r f; do
    mkdir -p "$T/app-src/$(dirname "${f#$dir/}")"; cp "$f" "$T/app-src/${f#$dir/}"
  done
done
rm -f "$ex"
