#!/usr/bin/env bash
# Starts the app: the replacement server (stubs/server) on a free port of this machine, then the
# app under Robolectric through the manifest's MAIN/LAUNCHER intent, pointed at that server; the
# looper runs the app's own flow and each screen reached is written to target/screens/*.png
# (a clean store: splash, language choice, landing list; a stored signed-in user: the home tab).
set -euo pipefail
cd "$(dirname "$0")/.."
(cd stubs/server && npm ci --no-audit --no-fund >/dev/null)
mvn -B test -Dtest=StartAppTest -Dsurefire.failIfNoSpecifiedTests=false
ls target/screens
