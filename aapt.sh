#!/usr/bin/env bash
# Run by Maven with every AAR: puts their classes in target/classes, links all resources with aapt.
set -e
cd target
mkdir -p aar gen classes
res=() pkgs=()
for aar in "$@"; do
  dir=aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*'
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J gen -F app.apk
javac -nowarn -d classes $(find gen -name R.java)
