#!/usr/bin/env bash
# Stand-in for the maker's web site: serves stubs/site (bank list, bank files, question template,
# version file, APK, help pages) on http://localhost:8765/, where the app's URL strings point,
# while the given command runs; then stops it. Example: bash stubs/with-site.sh mvn -B test
set -u
cd "$(dirname "$0")/.."
python3 -m http.server 8765 --bind 127.0.0.1 --directory stubs/site >/dev/null 2>&1 &
site=$!
trap 'kill $site 2>/dev/null' EXIT
for _ in $(seq 50); do
	python3 -c "import urllib.request; urllib.request.urlopen('http://localhost:8765/version.txt')" 2>/dev/null && break
	sleep 0.2
done
"$@"
