-- tools DB: differential diagnosis (DDX). Read by DDXFragment / DDXSubFragment / DDXResultsFragment,
-- several tables by column position (SELECT *), so the column order matters. Categories (catID):
-- 1 symptoms, 2 physical exam, 3 tests. Boolean flags are the text 'true' / 'false'.
CREATE TABLE DDX_Symptoms (symID INTEGER, symName TEXT, MultiSelection TEXT, HasSubsymptom TEXT);
INSERT INTO DDX_Symptoms VALUES (1, 'Chest pain', 'true', 'true'), (2, 'Dyspnea', 'false', 'false'),
 (3, 'Fever', 'false', 'false'), (4, 'Tachycardia', 'false', 'false'), (5, 'Elevated troponin', 'false', 'false');
-- synType 2: a synonym that leads to its symptom
CREATE TABLE DDX_Symptoms_Synonyms (symID INTEGER, synName TEXT, synType INTEGER);
INSERT INTO DDX_Symptoms_Synonyms VALUES (2, 'Shortness of breath', 2);
CREATE TABLE DDX_Category_Details (symID INTEGER, catID INTEGER);
INSERT INTO DDX_Category_Details VALUES (1, 1), (2, 1), (3, 1), (4, 2), (5, 3);
CREATE TABLE DDX_Subsymptoms (subID INTEGER, subName TEXT, symID INTEGER);
INSERT INTO DDX_Subsymptoms VALUES (1, 'Not specified', 1), (2, 'Pleuritic', 1), (3, 'Crushing', 1),
 (4, 'Radiating to left arm', 1), (5, 'Dyspnea', 2), (6, 'Fever', 3), (7, 'Tachycardia', 4), (8, 'Elevated troponin', 5);
-- subsymptoms of one group exclude each other
CREATE TABLE DDX_SubNameGroup (sbgSubName TEXT, sbgGroupNo INTEGER);
INSERT INTO DDX_SubNameGroup VALUES ('Pleuritic', 1), ('Crushing', 1);

-- columns by position: dxID, name, URL, severity, onset, etiology, etiology2, gender, gender flag, diagT, diagF
CREATE TABLE DDX_Diagnosis (dxID INTEGER, dxName TEXT, URL TEXT, svrID INTEGER, ontID INTEGER, etlID INTEGER, etyID INTEGER, gndID INTEGER, gndFlag INTEGER, diagT INTEGER, diagF INTEGER);
INSERT INTO DDX_Diagnosis VALUES
 (1, 'Myocardial infarction', '/ddx/mi.htm', 1, 1, 1, 1, 0, 0, 0, 0),
 (2, 'Pulmonary embolism', '/ddx/pe_old.htm', 1, 1, 2, 1, 0, 0, 0, 0),
 (3, 'Pneumonia', '/ddx/pneumonia.htm', 2, 2, 3, 2, 0, 0, 0, 0),
 (4, 'Pericarditis', '/ddx/pericarditis.htm', 2, 1, 1, 1, 1, 0, 0, 0);
-- a product's own page for a diagnosis ('' = every product)
CREATE TABLE DDX_Diagnosis_URL (dxID INTEGER, dxURL TEXT, ProdCode TEXT);
INSERT INTO DDX_Diagnosis_URL VALUES (2, '/ddx/pe.htm', 'PLED');
-- points: -100 excludes the diagnosis, 200 counts as one missing finding
CREATE TABLE DDX_Symptomizer (ID INTEGER, subID INTEGER, dxID INTEGER, points INTEGER);
INSERT INTO DDX_Symptomizer VALUES
 (1, 3, 1, 5), (2, 3, 2, -1), (3, 3, 4, 1), (4, 2, 2, 4), (5, 2, 3, 3), (6, 2, 4, 5), (7, 2, 1, -100),
 (8, 5, 1, 2), (9, 5, 2, 5), (10, 5, 3, 3), (11, 6, 3, 5), (12, 6, 4, 2), (13, 7, 2, 3), (14, 7, 1, 2),
 (15, 8, 1, 200);
-- a diagnosis whose cardinal subsymptoms are all chosen is listed first with score "c"
CREATE TABLE DDX_CardinalSymptoms (dxID INTEGER, subID INTEGER);
INSERT INTO DDX_CardinalSymptoms VALUES (1, 3), (1, 8);
CREATE TABLE DDX_Etiology2 (etyID INTEGER, etyDescription TEXT);
INSERT INTO DDX_Etiology2 VALUES (1, 'None'), (2, 'Bacterial');

-- filter lookups, listed in id order (the result filters match spinner positions to these ids)
CREATE TABLE DDX_Age (ageID INTEGER, ageDescription TEXT);
INSERT INTO DDX_Age VALUES (1, 'Infant'), (2, 'Child'), (3, 'Adult'), (4, 'Elderly');
CREATE TABLE DDX_Age_Details (dxID INTEGER, ageID INTEGER);
INSERT INTO DDX_Age_Details VALUES (1, 3), (1, 4), (2, 3), (2, 4), (3, 1), (3, 2), (3, 3), (3, 4), (4, 2), (4, 3);
CREATE TABLE DDX_Etiology (etlID INTEGER, etlDescription TEXT);
INSERT INTO DDX_Etiology VALUES (1, 'Cardiovascular'), (2, 'Pulmonary'), (3, 'Infectious');
CREATE TABLE DDX_Gender (gndID INTEGER, gndSex TEXT);
INSERT INTO DDX_Gender VALUES (1, 'M'), (2, 'F'), (3, 'B');
CREATE TABLE DDX_Onset (ontID INTEGER, ontDescription TEXT);
INSERT INTO DDX_Onset VALUES (1, 'Acute'), (2, 'Subacute'), (3, 'Chronic');
CREATE TABLE DDX_Severity (svrID INTEGER, svrDescription TEXT);
INSERT INTO DDX_Severity VALUES (1, 'Life-threatening'), (2, 'Serious'), (3, 'Mild');
