-- tools DB: IV compatibility (IVCompatFragment, GetIVInfo). Drug ids are the shared DI ids.
-- IV_Code digits at 1, 3, 5 = additive, syringe, Y-site: 1 compatible, 2 incompatible, 3 unknown,
-- 4 see comments; a self-pair row with a 0 marks a drug that cannot be paired (its note is shown).
CREATE TABLE IV_Drugs (didrug_id INTEGER, ivdrug_name TEXT);
CREATE TABLE IV_Compatibility (IVC_indx INTEGER PRIMARY KEY, IV_Code TEXT, Notes TEXT, Drug1_ID INTEGER, Drug2_ID INTEGER);
CREATE TABLE AHFS_Compat (id INTEGER PRIMARY KEY, ahfsDrugID INTEGER, compatType TEXT, compatItem TEXT, description TEXT, obmemexDrugID INTEGER);
INSERT INTO IV_Drugs VALUES (6, 'Clarithromycin'), (9, 'Metoprolol'), (10, 'Amoxicillin'), (11, 'Penicillin G'),
 (12, 'Cephalexin');
INSERT INTO IV_Compatibility (IV_Code, Notes, Drug1_ID, Drug2_ID) VALUES
 ('x1x2x3', 'Precipitate forms in the syringe within 15 minutes.', 9, 11),
 ('x3x1x2', '', 6, 9),
 ('x2x3x1', '', 11, 6),
 ('x0x0x0', 'No intravenous form is available.', 10, 10);
-- compatType: type 0 (solution), area, compatibility 0 compatible / 1 incompatible / 2 variable
INSERT INTO AHFS_Compat (ahfsDrugID, compatType, compatItem, description, obmemexDrugID) VALUES
 (901, '000', 'Dextrose 5% in water', '', 9),
 (901, '001', 'Sodium bicarbonate 5%', '', 9),
 (901, '002', 'Lactated Ringer''s', '', 9),
 (901, '100', 'Furosemide', 'drug compatibility, not shown', 9),
 (911, '010', 'Sodium chloride 0.9%', '', 11);
