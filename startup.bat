@echo off
rem What RunBackground runs: FileEncDec with no arguments, so that it reads its JSON parameters
rem from standard input. The SDK's settings are conf\SafeDBMap_config.xml beside this script.
java -cp "%~dp0target\safedb-1.0.jar;%~dp0target\lib\*;%~dp0conf" com.lordara.safedb.FileEncDec
