"""Stub server: News & Alerts and push tokens, per user (the UserEmail the app sends).

- GetMyNews: the stories of seed/news.json; each user starts with the seed's saved ones saved
  (wasRead true) and the rest unread
- EditNews: Flag 1 saves story Id for the user, Flag 2 deletes it (it is no longer listed)
- GetSubs: the user's subscription flags, starting from the seed's
- EditSubs: Flag 1 (topics) switches topic Type (1 drug, 2 medical, 3 product) over, as the app
  sends no on/off state for it; Flag 2 (audience) sets phys/nurse from Type (0 neither, 1 both,
  2 phys, 3 nurse)
- InsertDeviceToken: the tokens sent are kept in STATE["deviceTokens"]
"""
import json
import os

from server import HERE, STATE, esc, route, xml

with open(os.path.join(HERE, "seed", "news.json"), encoding="utf-8") as f:
    SEED = json.load(f)
STATE["news"] = {}  # user -> {story id: "unread" | "saved" | "deleted"}
STATE["subscriptions"] = {}  # user -> {drug, medical, product, phys, nurse}
STATE["deviceTokens"] = []
TOPICS = {"1": "drug", "2": "medical", "3": "product"}
AUDIENCE = {"0": (False, False), "1": (True, True), "2": (True, False), "3": (False, True)}


def stories(req):
    return STATE["news"].setdefault(req.form.get("UserEmail", ""), {
        str(s["id"]): "saved" if s["saved"] else "unread" for s in SEED["stories"]})


def subscriptions(req):
    return STATE["subscriptions"].setdefault(req.form.get("UserEmail", ""), dict(SEED["subscriptions"]))


@route("POST", "/NotifierApp/iPhoneNews.asmx/GetMyNews")
def get_my_news(req):
    state = stories(req)
    return xml('<ArrayOfNewsStory xmlns="http://tempuri.org/">%s</ArrayOfNewsStory>' % "".join(
        "<NewsStory><id>%d</id><Subject>%s</Subject><Body>%s</Body><wasRead>%s</wasRead></NewsStory>"
        % (s["id"], esc(s["subject"]), esc(s["body"]), str(state[str(s["id"])] == "saved").lower())
        for s in SEED["stories"] if state[str(s["id"])] != "deleted"))


@route("POST", "/NotifierApp/iPhoneNews.asmx/EditNews")
def edit_news(req):
    stories(req)[str(int(req.form["Id"]))] = {"1": "saved", "2": "deleted"}[req.form["Flag"]]
    return xml('<boolean xmlns="http://tempuri.org/">true</boolean>')


@route("POST", "/NotifierApp/iPhoneNews.asmx/GetSubs")
def get_subs(req):
    return xml('<Subscriptions xmlns="http://tempuri.org/">%s</Subscriptions>' % "".join(
        "<%s>%s</%s>" % (name, str(on).lower(), name) for name, on in subscriptions(req).items()))


@route("POST", "/NotifierApp/iPhoneNews.asmx/EditSubs")
def edit_subs(req):
    flags = subscriptions(req)
    if req.form["Flag"] == "1":
        topic = TOPICS[req.form["Type"]]
        flags[topic] = not flags[topic]
    else:
        flags["phys"], flags["nurse"] = AUDIENCE[req.form["Type"]]
    return xml('<boolean xmlns="http://tempuri.org/">true</boolean>')


@route("POST", "/OB/Notifier.asmx/InsertDeviceToken")
def insert_device_token(req):
    STATE["deviceTokens"].append(req.form)
    return xml('<int xmlns="http://tempuri.org/">1</int>')
