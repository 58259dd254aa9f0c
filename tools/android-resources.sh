#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource package with aapt.
# Maven copies the AARs to target/aars first (maven-dependency-plugin, pom.xml).
set -e
root=$(pwd)
aars=$root/target/aars
classes=$root/target/classes
test_classes=$root/target/test-classes
mkdir -p "$classes" "$test_classes"
cd "$aars"
res=''
pkgs=''
for a in *.aar; do
  d=${a%.aar}
  rm -rf "$d"
  mkdir "$d"
  (cd "$d" && jar xf "../$a")
  # AndroidX test helpers that Robolectric brings: classes for the tests only, no resources.
  into=$classes
  case "$d" in androidx.*) into=$test_classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$into" && jar xf "$aars/$j"); fi
  done
  [ "$into" = "$classes" ] || continue
  if [ -d "$d/res" ]; then res="$res -S $aars/$d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  pkgs="$pkgs${pkgs:+:}$p"
done
rm -rf "$root/target/generated-sources/r"
mkdir -p "$root/target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" \
  -J "$root/target/generated-sources/r" \
  -F "$root/target/resources.ap_"
