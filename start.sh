#!/usr/bin/env bash
# Starts CGIApplet in IcedTea-Web's javaws from its JNLP file, served on 127.0.0.1 beside the
# built jar and the stand-in CGI script. Run it after `mvn package`; PORT picks another port.
set -e
cd "$(dirname "$0")"
port=${PORT:-8000}
site=target/site
rm -rf "$site"
mkdir -p "$site"
cp target/cgiapplet.jar "$site"/
cp -r stubs/cgi-bin "$site"/
sed "s/127.0.0.1:8000/127.0.0.1:$port/g" src/main/jnlp/CGIApplet.jnlp > "$site"/CGIApplet.jnlp

(cd "$site" && exec python3 -m http.server --cgi --bind 127.0.0.1 "$port") &
server=$!
trap 'kill $server' EXIT
sleep 1
javaws -Xnofork "http://127.0.0.1:$port/CGIApplet.jnlp"
