"""Stub server: personal cloud notes and institutional notes.

- saveNotes: one note per request, kept per user (Email) and per product code and URL;
  an empty reply element is success, an Error element with text a refusal
- getNotes: the user's notes, in the reply format the app parses (no Email element)
- GetInstNotesInfo: institutional accounts and their notes from seed/institutions.json;
  only notes dated on or after LastUpdatedDate; wrong password, wrong institution and
  "No notes were found" come back as the Error texts the app knows
STATE["cloudNotes"] holds the notes per user, STATE["instNotesRequests"] what was asked for.
"""
import json
import os
from datetime import datetime

from server import route, xml, esc, STATE, HERE

STATE["cloudNotes"] = {}
STATE["instNotesRequests"] = []
NOTE_FIELDS = ("ProductCode", "URL", "Title", "Body", "Created", "CardName")

with open(os.path.join(HERE, "seed", "institutions.json"), encoding="utf-8") as f:
    INSTITUTIONS = json.load(f)["accounts"]


# upload one note
@route("POST", "/NotifierApp/iPhoneNews.asmx/saveNotes")
def save_note(req):
    form = req.form
    if not form.get("Email") or not form.get("ProductCode") or not form.get("URL"):
        return xml("<Result><Error>Email, ProductCode and URL are required</Error></Result>")
    notes = STATE["cloudNotes"].setdefault(form["Email"], {})
    notes[form["ProductCode"] + form["URL"]] = {k: form.get(k, "") for k in NOTE_FIELDS}
    return xml("<Result/>")


# download the user's notes
@route("POST", "/NotifierApp/iPhoneNews.asmx/getNotes")
def get_notes(req):
    notes = STATE["cloudNotes"].get(req.form.get("Email", ""), {}).values()
    body = "".join("<Note>" + "".join("<%s>%s</%s>" % (k, esc(n[k]), k) for k in NOTE_FIELDS) + "</Note>"
                   for n in notes)
    return xml("<ArrayOfNote>%s</ArrayOfNote>" % body)


def date(text, fmt):
    try:
        return datetime.strptime(text, fmt)
    except (TypeError, ValueError):
        return None


def inst_error(text):
    return xml("<ArrayOfInstAdminNotes><InstAdminNotes><Error>%s</Error></InstAdminNotes></ArrayOfInstAdminNotes>"
               % esc(text))


# institutional notes for one product
@route("POST", "/OB/notifier.asmx/GetInstNotesInfo")
def institutional_notes(req):
    form = req.form
    STATE["instNotesRequests"].append({k: form.get(k, "") for k in ("Username", "InstName", "Product", "LastUpdatedDate")})
    account = next((a for a in INSTITUTIONS if a["username"] == form.get("Username")), None)
    if account is None or account["password"] != form.get("Password"):
        return inst_error("You provided incorrect username and/or password")
    if account["institution"].lower() != form.get("InstName", "").lower():
        return inst_error("You provided institution name that does not match entered username and password")
    since = date(form.get("LastUpdatedDate"), "%m-%d-%Y")
    notes = [n for n in account["notes"].get(form.get("Product"), [])
             if since is None or date(n["NoteDate"], "%m/%d/%Y") >= since]
    if not notes:
        return inst_error("No notes were found")
    fields = ("NoteID", "FileName", "Title", "Text", "CardName", "NoteDate")
    body = "".join("<InstAdminNotes>" + "".join("<%s>%s</%s>" % (k, esc(n[k]), k) for k in fields) + "</InstAdminNotes>"
                   for n in notes)
    return xml("<ArrayOfInstAdminNotes>%s</ArrayOfInstAdminNotes>" % body)
