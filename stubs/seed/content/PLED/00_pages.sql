-- PLED: the suite the tries use; the pages the app opens by address (Content, Calcs and Labs tiles)
INSERT INTO PRODUCT_INDEX (PRODUCT_CODE, TITLE, LINK, TYPE, POS) VALUES
 ('PLED', 'Contents', '/index.htm', '10', 1),
 ('PLED', 'Calculators', '/EQU/equCalcIndex.htm', '10', 2),
 ('PLED', 'Lab Tests', '/LAB/testlist.htm', '10', 3);
INSERT INTO CONTENT VALUES
 ('PLED', '/index.htm', 'Contents', '', '', deflate('<h1>Contents</h1><p><a href="/EQU/equCalcIndex.htm">Calculators</a></p><p><a href="/LAB/testlist.htm">Lab Tests</a></p>'), 1),
 ('PLED', '/EQU/equCalcIndex.htm', 'Calculators', '', '', deflate('<h1>Calculators</h1><p><a href="/EQU/bmi.htm">Body Mass Index</a></p>'), 2),
 ('PLED', '/LAB/testlist.htm', 'Lab Tests', '', '', deflate('<h1>Lab Tests</h1><p><a href="/LAB/glucose.htm">Glucose</a></p>'), 3);
