-- HR: employees (personal, pay and deduction info of the three-tab card) and their daily time
-- records. An employee relates to a user by email; shift_in/shift_out are the hours that lates,
-- undertime and overtime are measured against.
CREATE TABLE employees (
    unique_id INT AUTO_INCREMENT PRIMARY KEY,
    db_name VARCHAR(80) NOT NULL,
    email VARCHAR(120) DEFAULT '',
    id_number VARCHAR(40) DEFAULT '',
    firstname VARCHAR(80) DEFAULT '',
    middlename VARCHAR(80) DEFAULT '',
    lastname VARCHAR(80) DEFAULT '',
    address VARCHAR(255) DEFAULT '',
    phone VARCHAR(40) DEFAULT '',
    mobile VARCHAR(40) DEFAULT '',
    birthdate VARCHAR(20) DEFAULT '',
    date_hired VARCHAR(20) DEFAULT '',
    image_location VARCHAR(255) DEFAULT '',
    position VARCHAR(80) DEFAULT '',
    status VARCHAR(20) DEFAULT 'Active',
    shift_in VARCHAR(8) DEFAULT '08:00:00',
    shift_out VARCHAR(8) DEFAULT '17:00:00',
    pay_type VARCHAR(20) DEFAULT '',
    daily DECIMAL(12, 2) DEFAULT 0,
    allowance DECIMAL(12, 2) DEFAULT 0,
    income1 DECIMAL(12, 2) DEFAULT 0, income2 DECIMAL(12, 2) DEFAULT 0, income3 DECIMAL(12, 2) DEFAULT 0,
    income4 DECIMAL(12, 2) DEFAULT 0, income5 DECIMAL(12, 2) DEFAULT 0, income6 DECIMAL(12, 2) DEFAULT 0,
    income7 DECIMAL(12, 2) DEFAULT 0, income8 DECIMAL(12, 2) DEFAULT 0, income9 DECIMAL(12, 2) DEFAULT 0,
    income10 DECIMAL(12, 2) DEFAULT 0,
    deduction_type VARCHAR(20) DEFAULT '',
    wtax DECIMAL(12, 2) DEFAULT 0,
    sss_ee DECIMAL(12, 2) DEFAULT 0,
    sss_ecc DECIMAL(12, 2) DEFAULT 0,
    phic_ee DECIMAL(12, 2) DEFAULT 0,
    hdmf_ee DECIMAL(12, 2) DEFAULT 0,
    deduction1 DECIMAL(12, 2) DEFAULT 0, deduction2 DECIMAL(12, 2) DEFAULT 0, deduction3 DECIMAL(12, 2) DEFAULT 0,
    deduction4 DECIMAL(12, 2) DEFAULT 0, deduction5 DECIMAL(12, 2) DEFAULT 0, deduction6 DECIMAL(12, 2) DEFAULT 0,
    deduction7 DECIMAL(12, 2) DEFAULT 0, deduction8 DECIMAL(12, 2) DEFAULT 0, deduction9 DECIMAL(12, 2) DEFAULT 0,
    deduction10 DECIMAL(12, 2) DEFAULT 0
);

-- One row per employee and day: first clock-in and last clock-out (HH:MM:SS, '' while missing),
-- and the photos taken with them (stored names under uploads/).
CREATE TABLE attendance (
    id INT AUTO_INCREMENT PRIMARY KEY,
    db_name VARCHAR(80) NOT NULL,
    employee_id INT NOT NULL,
    dtr_date DATE NOT NULL,
    dtr_in VARCHAR(8) DEFAULT '' NOT NULL,
    dtr_out VARCHAR(8) DEFAULT '' NOT NULL,
    filename VARCHAR(255) DEFAULT '' NOT NULL,
    clockoutimage VARCHAR(255) DEFAULT '' NOT NULL,
    UNIQUE (employee_id, dtr_date)
);

INSERT INTO employees (db_name, email, id_number, firstname, middlename, lastname, address, mobile, birthdate, date_hired, position, pay_type, daily, allowance, deduction_type, sss_ee, phic_ee, hdmf_ee) VALUES
('ebisx_demo', 'hr@ebisx.example', 'E-001', 'Hana', 'M', 'HR', '1 Main St', '0917000001', '1988-04-12', '2019-06-01', 'HR Officer', 'Monthly', 1200, 100, 'Automatic', 450, 300, 100),
('ebisx_demo', 'employee@ebisx.example', 'E-002', 'Eli', 'P', 'Employee', '2 Side St', '0917000002', '1995-09-30', '2022-01-10', 'Staff', 'Daily', 650, 50, 'Manual', 300, 200, 100),
('ebisx_demo', '', 'E-003', 'Carla', '', 'Reyes', '3 Bay Rd', '0917000003', '1990-01-20', '2021-03-15', 'Cook', 'Daily', 600, 0, 'Manual', 0, 0, 0),
('ebisx_demo', '', 'E-004', 'Dan', '', 'Santos', '4 Hill Rd', '0917000004', '1992-07-07', '2023-08-01', 'Driver', 'Hourly', 80, 0, 'Manual', 0, 0, 0),
('ebisx_admin', '', 'S-001', 'Olga', '', 'Other', '', '', '1985-02-02', '2018-02-02', 'Owner', 'Monthly', 0, 0, '', 0, 0, 0);

-- Eli's past week: on time, 15 minutes late, 90 minutes of overtime, 30 minutes of undertime.
-- Today: Hana and Carla clocked in, Carla also out.
INSERT INTO attendance (db_name, employee_id, dtr_date, dtr_in, dtr_out) VALUES
('ebisx_demo', 2, DATE '2025-03-03', '08:00:00', '17:00:00'),
('ebisx_demo', 2, DATE '2025-03-04', '08:15:00', '17:00:00'),
('ebisx_demo', 2, DATE '2025-03-05', '07:55:00', '18:30:00'),
('ebisx_demo', 2, DATE '2025-03-06', '08:00:00', '16:30:00'),
('ebisx_demo', 3, DATE '2025-03-03', '08:05:00', '17:00:00'),
('ebisx_demo', 1, CURRENT_DATE, '07:50:00', ''),
('ebisx_demo', 3, CURRENT_DATE, '08:00:00', '12:00:00'),
('ebisx_admin', 5, CURRENT_DATE, '09:00:00', '');
