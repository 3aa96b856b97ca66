#!/usr/bin/env bash
# The test command of the README: the replacement server's tests, then the app's build and its
# Robolectric tests.
set -euo pipefail
cd "$(dirname "$0")/.."
if [ -f stubs/server/package.json ]; then
  (cd stubs/server && npm ci --no-audit --no-fund && node --test test/)
fi
mvn -B test
