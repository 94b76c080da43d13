#!/bin/bash
# Builds stubs.c into each native library that the app loads, in target/native
# (java.library.path of the test and start runs). $1: the JDK's home, for the JNI headers.
set -euo pipefail
cd "$(dirname "$0")/../.."
jdk="${1:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p target/native
for lib in dm-control emos a_audio AudioMos DM-Ctrl DM-Pcap DM-Diag DM-VoiceRecorder; do
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
        -o "target/native/lib$lib.so" stubs/native/stubs.c
done
