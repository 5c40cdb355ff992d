-- PVID: the video gallery
INSERT INTO CONTENT VALUES ('PVID', '/index.htm', 'Videos', '', '', deflate('<h1>Videos</h1>'), 1);
