-- tools DB: drug interactions (DIG) and pharmacogenomics (PGG). DI_DRUGS is in 00_drugs.sql;
-- the DIG-only drugs use ids 100-199. The DI_* tables the app creates itself (DatabaseTools.init)
-- have the app's columns. Interactions: Clarithromycin raises Simvastatin (CYP3A4, also through
-- the combination Simvastatin/Ezetimibe), Fluoxetine raises Metoprolol (CYP2D6), Ibuprofen and
-- Naproxen duplicate a class, Fluoxetine with Tramadol is an augmented interaction (shown when
-- the PGG tables are absent), Clopidogrel depends on the CYP2C19 phenotype.
INSERT INTO DI_DRUGS (DRUGID, DRUGNAME, DRUGTYPE, POS) VALUES
 (100, 'Naproxen', 0, 100), (101, 'Simvastatin/Ezetimibe', 2, 101), (102, 'Ezetimibe', 0, 102),
 (103, 'Tramadol', 0, 103), (104, 'Aspirin/Clopidogrel', 2, 104);

CREATE TABLE DI_MECHANISMS (MECHID INTEGER NOT NULL, MECHTYPE INTEGER NOT NULL, MECHCODE TEXT NOT NULL, MECHSCRIPT TEXT);
INSERT INTO DI_MECHANISMS VALUES (1, 0, 'CYP3A4', 'CYP3A4'), (2, 0, 'CYP2D6', 'CYP2D6');

-- STRENGTH: tens = sensitivity of the object, units = strength of the subject (PGG scale)
CREATE TABLE DI_INTERACTIONS (INTERACTION_ID INTEGER NOT NULL, DRUGID_SUBJECT INTEGER NOT NULL, DRUGID_OBJECT INTEGER, INTERACTIONTYPE INTEGER NOT NULL, MECHID INTEGER NOT NULL, DIRECTION TEXT NOT NULL, EFFECT TEXT, STRENGTH INTEGER NOT NULL, COMMENT TEXT, POS INTEGER NOT NULL);
INSERT INTO DI_INTERACTIONS VALUES
 (1, 6, 5, 0, 1, 'SI', '', 32, '', 1),
 (2, 8, 9, 0, 2, 'SI', '', 22, '', 2);

CREATE TABLE DI_INTERACTION_RESULTS (_id INTEGER PRIMARY KEY AUTOINCREMENT, Interaction_ID INTEGER NOT NULL, SubjDrugID INTEGER NOT NULL, SubjDrugName TEXT NOT NULL, SubjCompDrugID INTEGER NOT NULL, SubjCompDrugName TEXT NOT NULL, ObjDrugID INTEGER, ObjDrugName TEXT, ObjCompDrugID INTEGER, ObjCompDrugName TEXT, InteractionType INTEGER NOT NULL, MechID INTEGER NOT NULL, Direction TEXT NOT NULL, Effect TEXT, Strength INTEGER NOT NULL, Comment TEXT, Sort1 INTEGER NOT NULL, Sort2 INTEGER NOT NULL);

-- a plain drug reaches the genomic pass as a component of some combination (TableGenomics.GetBaseDrugs)
CREATE TABLE DI_COMPONENTS (DRUGID_COMPOUND INTEGER NOT NULL, DRUGID_COMPONENT INTEGER NOT NULL, POS INTEGER NOT NULL);
INSERT INTO DI_COMPONENTS VALUES (101, 5, 1), (101, 102, 2), (104, 2, 3), (104, 4, 4);
CREATE TABLE t_DI_Components (_id INTEGER PRIMARY KEY AUTOINCREMENT, DRUGID_COMPOUND int, DRUGNAME_COMPOUND text, DRUGID_COMPONENT int, DRUGNAME_COMPONENT text);

CREATE TABLE DI_AUGMENTINTERACTIONS (Interaction_ID INTEGER, DrugID1 INTEGER, DrugName1 TEXT, DrugID2 INTEGER, DrugName2 TEXT, Strength INTEGER, Comment TEXT);
INSERT INTO DI_AUGMENTINTERACTIONS VALUES (1, 8, 'Fluoxetine', 103, 'Tramadol', 4, 'Risk of serotonin syndrome');

CREATE TABLE DUPLICATE_CLASSES (ATC TEXT, class_name TEXT, class_type TEXT);
INSERT INTO DUPLICATE_CLASSES VALUES ('M01A', 'Anti-inflammatory products', 'T'), ('M01AE', 'Propionic acid derivatives', 'T');
CREATE TABLE DRUGS_ATC (DrugID INTEGER, ATC TEXT);
INSERT INTO DRUGS_ATC VALUES (3, 'M01AE01'), (100, 'M01AE02'), (5, 'C10AA01');

-- PGG: its presence (PGG_DIGDefault) switches the interaction texts and monographs to PGG
CREATE TABLE PGG_DIGDefault (ObjectStrength INTEGER, SubjectStrength INTEGER, DrugType TEXT, Direction TEXT, Message TEXT);
INSERT INTO PGG_DIGDefault VALUES
 (30, 2, 'A', 'I', '"Subject Drug" moderately inhibits "Enzyme". "Object Drug" is a sensitive "Enzyme" substrate. "Object Drug" levels are increased by "Subject Drug". Consider decreased dosing of "Object Drug"'),
 (20, 2, 'A', 'I', '"Subject Drug" moderately inhibits "Enzyme". "Object Drug" is a moderately sensitive "Enzyme" substrate. "Object Drug" levels are increased by "Subject Drug". Monitor heart rate and blood pressure');
CREATE TABLE PGG_Master (PGG_ID INTEGER, MechanismOrEnzyme TEXT, Direction TEXT, Strength INTEGER, TypeAOrP TEXT, MechType TEXT, DecreasedLevel TEXT, IncreasedLevel TEXT, AlternativeDrugs TEXT, ObmemexDrugClass TEXT, NoGeneInfo TEXT, Select1 TEXT, Select2 TEXT, Select3 TEXT, Select4 TEXT, Select5 TEXT, Select6 TEXT, Select7 TEXT, ClinicalNotes TEXT);
INSERT INTO PGG_Master VALUES
 (1, 'CYP3A4', 'O', 30, 'A', 'PK', 'reduced lipid lowering', 'myopathy', 'Pravastatin$Rosuvastatin', 'Statins', '', NULL, NULL, NULL, NULL, NULL, NULL, NULL, ''),
 (2, 'CYP2D6', 'O', 20, 'A', 'PK', 'reduced beta blockade', 'bradycardia', 'Bisoprolol', 'Beta blockers', '', NULL, NULL, NULL, NULL, NULL, NULL, NULL, ''),
 (3, 'CYP2C19', 'O', 30, 'P', 'PK', 'reduced antiplatelet effect', 'bleeding', 'Prasugrel$Ticagrelor', 'Antiplatelets', '', '"Drug" is a prodrug activated by "Gene". Poor metabolizer {genotype}. Active metabolite formation is greatly reduced. Use an alternative antiplatelet [SOR1 - LOC5]', '"Drug" is a prodrug activated by "Gene". Intermediate metabolizer {genotype}. Active metabolite formation is reduced. Consider an alternative antiplatelet [SOR2 - LOC4]', NULL, NULL, NULL, NULL, NULL, 'Genotype before starting therapy');
CREATE TABLE PGG_GenomicDrugsMapping (PGG_ID INTEGER, Drug_ID INTEGER);
INSERT INTO PGG_GenomicDrugsMapping VALUES (1, 5), (2, 9), (3, 4);
CREATE TABLE PGG_Enzyme (enzID INTEGER, enzCode TEXT, enzType TEXT, showLab INTEGER, sortOrder INTEGER);
INSERT INTO PGG_Enzyme VALUES (1, 'CYP2C19', 'C19', 1, 1), (2, 'CYP2D6', '2D6', 1, 2);
CREATE TABLE PGG_GenoType (type_id INTEGER, type_long_value TEXT, enzyme_type TEXT);
INSERT INTO PGG_GenoType VALUES
 (1, 'Poor metabolizer', 'C19'), (2, 'Intermediate metabolizer', 'C19'), (4, 'Normal metabolizer', 'C19'),
 (1, 'Poor metabolizer', '2D6'), (4, 'Normal metabolizer', '2D6'), (6, 'Ultrarapid metabolizer', '2D6');
CREATE TABLE PGG_LabData (geneID INTEGER, GeneName TEXT, phenotypeID INTEGER);
-- 21 columns: TableGenomics reads PGG_Results by position up to index 20
CREATE TABLE PGG_Results (_id INTEGER PRIMARY KEY AUTOINCREMENT, IngrID INTEGER, DrugName TEXT, Enzyme TEXT, Strength INTEGER, Effect TEXT, MechType TEXT, PGGType TEXT, Phenotype TEXT, DecreasedLevel TEXT, IncreasedLevel TEXT, RiskOf TEXT, AltDrugs TEXT, AltCat TEXT, NoGeneInfo TEXT, PGIDetails TEXT, ClinicalInfo TEXT, Rate TEXT, URL TEXT, Direction TEXT, OverwriteSOR TEXT);
CREATE TABLE PGG_PK (Drug TEXT, Strength INTEGER, Mechanism TEXT, Direction TEXT, TypeAOrP TEXT);
INSERT INTO PGG_PK VALUES ('Simvastatin', 30, 'CYP3A4', 'O', 'A'), ('Clarithromycin', 2, 'CYP3A4', 'S', 'A');
CREATE TABLE PGG_PD (Drug TEXT, Mechanism TEXT, Direction TEXT, Strength INTEGER, AltDrugs TEXT);
CREATE TABLE PGG_OtherInteractions (SubjDrug TEXT, ObjDrug TEXT, Mech TEXT, Effect TEXT, Effect1 TEXT, Action TEXT, SubjOrEither TEXT, Strength INTEGER, SubjAlternates TEXT, ObjAlternates TEXT);
CREATE TABLE PGG_Lookup (Code TEXT, Description TEXT, Symbol TEXT, LOC_Strength TEXT);
INSERT INTO PGG_Lookup VALUES
 ('LOC5', 'Avoid: serious risk with this genotype', '', ''), ('LOC4', 'Use with caution: risk with this genotype', '', ''),
 ('SOR1', '', '', 'Strong recommendation'), ('SOR2', '', '', 'Moderate recommendation');
CREATE TABLE PGG_LOC (LOC INTEGER, IntType INTEGER, SeverityMessage TEXT, Action TEXT);
INSERT INTO PGG_LOC VALUES
 (4, 0, 'High likelihood of a serious interaction', 'Avoid the combination if possible'),
 (3, 0, 'Possible serious interaction', 'None');
CREATE TABLE PGG_Default (Strength INTEGER, Type TEXT, Select1 TEXT, Select2 TEXT, Select3 TEXT, Select4 TEXT, Select5 TEXT, Select6 TEXT, Select7 TEXT);
CREATE TABLE PGG_XML (DrugID INTEGER, Content TEXT);
CREATE TABLE PGG_References (Enzyme TEXT, Reference TEXT);
INSERT INTO PGG_References VALUES ('CYP2C19', 'CPIC guideline for CYP2C19 and clopidogrel');
CREATE TABLE AHFS_Cross (ObmemexDrugID INTEGER, AHFS_Text TEXT);
INSERT INTO AHFS_Cross VALUES (5, 'AHFS monograph: Simvastatin');
CREATE TABLE DI_SOR (SOR_ID INTEGER, Drug1ID INTEGER, Drug2ID INTEGER);
INSERT INTO DI_SOR VALUES (1, 6, 5);
CREATE TABLE PGG_PDMechRiskOf (MechCode TEXT, BothIncr TEXT, BothDecr TEXT);
CREATE TABLE PGG_Categories (Drug TEXT, Category TEXT);
CREATE TABLE Drugs_MapTOCCategory (DrugID INTEGER, CategoryName TEXT, URL TEXT);
INSERT INTO Drugs_MapTOCCategory VALUES (5, 'Other statins', '/index.htm');
CREATE TABLE PGG_Alt_TOC_URL (DrugID INTEGER, CategoryName TEXT, URL TEXT);
