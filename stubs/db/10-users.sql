-- Users: who signs in (android_login.php), chats, and is listed by the admin's users screen.
CREATE TABLE users (
    userid INT AUTO_INCREMENT PRIMARY KEY,
    email VARCHAR(120) NOT NULL UNIQUE,
    password VARCHAR(120) NOT NULL,
    username VARCHAR(120) NOT NULL,
    firstname VARCHAR(80) DEFAULT '',
    lastname VARCHAR(80) DEFAULT '',
    usertype VARCHAR(40) NOT NULL,
    db_name VARCHAR(80) NOT NULL,
    userimage VARCHAR(255) DEFAULT '',
    imagelocation VARCHAR(255) DEFAULT '',
    userposition VARCHAR(80) DEFAULT '',
    default_dashboard VARCHAR(80) DEFAULT '',
    active VARCHAR(10) DEFAULT 'Yes'
);

INSERT INTO users (email, password, username, firstname, lastname, usertype, db_name, userposition) VALUES
('admin@ebisx.example', 'admin123', 'Ada Admin', 'Ada', 'Admin', 'Administrator', 'ebisx_demo', 'Manager'),
('standard@ebisx.example', 'standard123', 'Sam Standard', 'Sam', 'Standard', 'Standard', 'ebisx_demo', 'Clerk'),
('cashier@ebisx.example', 'cashier123', 'Cora Cashier', 'Cora', 'Cashier', 'POS User', 'ebisx_demo', 'Cashier'),
('supervisor@ebisx.example', 'supervisor123', 'Sid Supervisor', 'Sid', 'Supervisor', 'POS Supervisor', 'ebisx_demo', 'Supervisor'),
('hr@ebisx.example', 'hr123', 'Hana HR', 'Hana', 'HR', 'HR', 'ebisx_demo', 'HR Officer'),
('employee@ebisx.example', 'employee123', 'Eli Employee', 'Eli', 'Employee', 'Employee', 'ebisx_demo', 'Staff'),
('super@ebisx.example', 'super123', 'Sue Super', 'Sue', 'Super', 'SUPERUSER', 'ebisx_admin', 'Owner');
