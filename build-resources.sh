#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AndroidX AARs that
# maven-dependency-plugin copied to target/aars/<scope>/, puts their classes on the class path
# (target/classes, or target/test-classes for test-only AARs), and links the app's and the AARs'
# resources with Debian's aapt into target/resources.ap_ and the libraries' R classes.
# The hand-written src/main/java/com/dorsaro/R.java stays the app's R: the build fails when an
# id that aapt gave differs from it.
set -euo pipefail
cd "$(dirname "$0")"
t=target
gen=$t/generated-sources/r
rm -rf $t/aar $gen $t/r-txt
mkdir -p $t/aar $gen $t/r-txt $t/classes $t/test-classes
res=(-S src/main/res)
pkgs=()
for scope in compile test; do
  out=$t/classes
  [ $scope = test ] && out=$t/test-classes
  for aar in $t/aars/$scope/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
    for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
    if [ $scope = compile ] && [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
      [ -d "$d/res" ] && res+=(-S "$d/res")
    fi
  done
done
# aapt1 knows the API 29 framework and not the <id name="x"/> shorthand.
find $t/aar -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e '/android:lStar/d' -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" --non-constant-id -m -J $gen \
  --output-text-symbols $t/r-txt -F $t/resources.ap_
rm $gen/com/dorsaro/R.java
# core's code reads the lStar attribute under its framework name too.
sed -i 's/^\(\s*\)public static int ColorStateListItem_lStar = \(.*\);$/&\n\1public static int ColorStateListItem_android_lStar = \2;/' \
  $gen/androidx/core/R.java
# Each app resource must keep the id that R.java gives it.
awk '/static final class/ {type = $5} / int [A-Za-z_]+ = 0x/ {sub(";", "", $6); print type, $4, $6}' \
  src/main/java/com/dorsaro/R.java | while read -r type name id; do
  got=$(awk -v t="$type" -v n="$name" '$1 == "int" && $2 == t && $3 == n {print $4}' $t/r-txt/R.txt)
  if [ -n "$got" ] && [ "$got" != "$id" ]; then
    echo "$type/$name has id $got, R.java says $id: pin it in res/values/public.xml" >&2
    exit 1
  fi
done
