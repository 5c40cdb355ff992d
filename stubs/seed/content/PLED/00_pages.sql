-- PLED: the suite the tries use
INSERT INTO PRODUCT_INDEX (PRODUCT_CODE, TITLE, LINK, TYPE, POS) VALUES
 ('PLED', 'Contents', '/index.htm', '10', 1);
INSERT INTO CONTENT VALUES ('PLED', '/index.htm', 'Contents', '', '', deflate('<h1>Contents</h1>'), 1);
