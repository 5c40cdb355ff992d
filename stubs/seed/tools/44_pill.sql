-- tools DB: pill identifier (PillIdentifierFragment counts; stubs/routes_pill.py serves the results
-- page from the same rows). Scoring '' = not scored; ImprintCode parts are ';'-separated.
CREATE TABLE Pills_Identifier (TradeName TEXT, Generic TEXT, PSize TEXT, Shape TEXT, FixColor TEXT, ImprintCode TEXT, Scoring TEXT, Color TEXT);
INSERT INTO Pills_Identifier VALUES
 ('Coumadin', 'Warfarin', '8 mm', 'ROUND', 'PINK', 'COUMADIN;1', '2', 'PINK'),
 ('Plavix', 'Clopidogrel', '9 mm', 'ROUND', 'PINK', '75;1171', '', 'PINK'),
 ('Bayer', 'Aspirin', '11 mm', 'ROUND', 'WHITE', 'BAYER', '', 'WHITE'),
 ('Advil', 'Ibuprofen', '13 mm', 'OVAL', 'BROWN', 'ADVIL', '', 'BROWN'),
 ('Lopressor', 'Metoprolol', '10 mm', 'CAPSULE', 'PINK', 'GEIGY;32', '2', 'PINK'),
 ('Amoxil', 'Amoxicillin', '19 mm', 'CAPSULE', 'BLUE;PINK', 'AMOXIL;500', '', 'BLUE;PINK'),
 ('Keflex', 'Cephalexin', '12 mm', 'BULLET', 'GREEN', 'KEFLEX', '', 'GREEN');
CREATE TABLE PillPicsUrl (uid INTEGER, URL TEXT);
