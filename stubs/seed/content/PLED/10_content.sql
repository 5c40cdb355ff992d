-- PLED: pages for the content viewer: index entries, a disease page with each kind of
-- link the viewer handles, a drug card (Medicare cost, dosing, interactions), an expand view,
-- a table, quick links and patient education. Link formats: see ContentViewerFragment.LinkAction.
INSERT INTO PRODUCT_INDEX (PRODUCT_CODE, TITLE, LINK, TYPE, POS) VALUES
 ('PLED', 'Asthma', '/DIS/asthma.htm', '11', 10),
 ('PLED', 'Acute Asthma Exacerbation', '/DIS/asthma_acute.htm', '00', 11),
 ('PLED', 'Amoxicillin', '/DRG/amoxicillin.htm', '21', 12),
 ('PLED', 'Crohn''s Disease', '/DIS/crohns.htm', '00', 13);

INSERT INTO CONTENT VALUES ('PLED', '/DIS/asthma.htm', 'Asthma', '',
 '<a href="#treat">Treatment</a><br><a href="#ref">References</a>',
 deflate('<h1><a name="top"></a>Asthma</h1>
<p>Chronic airway inflammation with episodes of bronchospasm <a href="/content/content.aspx?url=DIC/bronchospasm.htm&prodcode=DICP"><img src="images/dict.gif"></a>.</p>
<p><a href="/content/content.aspx?url=DIS/asthma_x.htm">All sections</a></p>
<h2><a name="treat"></a>Treatment</h2>
<p>Antibiotics only for infection: <a href="/content/content.aspx?url=DRG/amoxicillin.htm">Amoxicillin</a>.
Peak flow zones: <a href="/content/table.aspx?id=1">Table 1</a>.</p>
<p>Airways <a href="/ills/airway.png"><img src="images/camera.gif"></a></p>
<p>Body mass index <a href="/content/calculator.aspx?id=bmi"><img src="images/calc.gif"></a></p>
<h2><a name="ref"></a>References</h2>
<p>Guideline: https://www.example.org/asthma-guide</p>'), 10);

INSERT INTO CONTENT VALUES ('PLED', '/DIS/asthma_acute.htm', 'Acute Asthma Exacerbation', '', '',
 deflate('<h1>Acute Asthma Exacerbation</h1><p>Short-acting bronchodilator, steroids.</p>'), 11);

INSERT INTO CONTENT VALUES ('PLED', '/DIS/crohns.htm', 'Crohn''s Disease', '', '',
 deflate('<h1>Crohn''s Disease</h1><p>Transmural inflammation of the bowel.</p>'), 13);

INSERT INTO CONTENT VALUES ('PLED', '/DRG/amoxicillin.htm', 'Amoxicillin', '', '',
 deflate('<h1>Amoxicillin</h1><ul>
<li><a href="/content/content.aspx?url=dot/dot810.htm#cost">Cost</a></li>
<li><a href="/content/dosage.aspx?strCard=10&strCode=PLED&strInputType=1&dosageType=1&entries=true">Dosing calculator</a></li>
<li><a href="/content/dig.aspx?drug=Amoxicillin">Interactions</a></li></ul>'), 12);

INSERT INTO CONTENT VALUES ('PLED', '/dot/dot810.htm', 'Drug Costs', '', '',
 deflate('<h1>Drug Costs</h1><p><a name="cost"></a>Prices are average wholesale prices.</p>'), 14);

-- the sections of the asthma page, opened as one view; $$$ anchors lead back into the page
CREATE TABLE IF NOT EXISTS EXPAND (URL TEXT, TITLE TEXT, LINK TEXT, HTML TEXT, POS INTEGER, PAGE TEXT);
INSERT INTO EXPAND VALUES
 ('/DIS/asthma_x.htm', 'Asthma: Diagnosis', 'diag', '<p>Spirometry shows reversible obstruction. See <a href="#treat">treatment</a>.</p>', 1, '/DIS/asthma.htm'),
 ('/DIS/asthma_x.htm', 'Asthma: Triggers', 'trig', '<p>Asthma: Triggers</p><p>Allergens, exercise, cold air.</p>', 2, '/DIS/asthma.htm');

CREATE TABLE IF NOT EXISTS TABLES (URL TEXT, id TEXT, HTML TEXT);
INSERT INTO TABLES VALUES ('/DIS/asthma.htm', '1',
 '<table><tr><th>Zone</th><th>Peak flow</th></tr><tr><td>Green</td><td>80-100%</td></tr><tr><td>Red</td><td>below 50%</td></tr></table>');

-- patient education (shown when the PTPL product is licensed)
CREATE TABLE IF NOT EXISTS PATED (Title TEXT, Content TEXT, ContentURL TEXT, URL TEXT);
INSERT INTO PATED VALUES
 ('Using your inhaler', '<p>Shake the inhaler, breathe out, then press and breathe in slowly.</p>', '/DIS/asthma.htm', '/PTPL/inhaler.htm'),
 ('Your asthma action plan', '<p>Green zone: take your daily medicine.</p>', '/DIS/asthma.htm', '/PTPL/actionplan.htm');
