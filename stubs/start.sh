#!/usr/bin/env bash
# Starts the stand-ins in the background, then waits for them: backend.py (the backend API) on
# localhost:8080, s3rver (the S3 store of file content) on localhost:4568.
set -e
cd "$(dirname "$0")"
[ -d node_modules/s3rver ] || npm install
python3 backend.py 8080 http://localhost:4568 > backend.log 2>&1 &
npx s3rver -d "$(mktemp -d)" -p 4568 --configure-bucket quarivia > s3rver.log 2>&1 &
for i in $(seq 60); do
    curl -s localhost:8080 > /dev/null && curl -s localhost:4568 > /dev/null && exit 0
    sleep 1
done
exit 1
