-- DICP: the medical dictionary
INSERT INTO CONTENT VALUES ('DICP', '/index.htm', 'Dictionary', '', '', deflate('<h1>Dictionary</h1>'), 1);
