-- tools DB: indications (IndicationsFragment, TableIndications); Drug_ID = DI_DRUGS.DRUGID.
CREATE TABLE Indications (Indication_ID INTEGER, Indication TEXT);
CREATE TABLE Indications_Drugs (Indication_ID INTEGER, Drug_ID INTEGER);
CREATE TABLE Contraindications (Contraindication_ID INTEGER, Contraindication TEXT);
CREATE TABLE Contraindications_Drugs (Contraindication_ID INTEGER, Drug_ID INTEGER);
INSERT INTO Indications VALUES (1, 'Atrial Fibrillation'), (2, 'Hypertension'), (3, 'Pain');
INSERT INTO Indications_Drugs VALUES (1, 1), (1, 9), (2, 9), (3, 2), (3, 3);
INSERT INTO Contraindications VALUES (1, 'Active Bleeding'), (2, 'Pregnancy');
INSERT INTO Contraindications_Drugs VALUES (1, 1), (1, 2), (2, 1), (2, 5);
