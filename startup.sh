#!/bin/sh
# What RunBackground runs: FileEncDec with no arguments, so that it reads its JSON parameters
# from standard input. The SDK's settings are conf/SafeDBMap_config.xml beside this script.
HERE=$(cd "$(dirname "$0")" && pwd)
exec java -cp "$HERE/target/safedb-1.0.jar:$HERE/target/lib/*:$HERE/conf" com.lordara.safedb.FileEncDec
