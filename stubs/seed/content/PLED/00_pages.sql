-- PLED: the suite the tries use; the pages the app opens by address (Content, Calcs and Labs tiles)
-- Link formats: see ContentViewerFragment.LinkAction.
INSERT INTO PRODUCT_INDEX (PRODUCT_CODE, TITLE, LINK, TYPE, POS) VALUES
 ('PLED', 'Contents', '/index.htm', '10', 1),
 ('PLED', 'Calculators', '/EQU/equCalcIndex.htm', '10', 2),
 ('PLED', 'Lab Tests', '/LAB/testlist.htm', '10', 3),
 ('PLED', 'Glucose', '/LAB/glucose.htm', '20', 4);
INSERT INTO CONTENT VALUES
 ('PLED', '/index.htm', 'Contents', '', '', deflate('<h1>Contents</h1><p><a href="/content/content.aspx?url=EQU/equCalcIndex.htm">Calculators</a></p><p><a href="/content/content.aspx?url=LAB/testlist.htm">Lab Tests</a></p>'), 1),
 ('PLED', '/EQU/equCalcIndex.htm', 'Calculators', '', '', deflate('<h1>Calculators</h1><p><a href="/content/calculator.aspx?id=bmi">Body Mass Index</a></p><p><a href="/content/calculator.aspx?id=crcl">Creatinine Clearance</a></p><p><a href="/content/calculator.aspx?id=map">Mean Arterial Pressure</a></p>'), 2),
 ('PLED', '/LAB/testlist.htm', 'Lab Tests', '', '', deflate('<h1>Lab Tests</h1><p><a href="/content/content.aspx?url=LAB/glucose.htm">Glucose</a></p>'), 3),
 ('PLED', '/LAB/glucose.htm', 'Glucose', '', '', deflate('<h1>Glucose</h1><p>Fasting: 70-99 mg/dL. <a href="siunits.htm">US to SI units</a></p>'), 4);
