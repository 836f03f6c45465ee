-- 题库文件（SQLite）的结构。
-- MSysInfo：注册信息，只读第一行；info 为注册码（空即未注册），hid 为数字。
-- Itembank：各试题表的考试日期。TestItemID：当前试卷的题号。
-- 其余每个表为一个试题表。ClsDatabaseManager 按下标读取试题表的列，列的次序不可改动：
-- 0 id，1 题目，2 备选答案，3 标准答案，5 出处，7 其他，8 状态，9 错误次数，14 考试正确次数；
-- 类别、组卷次数按列名读写，10 至 13 为备用列。
-- id：单选题 1 起，多选题 10001 起，判断题 20001 起。试题由“导入试题”从模板写入。
CREATE TABLE MSysInfo (info BLOB NOT NULL, hid TEXT NOT NULL);
INSERT INTO MSysInfo (info, hid) VALUES (X'', '7');
CREATE TABLE Itembank (name TEXT, testtime TEXT, reviewtime TEXT);
CREATE TABLE TestItemID (id INTEGER);
CREATE TABLE [综合练习] (
	id INTEGER PRIMARY KEY,
	题目 TEXT,
	备选答案 BLOB,
	标准答案 BLOB,
	类别 TEXT,
	出处 BLOB,
	组卷次数 INTEGER DEFAULT 0,
	其他 BLOB,
	状态 INTEGER DEFAULT 0,
	错误次数 INTEGER DEFAULT 0,
	备用1 TEXT,
	备用2 TEXT,
	备用3 TEXT,
	备用4 TEXT,
	考试正确次数 INTEGER DEFAULT 0
);
