-- tools DB: dosing calculators (DosageFragment). DRUG_ID is the calculator's strCard, READER_CODE its strCode.
-- INPUT_TYPE 1 weight (kg), 2 age, 5 BSA (sq. m); RESULT_UNITS is "unit#instructions";
-- CONC_DETAILS lists the concentrations "amount unit[/volume] {dispense form}" separated by #.
CREATE TABLE DOSAGE_FORMULA (DRUG_ID TEXT, READER_CODE TEXT, DRUG_NAME TEXT, COMMENT TEXT, INPUT_TYPE INTEGER,
 RANGE_LL DECIMAL(10,5), RANGE_UL DECIMAL(10,5), RESULT_DOSE_L DECIMAL(10,5), RESULT_DOSE_U DECIMAL(10,5), RESULT_UNITS TEXT,
 DOSE_OVERRIDE TEXT, DOSE_LL DECIMAL(10,5), DOSE_UL DECIMAL(10,5), CONC_COUNT INTEGER, COMBO_CONC TEXT, CONC_DETAILS TEXT,
 LABLE TEXT, USAGE_NOTES TEXT, LINK_FORM TEXT, DRUG_CARD TEXT, TRADE_NAMES_US TEXT, TRADE_NAMES_CAN TEXT, PRESCRIPTION INTEGER, POS INTEGER);
INSERT INTO DOSAGE_FORMULA VALUES
 ('acetaminophen', 'PLED', 'Acetaminophen', '', 1, 0, 0, 10, 15, 'mg#PO every 4-6 hours', '', 0, 1000, 2, '',
  '160 mg/5 {mL}#325 mg {tablet}', '', '', '', '/DRUGS/acetaminophen.htm', 'Tylenol', 'Tempra', 0, 1),
 ('vincristine', 'PLED', 'Vincristine', '', 5, 0, 0, 1.5, 1.5, 'mg#IV once weekly', '', 0, 2, 1, '',
  '1 mg/1 {mL}', '', '', '', '/DRUGS/vincristine.htm', 'Oncovin', '', 1, 2);

CREATE TABLE DOSAGE_NOTES (DRUG_ID TEXT, READER_CODE TEXT, DRUG_NAME TEXT, COMMENT TEXT, INPUT_TYPE INTEGER,
 YEAR_LL DECIMAL(10,5), YEAR_UL DECIMAL(10,5), POS INTEGER, LINE1 TEXT, LINE2 TEXT, LINE3 TEXT, LINE4 TEXT, LINE5 TEXT,
 LINE6 TEXT, LINE7 TEXT, LINE8 TEXT, LINE9 TEXT, LINE10 TEXT, LINE11 TEXT, LINE12 TEXT, LINE13 TEXT, LINE14 TEXT,
 LINE15 TEXT, LINE16 TEXT);
INSERT INTO DOSAGE_NOTES VALUES
 ('acetaminophen', 'PLED', 'Acetaminophen', '', 2, 0, 0.4999, 1, 'Under 6 months: 10-15 mg/kg; dose by weight', 'At most 5 doses in 24 hours',
  '', '', '', '', '', '', '', '', '', '', '', '', '', ''),
 ('acetaminophen', 'PLED', 'Acetaminophen', '', 2, 0.5, 1.9999, 2, '6-23 months: 80-120 mg every 4-6 hours', 'At most 5 doses in 24 hours',
  '', '', '', '', '', '', '', '', '', '', '', '', '', ''),
 ('acetaminophen', 'PLED', 'Acetaminophen', '', 2, 2, 5.9999, 3, '2-5 years: 160-240 mg every 4-6 hours', 'At most 5 doses in 24 hours',
  '', '', '', '', '', '', '', '', '', '', '', '', '', '');

