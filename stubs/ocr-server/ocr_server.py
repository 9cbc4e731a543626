#!/usr/bin/env python3
"""Stand-in for the OCR server that the OCR screen uploads to (it can't be had here).

POST <any path> with a multipart part "file" (an image): the picture is read with Debian's
tesseract (apt-get install tesseract-ocr) and the answer is {"status":"succ","result":"<text read>"},
or {"status":"fail","result":""} when no text is read or the request has no "file" part.
usage: python3 stubs/ocr-server/ocr_server.py [PORT]   (default 8089, on 127.0.0.1)
"""
import json
import subprocess
import sys
import tempfile
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, HTTPServer


def read_text(image):
    with tempfile.NamedTemporaryFile(suffix=".img") as f:
        f.write(image)
        f.flush()
        out = subprocess.run(["tesseract", f.name, "stdout", "--psm", "6"], capture_output=True)
    return out.stdout.decode("utf-8", "replace").strip()


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        message = BytesParser().parsebytes(
            b"Content-Type: " + self.headers.get("Content-Type", "").encode() + b"\r\n\r\n" + body)
        image = None
        if message.is_multipart():
            for part in message.get_payload():
                if part.get_param("name", header="content-disposition") == "file":
                    image = part.get_payload(decode=True)
        text = read_text(image) if image else ""
        reply = json.dumps({"status": "succ" if text else "fail", "result": text}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(reply)))
        self.end_headers()
        self.wfile.write(reply)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    print(f"OCR stand-in on http://127.0.0.1:{port}/", flush=True)
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
