-- tools DB: the drug list the tools share (DI_DRUGS; DRUGTYPE 0 = drug). Tools add their own
-- drugs in their own id ranges: interactions 100-199, allergy 200-299, indications 300-399.
CREATE TABLE DI_DRUGS (_id INTEGER PRIMARY KEY AUTOINCREMENT, DRUGID INTEGER NOT NULL, DRUGNAME TEXT NOT NULL, DRUGTYPE SMALLINT, POS INTEGER);
INSERT INTO DI_DRUGS (DRUGID, DRUGNAME, DRUGTYPE, POS) VALUES
 (1, 'Warfarin', 0, 1), (2, 'Aspirin', 0, 2), (3, 'Ibuprofen', 0, 3), (4, 'Clopidogrel', 0, 4),
 (5, 'Simvastatin', 0, 5), (6, 'Clarithromycin', 0, 6), (7, 'Codeine', 0, 7), (8, 'Fluoxetine', 0, 8),
 (9, 'Metoprolol', 0, 9), (10, 'Amoxicillin', 0, 10), (11, 'Penicillin G', 0, 11), (12, 'Cephalexin', 0, 12);
