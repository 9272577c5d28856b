#!/usr/bin/env python3
"""Stand-in for the app's audio and icon server, which is not available.

It builds the files the app downloads from the data shipped in src/main/assets
(one zip of silent placeholder clips per category, one solid-colour PNG per app
row) into target/audio-server under the repo root, recreated at each start, and
serves that folder on 127.0.0.1 with Python's http.server until killed.

Usage: python3 stubs/audio-server/serve.py PORT
"""
import functools
import http.server
import os
import pathlib
import shutil
import sqlite3
import struct
import sys
import zipfile
import zlib

ROOT = os.path.abspath(os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", ".."))
ASSETS = os.path.join(ROOT, "src", "main", "assets")
OUT = os.path.join(ROOT, "target", "audio-server")
MP3_DIR = os.path.join(OUT, "data", "app", "englishconversation", "mp3")
ICON_DIR = os.path.join(OUT, "dataqhouani", "app", "otherapp", "icon")

# Ten silent MPEG-1 Layer III frames (128 kbps, 44.1 kHz, 417 bytes each).
SILENT_MP3 = (bytes([0xFF, 0xFB, 0x90, 0x64]) + bytes(413)) * 10


def enc(text, shift):
    """Same as UtilFunction.encryption_ in the app."""
    s = (shift % 10) + ord("1")
    return "".join(chr((64 if c == " " else ord(c)) + s) for c in text)


def png(rgb, size=16):
    def chunk(kind, data):
        body = kind + data
        return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body))
    raw = (b"\x00" + bytes(rgb) * size) * size
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw))
            + chunk(b"IEND", b""))


def open_ro(path):
    return sqlite3.connect(pathlib.Path(path).as_uri() + "?mode=ro", uri=True)


def build():
    shutil.rmtree(OUT, ignore_errors=True)
    os.makedirs(MP3_DIR)
    os.makedirs(ICON_DIR)

    db = open_ro(os.path.join(ASSETS, "data", "english_conversation_v5.db"))
    for cat_id, link in db.execute("SELECT _id, link FROM category ORDER BY _id"):
        with zipfile.ZipFile(os.path.join(MP3_DIR, link), "w", zipfile.ZIP_DEFLATED) as z:
            for (pid,) in db.execute(
                    "SELECT _id FROM conversation WHERE cat_id = ? ORDER BY _id", (cat_id,)):
                name = enc(str(pid), pid)
                for suffix in (".mp3", "slow.mp3"):
                    z.writestr(zipfile.ZipInfo(name + suffix, (2020, 1, 1, 0, 0, 0)),
                               SILENT_MP3, zipfile.ZIP_DEFLATED)
    db.close()

    db = open_ro(os.path.join(ASSETS, "jalnotia_app_v11.db"))
    for (icon,) in db.execute("SELECT icon FROM app ORDER BY id"):
        h = zlib.crc32(icon.encode("utf-8"))
        rgb = (64 + (h & 0x7F), 64 + ((h >> 8) & 0x7F), 64 + ((h >> 16) & 0x7F))
        with open(os.path.join(ICON_DIR, icon + ".png"), "wb") as f:
            f.write(png(rgb))
    db.close()


class QuietHandler(http.server.SimpleHTTPRequestHandler):
    def log_message(self, format, *args):
        pass


def main():
    if len(sys.argv) != 2:
        sys.exit("usage: python3 stubs/audio-server/serve.py PORT")
    port = int(sys.argv[1])
    build()
    handler = functools.partial(QuietHandler, directory=OUT)
    server = http.server.ThreadingHTTPServer(("127.0.0.1", port), handler)
    print("serving on %d" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
