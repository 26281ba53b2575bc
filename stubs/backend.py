#!/usr/bin/env python3
# Stand-in for the quarivia backend API: sign-in, spaces and their metadata, in memory. File content
# lives in s3rver, whose credentials it hands out. Usage: backend.py PORT S3_ENDPOINT
import hashlib, json, posixpath, secrets, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

seeds, tokens, spaces = {}, {}, {}  # login -> seed, token -> login, (login, name) -> space


def put_dir(space, path):
    while path not in space["dirs"]:
        space["dirs"][path] = {"spaceId": space["id"], "hash": hashlib.sha256(path.encode()).hexdigest(), "path": path}
        path = posixpath.dirname(path)


def handle(method, body, login):
    if method == "user/login":
        if seeds.setdefault(body["login"], body["seed"]) != body["seed"]:
            return 401, {}
        tokens[token := secrets.token_hex(16)] = login = body["login"]
        policies = [{"spaceId": s["id"], "readLevel": 40, "writeLevel": 40} for s in spaces.values() if s["owner"] == login]
        return 200, {"jwtToken": token, "accessPolicies": policies}
    if login is None:
        return 401, {}
    if method == "user/awsCredentials":
        return 200, dict(accessKeyId="S3RVER", secretAccessKey="S3RVER", region="us-east-1", endpoint=sys.argv[2], bucket="quarivia")
    if method == "space/limits":
        return 200, {"maxFileSize": 100 * 1024 * 1024}
    if method == "space/getOrCreate":
        space = spaces.setdefault((login, body["spaceName"]), {"id": len(spaces) + 1, "owner": login, "dirs": {}, "files": {}})
        return 200, {"space": {"id": space["id"], "name": body["spaceName"]}}
    space = next((s for s in spaces.values() if s["id"] == body["spaceId"] and s["owner"] == login), None)
    if space is None:
        return 403, {}
    if method == "space/putDirectory":
        put_dir(space, body["path"])
        return 200, space["dirs"][body["path"]]
    if method == "space/putFile":
        put_dir(space, posixpath.dirname(body["path"]))
        space["files"][body["path"]] = body
        return 200, {}
    if method == "space/list":
        return 200, {"dirs": list(space["dirs"].values()), "files": list(space["files"].values())}
    return 404, {}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        token = self.headers.get("Authorization", "").removeprefix("Bearer ")
        status, answer = handle(self.path[1:], body, tokens.get(token))
        self.send_response(status)
        self.end_headers()
        self.wfile.write(json.dumps(answer).encode())


HTTPServer(("localhost", int(sys.argv[1])), Handler).serve_forever()
