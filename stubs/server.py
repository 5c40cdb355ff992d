#!/usr/bin/env python3
"""Stand-in for the app's web services on this machine: OB (registration, download log, device
tokens, institutional notes), NotifierApp (updates, product images, news, notes, feedback),
Conduit (downloads), the calculators file and the pill identifier page.

    python3 stubs/server.py [PORT]        (default 8765)

Point the app at it with the Properties setting SERVER_ADDRESS=http://127.0.0.1:PORT.
Paths are matched without regard to case. Each stubs/routes_*.py module adds its exchanges
to ROUTES; GET /stub/state shows what the server was sent (download log, comments ...).
The registration call is the licence server: its stand-in always refuses.
"""
import glob
import importlib.util
import json
import os
import sys
import tempfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote_plus, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = tempfile.mkdtemp(prefix="obmemex-stub-")  # files built from the seed data
STATE = {"downloadLog": []}
ROUTES = {}  # (method, lower-case path) -> handler(Request) -> (status, content type, bytes)


class Request:
    def __init__(self, method, path, query, body):
        self.method, self.path, self.body = method, path, body
        self.query = parse_form(query)
        self.form = parse_form(body.decode("utf-8", "replace"))
        self.base = ""  # scheme and host the app called, for addresses the server hands out


def parse_form(text):
    """k=v&k=v, leniently: most of the app's values are not URL-encoded."""
    form = {}
    for part in text.split("&"):
        if part:
            key, _, value = part.partition("=")
            form[unquote_plus(key)] = unquote_plus(value)
    return form


def xml(text, status=200):
    return status, "text/xml; charset=utf-8", ('<?xml version="1.0" encoding="utf-8"?>' + text).encode("utf-8")


def esc(text):
    return str(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")


def route(method, path):
    def register(handler):
        ROUTES[(method, path.lower())] = handler
        return handler
    return register


# the licence server refuses every registration
@route("POST", "/OB/IFSUserData.asmx/getActiveProductsByUserEmailWithPassword")
def registration(req):
    return xml('<string xmlns="http://tempuri.org/"><Error>No active products for this account</Error></string>')


# download log, kept for runs to read
@route("POST", "/OB/IFSUserData.asmx/logDownload")
def log_download(req):
    STATE["downloadLog"].append(req.form)
    return xml('<string xmlns="http://tempuri.org/">OK</string>')


@route("GET", "/stub/state")
def state(req):
    return 200, "application/json", json.dumps(STATE).encode("utf-8")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def handle_any(self, method):
        url = urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        req = Request(method, url.path, url.query, self.rfile.read(length) if length else b"")
        req.base = "http://" + (self.headers.get("Host") or "127.0.0.1")
        handler = ROUTES.get((method, url.path.lower())) or ROUTES.get(("*", url.path.lower()))
        try:
            status, ctype, body = handler(req) if handler else (404, "text/plain", b"not found")
        except Exception as e:  # a broken request gets a server error, the server goes on
            status, ctype, body = 500, "text/plain", repr(e).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if method != "HEAD":
            self.wfile.write(body)

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

    def log_message(self, fmt, *args):
        sys.stderr.write("stub: " + fmt % args + "\n")


def load_routes():
    for path in sorted(glob.glob(os.path.join(HERE, "routes_*.py"))):
        spec = importlib.util.spec_from_file_location(os.path.basename(path)[:-3], path)
        module = importlib.util.module_from_spec(spec)
        spec.loader.exec_module(module)


sys.modules.setdefault("server", sys.modules[__name__])

if __name__ == "__main__":
    load_routes()
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("stub server on http://127.0.0.1:%d (files in %s)" % (port, FILES), flush=True)
    server.serve_forever()
