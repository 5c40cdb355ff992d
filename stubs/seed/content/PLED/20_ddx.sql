-- PLED pages that differential diagnosis results open (DDX_Diagnosis.URL / DDX_Diagnosis_URL)
INSERT INTO CONTENT VALUES
 ('PLED', '/ddx/mi.htm', 'Myocardial infarction', '', '', deflate('<h1>Myocardial infarction</h1><p>Acute coronary occlusion.</p>'), 101),
 ('PLED', '/ddx/pe.htm', 'Pulmonary embolism', '', '', deflate('<h1>Pulmonary embolism</h1><p>Embolic occlusion of the pulmonary arteries.</p>'), 102),
 ('PLED', '/ddx/pneumonia.htm', 'Pneumonia', '', '', deflate('<h1>Pneumonia</h1><p>Infection of the lung parenchyma.</p>'), 103);
