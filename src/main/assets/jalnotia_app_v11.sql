BEGIN TRANSACTION;
CREATE TABLE app(id INTEGER PRIMARY KEY, name_vi TEXT, des_vi TEXT, name_en TEXT, des_en TEXT, icon TEXT, package TEXT, weight INTEGER, is_global TEXT);
INSERT INTO app VALUES(1,'Thẻ từ vựng','Học từ mới mỗi ngày','Vocabulary Cards','Learn new words every day','vocabulary','com.example.vocabulary',1,'1');
INSERT INTO app VALUES(2,'Luyện ngữ pháp','Bài tập ngữ pháp ngắn','Grammar Drills','Short grammar exercises','grammar','com.example.grammar',2,'1');
INSERT INTO app VALUES(3,'Thành ngữ Việt','Thành ngữ tiếng Việt thông dụng','Vietnamese Idioms','Common Vietnamese idioms','idioms','com.example.idioms',3,'0');
INSERT INTO app VALUES(4,'Luyện nghe','Nghe đoạn hội thoại ngắn','Listening Practice','Listen to short dialogues','listening','com.example.listening',4,'1');
INSERT INTO app VALUES(5,'Hội thoại tiếng Anh','Học giao tiếp tiếng Anh','English Conversation','Learn everyday English','conversation','com.jalnotia.awabeconversation',5,'1');
COMMIT;
