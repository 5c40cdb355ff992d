-- DICP: dictionary entries the PLED pages link to (content viewer)
INSERT INTO CONTENT VALUES ('DICP', '/DIC/bronchospasm.htm', 'Bronchospasm', '', '',
 deflate('<p><b>Bronchospasm</b>: sudden narrowing of the airways by contraction of their smooth muscle.</p>'), 2);
