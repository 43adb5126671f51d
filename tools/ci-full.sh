#!/bin/bash
# What .ci/run runs once the tree compiles: install the build's tools, check the limits, build and test.
set -euo pipefail
cd "$(dirname "$0")/.."
export DEBIAN_FRONTEND=noninteractive
apt-get update
apt-get install -y aapt android-framework-res
python3 ../shared/limits .
mvn -B test
