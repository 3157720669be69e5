#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1, puts their classes on the class path,
# and has aapt make R (into $2) and target/resources.ap_ from the app's and the AARs' resources.
set -eu
aars=$1 rdir=$2
target=$(dirname "$aars")
res=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
  # androidx.test's monitor and espresso-idling-resource come with Robolectric, for the tests alone.
  case ${aar##*/} in monitor-*|espresso-idling-resource-*) out=$target/test-classes ;; *) out=$target/classes ;; esac
  [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
