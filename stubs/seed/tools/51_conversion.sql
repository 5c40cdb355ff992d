-- tools DB: US to SI conversion factors (USToSIIndexFragment, USToSIFragment): SI value = US value x Factor
CREATE TABLE UStoSIFactors (TestID INTEGER PRIMARY KEY AUTOINCREMENT, TestName TEXT NOT NULL, US_Units TEXT, Factor FLOAT, SI_UNITS TEXT);
INSERT INTO UStoSIFactors (TestName, US_Units, Factor, SI_UNITS) VALUES
 ('Glucose', 'mg/dL', 0.0555, 'mmol/L'), ('Creatinine', 'mg/dL', 88.4, 'umol/L'),
 ('Cholesterol', 'mg/dL', 0.0259, 'mmol/L'), ('Hemoglobin', 'g/dL', 10, 'g/L'), ('Calcium', 'mg/dL', 0.25, 'mmol/L');
