-- tools DB rows the content pages of PLED use (content viewer): the ICD-10 codes of the
-- asthma page, the Medicare coverage and the dosing formula of the amoxicillin card. The tables
-- are created only when an earlier seed file did not (same columns as the app reads).
CREATE TABLE IF NOT EXISTS NOMEN_CROSSMAP (nomen_id TEXT, url TEXT, product_code TEXT);
INSERT INTO NOMEN_CROSSMAP (nomen_id, url, product_code) VALUES ('J45.909', '/dis/asthma.htm', 'PLED');
CREATE TABLE IF NOT EXISTS medcared_map (url TEXT, rxnormdesc TEXT);
INSERT INTO medcared_map (url, rxnormdesc) VALUES ('/DRG/amoxicillin.htm', 'Amoxicillin 500 mg capsule: covered, tier 1');
CREATE TABLE IF NOT EXISTS DOSAGE_FORMULA (DRUG_ID TEXT, READER_CODE TEXT, DRUG_NAME TEXT, COMMENT TEXT, INPUT_TYPE INTEGER,
 RANGE_LL DECIMAL(10,5), RANGE_UL DECIMAL(10,5), RESULT_DOSE_L DECIMAL(10,5), RESULT_DOSE_U DECIMAL(10,5), RESULT_UNITS TEXT,
 DOSE_OVERRIDE TEXT, DOSE_LL DECIMAL(10,5), DOSE_UL DECIMAL(10,5), CONC_COUNT INTEGER, COMBO_CONC TEXT, CONC_DETAILS TEXT,
 LABLE TEXT, USAGE_NOTES TEXT, LINK_FORM TEXT, DRUG_CARD TEXT, TRADE_NAMES_US TEXT, TRADE_NAMES_CAN TEXT, PRESCRIPTION INTEGER, POS INTEGER);
INSERT INTO DOSAGE_FORMULA (DRUG_ID, READER_CODE, DRUG_NAME, COMMENT, INPUT_TYPE, RANGE_LL, RANGE_UL, RESULT_DOSE_L, RESULT_DOSE_U,
 RESULT_UNITS, DOSE_OVERRIDE, DOSE_LL, DOSE_UL, CONC_COUNT, COMBO_CONC, CONC_DETAILS, LABLE, USAGE_NOTES, LINK_FORM, DRUG_CARD,
 TRADE_NAMES_US, TRADE_NAMES_CAN, PRESCRIPTION, POS)
 VALUES ('10', 'PLED', 'Amoxicillin', '', 1, 0, 0, 25, 45, 'mg#PO daily in 2 divided doses', '', 0, 0, 1, '', '400 mg/5 {mL}', '', '', '', '/DRG/amoxicillin.htm', '', '', 1, 1);
