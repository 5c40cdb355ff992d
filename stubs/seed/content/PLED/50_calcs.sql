-- PLED: the US to SI table page (its links open the US to SI, unit and narcotic converters) and the
-- calculators' equation cards (calculatorsAll.json card @URL, shown by the calculator's "equation" button)
INSERT INTO PRODUCT_INDEX (PRODUCT_CODE, TITLE, LINK, TYPE, POS) VALUES
 ('PLED', 'US to SI Unit Conversion', '/siunits.htm', '00', 50);
INSERT INTO CONTENT VALUES
 ('PLED', '/siunits.htm', 'US to SI Unit Conversion', '', '', deflate('<h1>US to SI Unit Conversion</h1>
<table><tr><th>Test</th><th>US units</th><th>Factor</th><th>SI units</th></tr>
<tr><td><a href="UStoSI.aspx?test=Glucose">Glucose</a></td><td>mg/dL</td><td>0.0555</td><td>mmol/L</td></tr>
<tr><td><a href="UStoSI.aspx?test=Creatinine">Creatinine</a></td><td>mg/dL</td><td>88.4</td><td>umol/L</td></tr>
<tr><td><a href="UStoSI.aspx?test=Cholesterol">Cholesterol</a></td><td>mg/dL</td><td>0.0259</td><td>mmol/L</td></tr>
<tr><td><a href="UStoSI.aspx?test=Hemoglobin">Hemoglobin</a></td><td>g/dL</td><td>10</td><td>g/L</td></tr>
<tr><td><a href="UStoSI.aspx?test=Calcium">Calcium</a></td><td>mg/dL</td><td>0.25</td><td>mmol/L</td></tr></table>
<h2>Other conversions</h2><p><a href="Conversion.aspx?category=Weight">Weight</a> | <a href="Conversion.aspx?category=Distance">Distance</a> |
<a href="Conversion.aspx?category=Volume">Volume</a> | <a href="Conversion.aspx?category=Temperature">Temperature</a> |
<a href="Conversion.aspx?category=Pressure">Pressure</a> | <a href="Narcotics.aspx">Narcotic analgesics</a></p>'), 50),
 ('PLED', '/EQU/bmi.htm', 'Body Mass Index', '', '', deflate('<h2>Body Mass Index</h2><p>BMI = weight (kg) / height (m)<sup>2</sup></p><p>Under 18.5 underweight, 18.5-24.9 normal, 25-29.9 overweight, 30 and over obese.</p>'), 51),
 ('PLED', '/EQU/crcl.htm', 'Creatinine Clearance', '', '', deflate('<h2>Creatinine Clearance (Cockcroft-Gault)</h2><p>CrCl (mL/min) = (140 - age) x weight (kg) / (72 x serum creatinine (mg/dL)), x 0.85 for women</p>'), 52),
 ('PLED', '/EQU/map.htm', 'Mean Arterial Pressure', '', '', deflate('<h2>Mean Arterial Pressure</h2><p>MAP = (systolic + 2 x diastolic) / 3</p>'), 53);
