"""Stub server: the pill identifier results page that PillIdentifierFragment opens in
ImageViewerFragment, answered from the Pills_Identifier rows of the built tools DB with the
app's own matching rules (PillIdentifierFragment.getMatches):

    GET /PillIdentifier/PillIdentifier.aspx?PillAccessKey=..&Imprint=..&Score=..&Shape=..&Color1=..&Color2=..

Imprint: every ';'-separated part must occur in ImprintCode; Score: '' all, '0' not scored, else
equal; Shape: '' any, 'Other' the fixed shape prefixes, else contained; Color1/Color2: '' any, else
contained in Color. Each search is kept in STATE["pillSearches"].
"""
import os
import sqlite3

from server import FILES, STATE, esc, route

OTHER_SHAPES = ("CLOVER", "BULLET", "SEMI-CIRCLE", "DOUBLE-CIRCLE", "FREEFORM")


@route("GET", "/PillIdentifier/PillIdentifier.aspx")
def pill_results(req):
    q = req.query
    STATE.setdefault("pillSearches", []).append(q)
    sql = ("SELECT DISTINCT TradeName, Generic, PSize, Shape, FixColor, ImprintCode, Scoring FROM Pills_Identifier"
           " WHERE length(Shape) > 0 AND length(Color) > 0")
    args = []
    for part in q.get("Imprint", "").split(";") if q.get("Imprint") else []:
        sql += " AND ImprintCode LIKE ?"
        args.append("%" + part + "%")
    score = q.get("Score", "")
    if score == "0":
        sql += " AND length(trim(ifnull(Scoring, ''))) = 0"
    elif score:
        sql += " AND Scoring = ?"
        args.append(score)
    shape = q.get("Shape", "")
    if shape.lower() == "other":
        sql += " AND (" + " OR ".join("Shape LIKE ?" for _ in OTHER_SHAPES) + ")"
        args += [s + "%" for s in OTHER_SHAPES]
    elif shape:
        sql += " AND Shape LIKE ?"
        args.append("%" + shape + "%")
    for color in (q.get("Color1", ""), q.get("Color2", "")):
        if color:
            sql += " AND Color LIKE ?"
            args.append("%" + color + "%")
    db = sqlite3.connect(os.path.join(FILES, "ObmemexTools.db"))
    try:
        rows = db.execute(sql + " ORDER BY TradeName", args).fetchall()
    finally:
        db.close()
    items = "".join(
        "<li><b>%s</b> (%s)<br>Imprint %s, %s, %s, %s%s</li>"
        % (esc(r[0]), esc(r[1]), esc(r[5]), esc(r[3].lower()), esc(r[4].lower()), esc(r[2]),
           ", scored" if (r[6] or "").strip() else "")
        for r in rows)
    page = "<html><body><h1>Pill Identifier</h1><p>%d result%s</p><ul>%s</ul></body></html>" % (
        len(rows), "" if len(rows) == 1 else "s", items)
    return 200, "text/html; charset=utf-8", page.encode("utf-8")
