#!/usr/bin/env bash
# Starts the app as a box would (after the README's build): mosquitto and the backend stand-in, then the
# app under Robolectric (BoxHost), which reads remote keys from stdin and prints the screen.
cd "$(dirname "$0")"
pids=()
trap 'for p in "${pids[@]}"; do kill "$p" 2>/dev/null; done; wait' EXIT
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
if ! up 1883; then
  printf 'listener 1883 127.0.0.1\nallow_anonymous true\n' > target/mosquitto.conf
  mosquitto -c target/mosquitto.conf >target/mosquitto.log 2>&1 & pids+=($!)
fi
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt
cp=target/test-classes:target/classes:$(cat target/cp.txt)
opts=(-Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/stub-trust.p12
  -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12)
if up 80; then
  echo "port 80 is in use already: not starting backend.Backend" >&2
else
  java "${opts[@]}" -cp "$cp" backend.Backend </dev/null & pids+=($!)
  for i in $(seq 300); do
    up 80 && break
    kill -0 "${pids[-1]}" 2>/dev/null || { echo "backend did not start" >&2; exit 1; }
    sleep 0.1
  done
  up 80 || { echo "backend does not answer on port 80" >&2; exit 1; }
fi
java "${opts[@]}" -Drobolectric.usePreinstrumentedJars=false -cp "$cp" com.norveto.pengyun_domybox.host.BoxHost
