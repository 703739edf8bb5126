#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources. Maven puts no AAR on a class path, so this unzips the
# AARs that maven-dependency-plugin copied to target/aars, puts their classes into target/classes
# (test AARs into target/test-classes), and makes the app's and every library's R classes and the
# resource apk with one aapt run. Arguments: framework-res.apk for aapt's -I, the test class path
# (for build/Jetify.java).
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
classpath=$2
t=target
if [ -f $t/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml pom.xml build -newer $t/resources.ap_)" ]; then
    exit 0
fi
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
packages=()
resources=()
for scope in main test; do
    dest=$t/classes
    [ $scope = test ] && dest=$t/test-classes
    for aar in $t/aars/$scope/*.aar; do
        dir=$t/aar/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        # The panel library still uses android.support types: map them to AndroidX first.
        if [[ $dir == */library-3.4.0 ]]; then
            java -cp "$classpath" build/Jetify.java "$dir/classes.jar" "$dir/classes-androidx.jar"
            mv "$dir/classes-androidx.jar" "$dir/classes.jar"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $dest
        done
        [ $scope = test ] && continue
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        if [ -d "$dir/res" ]; then
            # aapt 1 rejects <id name="x"/>, and API 29's framework lacks android:lStar.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
                -e 's|<attr name="android:lStar" */>|<attr name="android_lStar" format="float"/>|g' {} +
            resources+=(-S "$dir/res")
        fi
    done
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
    -S src/main/res "${resources[@]}" -I "$framework" \
    -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
