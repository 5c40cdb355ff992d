-- PLED page that personal notes, institutional notes (seed/institutions.json) and CME usage refer to
INSERT INTO PRODUCT_INDEX (PRODUCT_CODE, TITLE, LINK, TYPE, POS) VALUES
 ('PLED', 'Hand Hygiene', '/hygiene.htm', '10', 50);
INSERT INTO CONTENT VALUES ('PLED', '/hygiene.htm', 'Hand Hygiene', '', '',
 deflate('<h1>Hand Hygiene</h1><p>Clean hands before and after each patient contact.</p>'), 50);
