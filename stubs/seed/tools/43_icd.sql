-- tools DB: ICD-10 lookup (ICDFragment, TableICD). Lists are '|'-separated, '' when empty;
-- _icd is the full-text table of code descriptions; NOMEN_CROSSMAP links codes to content pages.
CREATE TABLE ICD10_LOOKUP_TOOL_DIAGNOSES (diagnosisCode TEXT, description TEXT, inclusionTerm TEXT, includes TEXT,
 excludes1 TEXT, excludes2 TEXT, codeFirst TEXT, useAdditionalCode TEXT, notes TEXT, codeAlso TEXT);
INSERT INTO ICD10_LOOKUP_TOOL_DIAGNOSES VALUES
 ('E11', 'Type 2 diabetes mellitus', '', 'diabetes NOS|insulin resistant diabetes', 'diabetes due to underlying condition (E08)|gestational diabetes (O24.4)', '', '', 'insulin use (Z79.4)', '', ''),
 ('E11.6', 'Type 2 diabetes mellitus with other specified complications', '', '', '', '', '', '', '', ''),
 ('E11.65', 'Type 2 diabetes mellitus with hyperglycemia', 'poorly controlled diabetes', '', '', '', '', '', 'Hyperglycemia is coded here.', ''),
 ('E11.9', 'Type 2 diabetes mellitus without complications', '', '', '', '', '', '', '', ''),
 ('I10', 'Essential (primary) hypertension', 'high blood pressure', '', '', 'hypertensive heart disease (I11)', '', '', '', ''),
 ('Z79.4', 'Long term (current) use of insulin', '', '', '', '', '', '', '', '');
CREATE VIRTUAL TABLE _icd USING fts4(diagnosisCode, description);
INSERT INTO _icd SELECT diagnosisCode, description FROM ICD10_LOOKUP_TOOL_DIAGNOSES;
CREATE TABLE NOMEN_CROSSMAP (nomen_id TEXT, url TEXT, product_code TEXT);
INSERT INTO NOMEN_CROSSMAP VALUES ('E11', '/dm2.htm', 'PLED');
