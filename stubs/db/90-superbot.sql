-- SuperBot admin: the assistant's chat rules, the messages it could not answer, the subscribers.

-- Chat rules: the assistant answers a message with the reply of a rule whose keyword the message holds (priority 1..10, 10 is tried first).
CREATE TABLE chat_rules (
    rule_id INT AUTO_INCREMENT PRIMARY KEY,
    keyword VARCHAR(255) NOT NULL,
    reply VARCHAR(2000) NOT NULL,
    priority INT NOT NULL DEFAULT 5 CHECK (priority BETWEEN 1 AND 10),
    ai_action VARCHAR(255) DEFAULT '',
    ai_no_action VARCHAR(255) DEFAULT '',
    created_by VARCHAR(120) DEFAULT '',
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

-- Unresolved messages: what a user asked the assistant that no rule answered; ticket_status 'Open' until a rule is saved for it ('Resolved', rule_id set).
CREATE TABLE unresolved_messages (
    msg_id INT AUTO_INCREMENT PRIMARY KEY,
    sender VARCHAR(120) NOT NULL,
    message VARCHAR(2000) NOT NULL,
    msgdatetime TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    ticket_status VARCHAR(20) DEFAULT 'Open',
    rule_id INT DEFAULT 0
);

-- Subscribers: companies signed up for EBISX; status 'Pending' until a database is assigned, then 'Active'.
CREATE TABLE subscribers (
    email VARCHAR(120) PRIMARY KEY,
    username VARCHAR(120) DEFAULT '',
    lastname VARCHAR(120) DEFAULT '',
    db_name VARCHAR(80) DEFAULT '',
    db_user VARCHAR(80) DEFAULT '',
    db_password VARCHAR(120) DEFAULT '',
    userpassword VARCHAR(120) DEFAULT '',
    host_name VARCHAR(120) DEFAULT '',
    company VARCHAR(160) DEFAULT '',
    date_subscribed TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    last_login TIMESTAMP,
    usertype VARCHAR(40) DEFAULT 'Administrator',
    status VARCHAR(20) DEFAULT 'Pending'
);

-- Subscriber databases: the company databases a subscriber can be given (the database dropdown).
CREATE TABLE subscriber_databases (
    avail_db VARCHAR(80) PRIMARY KEY
);

INSERT INTO chat_rules (keyword, reply, priority, created_by, created_at) VALUES
('hello', 'Hello! How can I help you today?', 5, 'super@ebisx.example', TIMESTAMP '2024-01-10 09:00:00'),
('opening hours', 'We are open Monday to Saturday, 8 AM to 6 PM.', 7, 'super@ebisx.example', TIMESTAMP '2024-01-11 09:00:00'),
('password', 'To reset your password, ask your administrator.', 9, 'super@ebisx.example', TIMESTAMP '2024-01-12 09:00:00');

INSERT INTO unresolved_messages (sender, message, msgdatetime) VALUES
('employee@ebisx.example', 'How do I file a leave?', TIMESTAMP '2024-02-01 10:15:00'),
('cashier@ebisx.example', 'Where can I see my sales report?', TIMESTAMP '2024-02-02 14:30:00');

INSERT INTO subscribers (email, username, lastname, db_name, db_user, db_password, userpassword, host_name, company, date_subscribed, last_login, status) VALUES
('admin@ebisx.example', 'Ada', 'Admin', 'ebisx_demo', 'dbuser_one', 'YOUR_DB_PASSWORD_1', 'admin123', 'app.example', 'EBISX Demo', TIMESTAMP '2023-12-01 08:00:00', TIMESTAMP '2024-03-01 08:00:00', 'Active'),
('owner@bakery.example', 'Ben', 'Baker', '', '', '', 'bakery123', '', 'Ben''s Bakery', TIMESTAMP '2024-03-05 11:00:00', NULL, 'Pending'),
('owner@florist.example', 'Flo', 'Rist', '', '', '', 'florist123', '', 'Flo''s Flowers', TIMESTAMP '2024-03-06 12:00:00', NULL, 'Pending');

INSERT INTO subscriber_databases (avail_db) VALUES ('ebisx_demo'), ('ebisx_bakery'), ('ebisx_florist');
