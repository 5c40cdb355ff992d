-- tools DB: allergy checker (AllergyFragment). Drugs share the DI ids 9-12; 200-299 are allergy-only.
-- Amoxicillin/Penicillin G share the Penicillins class (class alert); a penicillin in the history
-- and Cephalexin taken give the drug alert; Metoprolol belongs to no class (no alert).
CREATE TABLE Allergy_Drugs (alg_drug_id INTEGER, alg_drug_name TEXT NOT NULL);
CREATE TABLE Allergy_Classes (class_id INTEGER, class_name TEXT NOT NULL, class_message TEXT);
CREATE TABLE Allergy_Classes_Drugs (alg_class_id INTEGER, alg_drug_id INTEGER);
CREATE TABLE AllergyDrugAlert (alg_history_class INTEGER, alg_history_drug INTEGER, prescribed_drug INTEGER, alert_message TEXT);
INSERT INTO Allergy_Drugs VALUES (9, 'Metoprolol'), (10, 'Amoxicillin'), (11, 'Penicillin G'), (12, 'Cephalexin'),
 (200, 'Sulfamethoxazole');
INSERT INTO Allergy_Classes VALUES
 (1, 'Penicillins', 'A patient allergic to one penicillin should be considered allergic to all penicillins.'),
 (2, 'Cephalosporins', 'A patient allergic to one cephalosporin may react to other cephalosporins.'),
 (3, 'Sulfonamides', 'A patient allergic to one sulfonamide antibiotic may react to others.');
INSERT INTO Allergy_Classes_Drugs VALUES (1, 10), (1, 11), (2, 12), (3, 200);
INSERT INTO AllergyDrugAlert VALUES
 (1, 0, 12, 'Cross-sensitivity between penicillins and cephalosporins occurs in up to 10% of patients.');
