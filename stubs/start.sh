#!/usr/bin/env bash
# The start: builds the app, starts the catalog server stand-in and the app's MainActivity under
# Robolectric, the host here (stubs/java/stubs/ToolboxStart.java), and prints each tab's text.
# Native graphics, and so the screenshots under target/, where Robolectric's native library loads
# (x86_64 with nativeruntime 1.0.19).
cd "$(dirname "$0")/.."
mode=LEGACY
[ "$(uname -m)" = x86_64 ] && mode=NATIVE
exec mvn -B -q test -Dtest=ToolboxStart -Drobolectric.graphicsMode=$mode
