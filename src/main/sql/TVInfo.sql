-- The bundled channel database. The build makes assets/TVInfo.db from this script; its version
-- must match the DBVERSION marker in src/main/assets.
CREATE TABLE version (version TEXT);
INSERT INTO version VALUES ('20261217');

CREATE TABLE tvlist (id INTEGER, title TEXT NOT NULL, url TEXT NOT NULL, mode INTEGER DEFAULT 0,
  isCollected INTEGER DEFAULT 0, icon BLOB, type INTEGER, channelID INTEGER, epgurl TEXT, cata2 INTEGER);
INSERT INTO tvlist VALUES (1, 'CCTV-1', 'http://localhost:8089/live/cctv1.m3u8', 0, 0, NULL, 2, 1, 'CCTV1', 2);
INSERT INTO tvlist VALUES (2, 'CCTV-2', 'rtmp://localhost/live/cctv2 live=1 timeout=10', 0, 0, NULL, 2, 2, 'CCTV2', 3);
INSERT INTO tvlist VALUES (3, '湖南卫视', 'http://www.52itv.cn/live/hunan', 0, 0, NULL, 3, 5, 'HUNANTV', 2);
INSERT INTO tvlist VALUES (4, '浙江卫视', 'p2p://localhost/zhejiang', 0, 0, NULL, 3, 5, 'ZJTV', 3);
INSERT INTO tvlist VALUES (5, '北京卫视', 'http://localhost:8089/page/beijing.txt', 11, 0, NULL, 3, 6, 'BTV1', 3);
INSERT INTO tvlist VALUES (6, '本地新闻', 'http://localhost:8089/page/local.html', 22, 0, NULL, 4, 6, NULL, 3);

CREATE TABLE backuptvlist (id INTEGER, title TEXT, url TEXT, mode INTEGER DEFAULT 0,
  isCollected INTEGER DEFAULT 0, icon BLOB, type INTEGER, channelID INTEGER);
INSERT INTO backuptvlist VALUES (1, 'CCTV-1', 'http://localhost:8089/live/cctv1-b.m3u8', 0, 0, NULL, 2, 3);
INSERT INTO backuptvlist VALUES (1, 'CCTV-1', 'http://localhost:8089/live/cctv1-c.m3u8', 0, 0, NULL, 2, 4);
INSERT INTO backuptvlist VALUES (3, '湖南卫视', 'http://localhost:8089/live/hunan-b.m3u8', 0, 0, NULL, 3, 3);

CREATE TABLE cata (type INTEGER NOT NULL, name TEXT, isdeleted INTEGER DEFAULT 0);
INSERT INTO cata VALUES (0, '全部', 0);
INSERT INTO cata VALUES (1, '收藏', 0);
INSERT INTO cata VALUES (2, '央视', 0);
INSERT INTO cata VALUES (3, '卫视', 0);
INSERT INTO cata VALUES (4, '地方', 0);

CREATE TABLE cata2 (type INTEGER NOT NULL, name TEXT, isdeleted INTEGER DEFAULT 0);
INSERT INTO cata2 VALUES (0, '全部', 0);
INSERT INTO cata2 VALUES (1, '收藏', 0);
INSERT INTO cata2 VALUES (2, '高清', 0);
INSERT INTO cata2 VALUES (3, '标清', 0);

CREATE TABLE epginfo (id INTEGER, type INTEGER, date TEXT, time TEXT, detail TEXT);

CREATE TABLE channel (channelID INTEGER, name TEXT);
INSERT INTO channel VALUES (1, '主线路');
INSERT INTO channel VALUES (2, 'RTMP线路');
INSERT INTO channel VALUES (3, '备用线路一');
INSERT INTO channel VALUES (4, '备用线路二');
INSERT INTO channel VALUES (5, 'P2P线路');
INSERT INTO channel VALUES (6, '页面线路');
