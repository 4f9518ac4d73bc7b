#!/usr/bin/env python3
"""Stand-in for the movie server, which can't be had here.

python3 stubs/catalog_server.py [DATA] serves on localhost:8089 the list URLs that MovieListFragment
builds: GET /list?page=N&...&section=S[&sort=rating|viewed|years]. DATA (default movies.json beside
this file) is a JSON array of movies, each with the app's eight string fields and a section number.
The answer is {"kalbe": [...]}: the section's movies in the asked order, 10 to a page, as stored.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PAGE_SIZE = 10
SORT_KEYS = {"rating": ("ratun", float), "viewed": ("contun", int), "years": ("yago", int)}


def select(movies, query):
    section = query.get("section", [""])[-1]
    page = int(query.get("page", [""])[0] or 0)
    found = [m for m in movies if str(m.get("section")) == section]
    sort = query.get("sort", [""])[-1]
    if sort in SORT_KEYS:
        key, kind = SORT_KEYS[sort]
        found.sort(key=lambda m: kind(m[key]), reverse=True)
    return found[page * PAGE_SIZE:(page + 1) * PAGE_SIZE]


def main():
    path = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), "movies.json")
    with open(path, encoding="utf-8") as f:
        movies = json.load(f)

    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            url = urlsplit(self.path)
            if url.path != "/list":
                self.send_error(404)
                return
            try:
                body = json.dumps({"kalbe": select(movies, parse_qs(url.query, keep_blank_values=True))})
            except ValueError:
                self.send_error(400)
                return
            data = body.encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

    print("catalogue stand-in on http://localhost:8089", flush=True)
    ThreadingHTTPServer(("localhost", 8089), Handler).serve_forever()


if __name__ == "__main__":
    main()
