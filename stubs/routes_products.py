"""Stub server: the product exchanges of NotifierApp, from the seed data under stubs/seed/products/.

- getUpdatesInfo: one UpdateInfo for each CODE_version the app sends whose version is not the
  version of the file this server serves (STATE["versions"], set by routes_files; TOOLS → "tools")
- getProductImage: the address of <CODE>.png (a tile image) when the seed has one, else empty
- getProductImages: the gallery list of products.csv with the address of each browse_<CODE>.png
- GET /NotifierApp/images/<name>.png: those pictures
What the app sent is kept in STATE (updateChecks, productImages, productLists).
"""
import csv
import datetime
import os

from server import HERE, STATE, esc, route, xml

PRODUCTS = os.path.join(HERE, "seed", "products")


@route("POST", "/NotifierApp/iPhoneNews.asmx/getUpdatesInfo")
def updates_info(req):
    STATE.setdefault("updateChecks", []).append(req.form)
    date = datetime.date.today().strftime("%m/%d/%Y 12:00:00 AM")
    items = ""
    for entry in req.form.get("productCodes", "").split(";"):
        code, _, version = entry.partition("_")
        served = STATE.get("versions", {}).get(code.upper())
        if version and served and version.lower() != served.lower():
            items += ("<UpdateInfo><productCode>%s</productCode><productVersion>%s</productVersion>"
                      "<productDate>%s</productDate><productMessage></productMessage></UpdateInfo>"
                      % (esc("tools" if code.upper() == "TOOLS" else code), esc(served), date))
    return xml("<ArrayOfUpdateInfo>%s</ArrayOfUpdateInfo>" % items)


def image_url(req, name):
    return req.base + "/NotifierApp/images/" + name if os.path.exists(os.path.join(PRODUCTS, name)) else ""


@route("POST", "/NotifierApp/iPhoneNews.asmx/getProductImage")
def product_image(req):
    STATE.setdefault("productImages", []).append(req.form)
    return xml('<string xmlns="http://tempuri.org/">%s</string>' % esc(image_url(req, req.form.get("Product", "") + ".png")))


@route("POST", "/NotifierApp/iPhoneNews.asmx/getProductImages")
def product_images(req):
    STATE.setdefault("productLists", []).append(req.form)
    items = ""
    with open(os.path.join(PRODUCTS, "products.csv"), encoding="utf-8") as f:
        for code, title, page, pos, mrkt in csv.reader(line for line in f if not line.startswith("#")):
            items += ("<Product><productCode>%s</productCode><productTitle>%s</productTitle><productPageUrl>%s</productPageUrl>"
                      "<productImageUrl>%s</productImageUrl><productPOS>%s</productPOS><productMrktOnly>%s</productMrktOnly></Product>"
                      % tuple(esc(v) for v in (code, title, page, image_url(req, "browse_%s.png" % code), pos, mrkt)))
    return xml("<ArrayOfProduct>%s</ArrayOfProduct>" % items)


def serve_image(name):
    with open(os.path.join(PRODUCTS, name), "rb") as f:
        return 200, "image/png", f.read()


for png in os.listdir(PRODUCTS):
    if png.endswith(".png"):
        route("GET", "/NotifierApp/images/" + png)(lambda req, png=png: serve_image(png))
