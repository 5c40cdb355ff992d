"""Stub server: feedback, CME usage and the CME site.

- InsertUserComments: a comment (user, suite, tool key, items, text) is kept in
  STATE["comments"]; one without user, tool or text is refused with an Error element
- CME usage upload (the app's CME screen, one POST per USAGE row: user_email, product_code,
  keyword, url, time in ms): kept in STATE["usage"]; 200 when taken, 400 when a field is missing
- the CME site the screen opens (DataContent.CONTENT_USAGE_ON/OFF through SERVER_ADDRESS):
  /login.aspx lists, after a log-in with the e-mail, the pages sent for that user; /signup/
"""
from server import route, xml, esc, STATE

STATE["comments"] = []
STATE["usage"] = []


# user feedback
@route("POST", "/NotifierApp/iPhoneNews.asmx/InsertUserComments")
def insert_comment(req):
    form = req.form
    if not form.get("user_email") or not form.get("application_type") or not form.get("user_comments"):
        return xml("<Result><Error>user_email, application_type and user_comments are required</Error></Result>")
    STATE["comments"].append(form)
    return xml("<Result/>")


@route("POST", "/usage.aspx")
def insert_usage(req):
    form = req.form
    if not all(form.get(k) for k in ("user_email", "product_code", "url", "time")):
        return 400, "text/plain", b"user_email, product_code, url and time are required"
    STATE["usage"].append(form)
    return 200, "text/plain", b"OK"


def page(title, body):
    return 200, "text/html; charset=utf-8", ("<html><head><title>%s</title></head><body><h1>%s</h1>%s</body></html>"
                                             % (title, title, body)).encode("utf-8")


@route("*", "/login.aspx")
def cme_login(req):
    email = req.form.get("Email") or req.query.get("Email")
    if not email:
        return page("CME Log In", '<form method="post"><input name="Email"><input name="Password" type="password">'
                                  '<input type="submit" value="Log In"></form><a href="/signup/">Sign up</a>')
    pages = [u for u in STATE["usage"] if u["user_email"] == email]
    return page("CME Activity", "<p>%d pages read</p><ul>%s</ul>" % (len(pages), "".join(
        "<li>%s %s</li>" % (esc(u["product_code"]), esc(u["url"])) for u in pages)))


@route("GET", "/signup/")
def cme_signup(req):
    return page("CME Sign Up", "<p>Turn on usage sync in the app's settings to earn CME credit for the pages you read.</p>")
