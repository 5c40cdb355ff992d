-- PLED: the content page the ICD-10 tool links E11 to (NOMEN_CROSSMAP in tools/43_icd.sql)
INSERT INTO PRODUCT_INDEX (PRODUCT_CODE, TITLE, LINK, TYPE, POS) VALUES ('PLED', 'Diabetes Mellitus, Type 2', '/dm2.htm', '10', 40);
INSERT INTO CONTENT VALUES ('PLED', '/dm2.htm', 'Diabetes Mellitus, Type 2', '', '', deflate('<h1>Diabetes Mellitus, Type 2</h1>'), 40);
