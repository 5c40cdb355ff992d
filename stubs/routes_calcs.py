"""Stub server: the medical calculators files, served raw from stubs/seed/.

- GET /calculators/calculatorsAll.json: the calculators the app downloads (step 3) to
  calculatorsList.json and reads in HTMLMedicalFragment and the Calcs search
- GET /calculators/calculatorsAll.xml: the same calculators in the XML form MedicalFragment reads
"""
import os

from server import HERE, route

SEED = os.path.join(HERE, "seed")


def seed_file(name, ctype):
    with open(os.path.join(SEED, name), "rb") as f:
        return 200, ctype, f.read()


@route("GET", "/calculators/calculatorsAll.json")
def calculators_json(req):
    return seed_file("calculatorsAll.json", "application/json")


@route("GET", "/calculators/calculatorsAll.xml")
def calculators_xml(req):
    return seed_file("calculatorsAll.xml", "text/xml; charset=utf-8")
