#!/usr/bin/env python3
"""Stand-in for the app's job server, which can't be had here: serves the jobs of jobs.json.

    python3 stubs/server/server.py [port] [enrollments file]

port 8642 by default, on localhost, where Const points the app. Each enrollment is appended as a
JSON line to the enrollments file (enrollments.jsonl beside this script by default).

GET  /api/jobs?offset=N&category=bank|defence|research  a page of that category's jobs
GET  /api/search?offset=N&keyword=K (or &location=L)     a page of the jobs that match
GET  /api/qualifications, /api/locations                {"data": [{"id", "name"}]}
POST /register  username, qualification, location, ...  {"success": 1}, or 0 if one is missing
GET  /jobs/ID                                           the job's page
"""
import html
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
PAGE = 10
JOBS = json.load(open(os.path.join(HERE, "jobs.json"), encoding="utf-8"))


def names(field):
    """The distinct names under field, in the order the jobs give them, with ids from 1."""
    seen = []
    for job in JOBS:
        for item in job[field]:
            if item["name"] not in seen:
                seen.append(item["name"])
    return [{"id": str(i + 1), "name": name} for i, name in enumerate(seen)]


def matches(job, query):
    if "category" in query:
        return query["category"] in job["category_slug"]
    if "location" in query:
        return any(query["location"].lower() in l["name"].lower() for l in job["location"])
    words = [job["job_position"], job["company"]["name"]] + [c["name"] for c in job["eligible_courses"]]
    return any(query.get("keyword", "").lower() in w.lower() for w in words)


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, kind="application/json"):
        data = (json.dumps(body) if kind == "application/json" else body).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", kind + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path in ("/api/jobs", "/api/search"):
            offset = int(query.get("offset", "0"))
            found = [job for job in JOBS if matches(job, query)]
            self.reply(200, {"data": found[offset:offset + PAGE]})
        elif url.path == "/api/qualifications":
            self.reply(200, {"data": names("eligible_courses")})
        elif url.path == "/api/locations":
            self.reply(200, {"data": names("location")})
        elif url.path.startswith("/jobs/"):
            job = next((j for j in JOBS if j["id"] == url.path[len("/jobs/"):]), None)
            if job is None:
                self.reply(404, "<html><body><h1>No such job</h1></body></html>", "text/html")
                return
            rows = [("Organisation", job["company"]["name"]), ("Last date", job["last_date"]),
                    ("Location", ", ".join(l["name"] for l in job["location"])),
                    ("Eligibility", ", ".join(c["name"] for c in job["eligible_courses"])),
                    ("Selection", ", ".join(job["hiring_process"]))]
            page = "<html><body><h1>%s</h1>%s<p><a href=\"%s\">Apply</a></p></body></html>" % (
                html.escape(job["job_position"]),
                "".join("<p><b>%s:</b> %s</p>" % (k, html.escape(v)) for k, v in rows),
                html.escape(job["company"]["url"]))
            self.reply(200, page, "text/html")
        else:
            self.reply(404, {"error": "not found"})

    def do_POST(self):
        if urlparse(self.path).path != "/register":
            self.reply(404, {"error": "not found"})
            return
        length = int(self.headers.get("Content-Length", "0"))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
        if not all(form.get(k) for k in ("username", "qualification", "location")):
            self.reply(200, {"success": 0})
            return
        with open(self.server.enrollments, "a", encoding="utf-8") as out:
            out.write(json.dumps(form) + "\n")
        self.reply(200, {"success": 1})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8642
    server = ThreadingHTTPServer(("localhost", port), Handler)
    server.enrollments = sys.argv[2] if len(sys.argv) > 2 else os.path.join(HERE, "enrollments.jsonl")
    print("job server on http://localhost:%d" % port, flush=True)
    server.serve_forever()
