INSERT INTO table_summary_tag (tag, data) VALUES ('sec', '');
INSERT INTO table_summary_tag (tag, data) VALUES ('num', '');
INSERT INTO table_summary_tag (tag, data) VALUES ('ct', '');
INSERT INTO table_summary_tag (tag, data) VALUES ('regularsummary', '');
INSERT INTO table_summary_tag (tag, data) VALUES ('yungui_v1', '');
