"""Stub server: the files the app downloads, built from the seed data under stubs/seed/.

- ObmemexTools.zip: ObmemexTools.db from seed/tools/*.sql (in name order)
- ObmemexContent<CODE>.zip: ObmemexContent<CODE>.db from seed/content/schema.sql and then
  seed/content/<CODE>/*.sql (DICP is the dictionary, PVID the videos); the SQL may
  call deflate(text) to store CONTENT.BODY_HTML in the app's byte format (zlib)
- every DB gets VERSION_DATA(VERSION) = VERSION; content DBs are padded to the size the app checks
- each zip holds its DB as the first entry, under Device/ and (content) the fallback path android/
- ills/ills.zip, ills/ills_hd.zip: the pictures of seed/ills/ and seed/ills_hd/ as ills/<name>
- an unknown file is a 404; STATE["versions"] holds the version of each served DB (TOOLS, codes)
"""
import glob
import os
import sqlite3
import zipfile
import zlib

from server import FILES, HERE, STATE, route

VERSION = "2026.1"
SEED = os.path.join(HERE, "seed")


def build_db(path, sql_files, pad=0):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.create_function("deflate", 1, lambda text: zlib.compress(text.encode("utf-8")))
    for sql in sql_files:
        with open(sql, encoding="utf-8") as f:
            db.executescript(f.read())
    db.executescript("CREATE TABLE IF NOT EXISTS VERSION_DATA (VERSION TEXT NOT NULL); DELETE FROM VERSION_DATA;")
    db.execute("INSERT INTO VERSION_DATA VALUES (?)", (VERSION,))
    if pad:
        db.execute("CREATE TABLE PADDING (b BLOB)")
        db.execute("INSERT INTO PADDING VALUES (zeroblob(?))", (pad,))
    db.commit()
    db.close()


def zip_db(db_path, zip_path):
    with zipfile.ZipFile(zip_path, "w", zipfile.ZIP_DEFLATED) as z:
        z.write(db_path, os.path.basename(db_path))


def build_all():
    built = {}
    tools = os.path.join(FILES, "ObmemexTools.db")
    build_db(tools, sorted(glob.glob(os.path.join(SEED, "tools", "*.sql"))))
    zip_db(tools, os.path.join(FILES, "ObmemexTools.zip"))
    built["device/obmemextools.zip"] = "ObmemexTools.zip"
    for folder in sorted(glob.glob(os.path.join(SEED, "content", "*", ""))):
        folder = folder.rstrip(os.sep)
        code = os.path.basename(folder)
        db = os.path.join(FILES, "ObmemexContent%s.db" % code)
        sql = [os.path.join(SEED, "content", "schema.sql")] + sorted(glob.glob(os.path.join(folder, "*.sql")))
        build_db(db, sql, 50000 if code == "PVID" else 1100000)
        zip_db(db, os.path.join(FILES, "ObmemexContent%s.zip" % code))
        built["device/obmemexcontent%s.zip" % code.lower()] = "ObmemexContent%s.zip" % code
        built["android/obmemexcontent%s.zip" % code.lower()] = "ObmemexContent%s.zip" % code
        STATE.setdefault("versions", {"TOOLS": VERSION})[code] = VERSION
    for name in ("ills", "ills_hd"):
        with zipfile.ZipFile(os.path.join(FILES, name + ".zip"), "w") as z:
            for png in sorted(glob.glob(os.path.join(SEED, name, "*.png"))):
                z.write(png, "ills/" + os.path.basename(png))
        built["ills/%s.zip" % name] = name + ".zip"
    return built


BUILT = build_all()


def serve_file(name, ctype="application/zip"):
    with open(os.path.join(FILES, name), "rb") as f:
        return 200, ctype, f.read()


for key, name in BUILT.items():
    route("GET", "/Conduit/Main/" + key)(lambda req, name=name: serve_file(name))

