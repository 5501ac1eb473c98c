INSERT INTO events (_id, id_unique, id_user, id_wedding, id_icon, name, note, date_start, date_end, address, position, `update`, active) VALUES 
(#ID_EVENT# + 1, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 1, 'Ceremony', NULL, CASE WHEN DATE('#WEDDING_DATE#') = '1970-01-01' THEN NULL ELSE '#WEDDING_DATE#' END, NULL, NULL, 0, DATETIME('now', 'localtime'), 1), 
(#ID_EVENT# + 2, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 2, 'Reception', NULL, CASE WHEN DATE('#WEDDING_DATE#') = '1970-01-01' THEN NULL ELSE STRFTIME('%Y-%m-%d %H:%M:01', '#WEDDING_DATE#', '+2 hours') END, NULL, NULL, 1, DATETIME('now', 'localtime'), 1);
INSERT INTO records (id_unique, id_user, id_wedding, id_event, name, date, `update`, active) 
SELECT '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_EVENT# + 1, 'Guests arrive', STRFTIME('%Y-%m-%d %H:%M:01', '#WEDDING_DATE#', '-30 minutes'), DATETIME('now', 'localtime'), 1 WHERE DATE('#WEDDING_DATE#') <> '1970-01-01' 
UNION ALL SELECT '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_EVENT# + 1, 'Ceremony begins', STRFTIME('%Y-%m-%d %H:%M:01', '#WEDDING_DATE#'), DATETIME('now', 'localtime'), 1 WHERE DATE('#WEDDING_DATE#') <> '1970-01-01' 
UNION ALL SELECT '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_EVENT# + 1, 'Group photos', STRFTIME('%Y-%m-%d %H:%M:01', '#WEDDING_DATE#', '+45 minutes'), DATETIME('now', 'localtime'), 1 WHERE DATE('#WEDDING_DATE#') <> '1970-01-01' 
UNION ALL SELECT '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_EVENT# + 2, 'Welcome drinks', STRFTIME('%Y-%m-%d %H:%M:01', '#WEDDING_DATE#', '+2 hours'), DATETIME('now', 'localtime'), 1 WHERE DATE('#WEDDING_DATE#') <> '1970-01-01' 
UNION ALL SELECT '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_EVENT# + 2, 'Dinner', STRFTIME('%Y-%m-%d %H:%M:01', '#WEDDING_DATE#', '+3 hours'), DATETIME('now', 'localtime'), 1 WHERE DATE('#WEDDING_DATE#') <> '1970-01-01' 
UNION ALL SELECT '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_EVENT# + 2, 'First dance', STRFTIME('%Y-%m-%d %H:%M:01', '#WEDDING_DATE#', '+5 hours'), DATETIME('now', 'localtime'), 1 WHERE DATE('#WEDDING_DATE#') <> '1970-01-01' 
UNION ALL SELECT '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_EVENT# + 2, 'Cake cutting', STRFTIME('%Y-%m-%d %H:%M:01', '#WEDDING_DATE#', '+6 hours'), DATETIME('now', 'localtime'), 1 WHERE DATE('#WEDDING_DATE#') <> '1970-01-01';
INSERT INTO categories (_id, id_unique, id_user, id_wedding, name, note, position, `update`, active, id_icon) VALUES 
(#ID_CATEGORY# + 1, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Planning', NULL, 0, DATETIME('now', 'localtime'), 1, 1), 
(#ID_CATEGORY# + 2, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Ceremony', NULL, 1, DATETIME('now', 'localtime'), 1, 2), 
(#ID_CATEGORY# + 3, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Reception', NULL, 2, DATETIME('now', 'localtime'), 1, 3), 
(#ID_CATEGORY# + 4, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Attire', NULL, 3, DATETIME('now', 'localtime'), 1, 4), 
(#ID_CATEGORY# + 5, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Photo and video', NULL, 4, DATETIME('now', 'localtime'), 1, 5), 
(#ID_CATEGORY# + 6, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Music', NULL, 5, DATETIME('now', 'localtime'), 1, 6), 
(#ID_CATEGORY# + 7, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Flowers and decor', NULL, 6, DATETIME('now', 'localtime'), 1, 7), 
(#ID_CATEGORY# + 8, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Invitations', NULL, 7, DATETIME('now', 'localtime'), 1, 8), 
(#ID_CATEGORY# + 9, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Rings', NULL, 8, DATETIME('now', 'localtime'), 1, 9), 
(#ID_CATEGORY# + 10, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Transport', NULL, 9, DATETIME('now', 'localtime'), 1, 10), 
(#ID_CATEGORY# + 11, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Honeymoon', NULL, 10, DATETIME('now', 'localtime'), 1, 11);
INSERT INTO tasks (_id, id_unique, id_user, id_wedding, id_category, name, note, date, complete, `update`, active) VALUES 
(#ID_TASK# + 1, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 1, 'Set the budget', NULL, DATETIME(DATE('#WEDDING_DATE#', '-360 days'), '+12 hours'), 0, DATETIME('now', 'localtime'), 1), 
(#ID_TASK# + 2, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 1, 'Draft the guest list', NULL, DATETIME(DATE('#WEDDING_DATE#', '-330 days'), '+12 hours'), 0, DATETIME('now', 'localtime'), 1), 
(#ID_TASK# + 3, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 2, 'Book the ceremony venue', NULL, DATETIME(DATE('#WEDDING_DATE#', '-300 days'), '+12 hours'), 0, DATETIME('now', 'localtime'), 1), 
(#ID_TASK# + 4, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 2, 'Meet the officiant', NULL, DATETIME(DATE('#WEDDING_DATE#', '-120 days'), '+12 hours'), 0, DATETIME('now', 'localtime'), 1), 
(#ID_TASK# + 5, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 3, 'Book the reception venue', NULL, DATETIME(DATE('#WEDDING_DATE#', '-300 days'), '+12 hours'), 0, DATETIME('now', 'localtime'), 1), 
(#ID_TASK# + 6, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 3, 'Choose the menu', NULL, DATETIME(DATE('#WEDDING_DATE#', '-90 days'), '+12 hours'), 0, DATETIME('now', 'localtime'), 1), 
(#ID_TASK# + 7, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 4, 'Choose the wedding dress', NULL, DATETIME(DATE('#WEDDING_DATE#', '-240 days'), '+12 hours'), 0, DATETIME('now', 'localtime'), 1), 
(#ID_TASK# + 8, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 4, 'Choose the suit', NULL, DATETIME(DATE('#WEDDING_DATE#', '-180 days'), '+12 hours'), 0, DATETIME('now', 'localtime'), 1), 
(#ID_TASK# + 9, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 5, 'Book a photographer', NULL, DATETIME(DATE('#WEDDING_DATE#', '-270 days'), '+12 hours'), 0, DATETIME('now', 'localtime'), 1), 
(#ID_TASK# + 10, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 6, 'Book a band or DJ', NULL, DATETIME(DATE('#WEDDING_DATE#', '-210 days'), '+12 hours'), 0, DATETIME('now', 'localtime'), 1), 
(#ID_TASK# + 11, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 7, 'Order the flowers', NULL, DATETIME(DATE('#WEDDING_DATE#', '-60 days'), '+12 hours'), 0, DATETIME('now', 'localtime'), 1), 
(#ID_TASK# + 12, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 8, 'Send save the date cards', NULL, DATETIME(DATE('#WEDDING_DATE#', '-240 days'), '+12 hours'), 0, DATETIME('now', 'localtime'), 1), 
(#ID_TASK# + 13, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 8, 'Send the invitations', NULL, DATETIME(DATE('#WEDDING_DATE#', '-90 days'), '+12 hours'), 0, DATETIME('now', 'localtime'), 1), 
(#ID_TASK# + 14, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 9, 'Buy the wedding rings', NULL, DATETIME(DATE('#WEDDING_DATE#', '-60 days'), '+12 hours'), 0, DATETIME('now', 'localtime'), 1), 
(#ID_TASK# + 15, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 10, 'Book the transport', NULL, DATETIME(DATE('#WEDDING_DATE#', '-60 days'), '+12 hours'), 0, DATETIME('now', 'localtime'), 1), 
(#ID_TASK# + 16, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 11, 'Plan the honeymoon', NULL, DATETIME(DATE('#WEDDING_DATE#', '-150 days'), '+12 hours'), 0, DATETIME('now', 'localtime'), 1);
INSERT INTO subtasks (_id, id_unique, id_user, id_wedding, id_task, name, complete, `update`, active) VALUES 
(#ID_SUBTASK# + 1, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_TASK# + 1, 'Agree on a total amount', 0, DATETIME('now', 'localtime'), 1), 
(#ID_SUBTASK# + 2, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_TASK# + 1, 'Enter the budget in the settings', 0, DATETIME('now', 'localtime'), 1), 
(#ID_SUBTASK# + 3, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_TASK# + 2, 'List family members', 0, DATETIME('now', 'localtime'), 1), 
(#ID_SUBTASK# + 4, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_TASK# + 2, 'List friends and colleagues', 0, DATETIME('now', 'localtime'), 1), 
(#ID_SUBTASK# + 5, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_TASK# + 13, 'Order the invitations', 0, DATETIME('now', 'localtime'), 1), 
(#ID_SUBTASK# + 6, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_TASK# + 13, 'Address the envelopes', 0, DATETIME('now', 'localtime'), 1);
INSERT INTO costs (_id, id_unique, id_user, id_wedding, id_category, name, note, amount, `update`, active) VALUES 
(#ID_COST# + 1, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 2, 'Ceremony venue', NULL, 0, DATETIME('now', 'localtime'), 1), 
(#ID_COST# + 2, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 3, 'Reception venue', NULL, 0, DATETIME('now', 'localtime'), 1), 
(#ID_COST# + 3, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 3, 'Catering', NULL, 0, DATETIME('now', 'localtime'), 1), 
(#ID_COST# + 4, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 4, 'Wedding dress', NULL, 0, DATETIME('now', 'localtime'), 1), 
(#ID_COST# + 5, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 4, 'Suit', NULL, 0, DATETIME('now', 'localtime'), 1), 
(#ID_COST# + 6, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 5, 'Photographer', NULL, 0, DATETIME('now', 'localtime'), 1), 
(#ID_COST# + 7, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 6, 'Music', NULL, 0, DATETIME('now', 'localtime'), 1), 
(#ID_COST# + 8, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 7, 'Flowers', NULL, 0, DATETIME('now', 'localtime'), 1), 
(#ID_COST# + 9, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 8, 'Invitations', NULL, 0, DATETIME('now', 'localtime'), 1), 
(#ID_COST# + 10, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 9, 'Wedding rings', NULL, 0, DATETIME('now', 'localtime'), 1), 
(#ID_COST# + 11, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 10, 'Transport', NULL, 0, DATETIME('now', 'localtime'), 1), 
(#ID_COST# + 12, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_CATEGORY# + 11, 'Honeymoon', NULL, 0, DATETIME('now', 'localtime'), 1);
INSERT INTO groups (_id, id_unique, id_user, id_wedding, name, note, position, `update`, active) VALUES 
(#ID_GROUP# + 1, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Family', NULL, 0, DATETIME('now', 'localtime'), 1), 
(#ID_GROUP# + 2, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Friends', NULL, 1, DATETIME('now', 'localtime'), 1), 
(#ID_GROUP# + 3, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Colleagues', NULL, 2, DATETIME('now', 'localtime'), 1);
INSERT INTO tables (_id, id_unique, id_user, id_wedding, name, note, type, seats, position, `update`, active, id_event) VALUES 
(#ID_TABLE# + 1, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Newlyweds', NULL, 'head', 2, 0, DATETIME('now', 'localtime'), 1, #ID_EVENT# + 2), 
(#ID_TABLE# + 2, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Table 1', NULL, 'round', 10, 1, DATETIME('now', 'localtime'), 1, #ID_EVENT# + 2);
INSERT INTO menus (_id, id_unique, id_user, id_wedding, name, note, position, `update`, active, id_event) VALUES 
(#ID_MENU# + 1, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Standard', NULL, 0, DATETIME('now', 'localtime'), 1, #ID_EVENT# + 2), 
(#ID_MENU# + 2, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Vegetarian', NULL, 1, DATETIME('now', 'localtime'), 1, #ID_EVENT# + 2), 
(#ID_MENU# + 3, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, 'Children', NULL, 2, DATETIME('now', 'localtime'), 1, #ID_EVENT# + 2);
INSERT INTO guests (_id, id_unique, id_user, id_wedding, id_guest, id_group, name, surname, gender, age, note, phone, email, address, couple, `update`, active) VALUES 
(#ID_GUEST# + 1, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, NULL, NULL, '#USER_NAME#', NULL, #USER_GENDER#, 'adult', NULL, NULL, NULL, NULL, 1, DATETIME('now', 'localtime'), 1), 
(#ID_GUEST# + 2, '#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, NULL, NULL, '#PARTNER_NAME#', NULL, #PARTNER_GENDER#, 'adult', NULL, NULL, NULL, NULL, 1, DATETIME('now', 'localtime'), 1);
INSERT INTO attendees (id_unique, id_user, id_wedding, id_event, id_guest, id_table, id_menu, id_list, status, invitation, `update`, active) VALUES 
('#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_EVENT# + 1, #ID_GUEST# + 1, NULL, NULL, NULL, 'accepted', 0, DATETIME('now', 'localtime'), 1), 
('#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_EVENT# + 1, #ID_GUEST# + 2, NULL, NULL, NULL, 'accepted', 0, DATETIME('now', 'localtime'), 1), 
('#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_EVENT# + 2, #ID_GUEST# + 1, #ID_TABLE# + 1, NULL, NULL, 'accepted', 0, DATETIME('now', 'localtime'), 1), 
('#ID_UNIQUE#', #ID_USER#, #ID_WEDDING#, #ID_EVENT# + 2, #ID_GUEST# + 2, #ID_TABLE# + 1, NULL, NULL, 'accepted', 0, DATETIME('now', 'localtime'), 1);
