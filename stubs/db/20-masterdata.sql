-- Master data shared by the point of sale and the admin screens. Every row belongs to one
-- company database (db_name), as the signed-in user's session names it.
CREATE TABLE costcenters (
    db_name VARCHAR(80) NOT NULL,
    costcenter_id VARCHAR(120) NOT NULL,
    PRIMARY KEY (db_name, costcenter_id)
);

CREATE TABLE accounts (
    db_name VARCHAR(80) NOT NULL,
    accountname VARCHAR(120) NOT NULL,
    accountdesc VARCHAR(255) DEFAULT '',
    accounttype VARCHAR(60) DEFAULT '',
    accountgroup VARCHAR(20) NOT NULL,
    accountno VARCHAR(40) DEFAULT '',
    activeaccount VARCHAR(10) DEFAULT 'Yes',
    PRIMARY KEY (db_name, accountname)
);

CREATE TABLE taxes (
    db_name VARCHAR(80) NOT NULL,
    tax_id VARCHAR(60) NOT NULL,
    tax_description VARCHAR(255) DEFAULT '',
    tax_rate DECIMAL(8, 2) DEFAULT 0,
    tax_account VARCHAR(120) DEFAULT '',
    tax_type VARCHAR(40) DEFAULT '',
    vat_type VARCHAR(40) DEFAULT '',
    purchase_tax_account VARCHAR(120) DEFAULT '',
    PRIMARY KEY (db_name, tax_id)
);

CREATE TABLE categories (
    db_name VARCHAR(80) NOT NULL,
    itemgroupid VARCHAR(120) NOT NULL,
    tax_id VARCHAR(60) DEFAULT '',
    income_account VARCHAR(120) DEFAULT '',
    inventory_account VARCHAR(120) DEFAULT '',
    cogs_account VARCHAR(120) DEFAULT '',
    PRIMARY KEY (db_name, itemgroupid)
);

CREATE TABLE units (
    db_name VARCHAR(80) NOT NULL,
    unitid VARCHAR(60) NOT NULL,
    PRIMARY KEY (db_name, unitid)
);

-- The app shows an item's id as its name and saves it from the name field: a text key.
CREATE TABLE items (
    db_name VARCHAR(80) NOT NULL,
    itemid VARCHAR(120) NOT NULL,
    description VARCHAR(255) DEFAULT '',
    barcode VARCHAR(80) DEFAULT '',
    cost DECIMAL(12, 2) DEFAULT 0,
    price DECIMAL(12, 2) DEFAULT 0,
    baseunit VARCHAR(60) DEFAULT '',
    item_type VARCHAR(60) DEFAULT '',
    itemgroup VARCHAR(120) DEFAULT '',
    imagelocation VARCHAR(255) DEFAULT '',
    PRIMARY KEY (db_name, itemid)
);

CREATE TABLE customers (
    customerid INT AUTO_INCREMENT PRIMARY KEY,
    db_name VARCHAR(80) NOT NULL,
    customer_name VARCHAR(255) NOT NULL,
    customer_address VARCHAR(255) DEFAULT '',
    customerphone VARCHAR(60) DEFAULT '',
    customeremail VARCHAR(120) DEFAULT '',
    cash_account VARCHAR(120) DEFAULT '',
    charge_account VARCHAR(120) DEFAULT '',
    imagelocation VARCHAR(255) DEFAULT ''
);

CREATE TABLE tendertypes (
    tenderid INT AUTO_INCREMENT PRIMARY KEY,
    db_name VARCHAR(80) NOT NULL,
    tender_name VARCHAR(120) NOT NULL,
    payment_type VARCHAR(40) DEFAULT 'PAYMENT',
    account VARCHAR(120) DEFAULT '',
    tendergroup VARCHAR(60) DEFAULT ''
);

INSERT INTO costcenters (db_name, costcenter_id) VALUES
('ebisx_demo', 'Main Branch'), ('ebisx_demo', 'North Branch'), ('ebisx_demo', 'South Branch');

INSERT INTO accounts (db_name, accountname, accountdesc, accounttype, accountgroup, accountno) VALUES
('ebisx_demo', 'Cash on Hand', 'Cash kept in the drawers', '1 - Cash and Cash Equivalent', 'CASH', '1001'),
('ebisx_demo', 'Cash in Bank', 'Main bank account', '1 - Cash and Cash Equivalent', 'CASH', '1002'),
('ebisx_demo', 'Accounts Receivable', 'Customer charges', '1.1 - Accounts Receivable', 'AR', '1101'),
('ebisx_demo', 'Merchandise Inventory', 'Goods for sale', '1.2 - Other Current Asset', 'CA', '1201'),
('ebisx_demo', 'Sales', 'Sales of goods', '6 - Income', 'INCOME', '4001'),
('ebisx_demo', 'Cost of Sales', 'Cost of goods sold', '7 - Cost of Goods Sold', 'EXPENSE', '5001'),
('ebisx_demo', 'Output VAT', 'VAT on sales', '3.1 - Other Current Liability', 'AP', '2101');

INSERT INTO taxes (db_name, tax_id, tax_description, tax_rate, tax_account, tax_type, vat_type, purchase_tax_account) VALUES
('ebisx_demo', 'VAT12', 'Value added tax', 12.00, 'Output VAT', 'Inclusive', 'VATABLE', 'Output VAT'),
('ebisx_demo', 'NOVAT', 'No tax', 0.00, '', 'Exclusive', 'EXEMPT', '');

INSERT INTO categories (db_name, itemgroupid, tax_id, income_account, inventory_account, cogs_account) VALUES
('ebisx_demo', 'Beverages', 'VAT12', 'Sales', 'Merchandise Inventory', 'Cost of Sales'),
('ebisx_demo', 'Snacks', 'VAT12', 'Sales', 'Merchandise Inventory', 'Cost of Sales');

INSERT INTO units (db_name, unitid) VALUES ('ebisx_demo', 'PCS'), ('ebisx_demo', 'BOX');

INSERT INTO items (db_name, itemid, description, barcode, cost, price, baseunit, item_type, itemgroup) VALUES
('ebisx_demo', 'Iced Coffee', 'Iced coffee, 16 oz', '4800001', 30.00, 55.00, 'PCS', 'Finish Product', 'Beverages'),
('ebisx_demo', 'Orange Juice', 'Orange juice, bottle', '4800002', 25.00, 45.00, 'PCS', 'Resale Item', 'Beverages'),
('ebisx_demo', 'Potato Chips', 'Potato chips, 60 g', '4800003', 15.00, 30.00, 'PCS', 'Resale Item', 'Snacks');

INSERT INTO customers (db_name, customer_name, customer_address, customerphone, customeremail, cash_account, charge_account) VALUES
('ebisx_demo', 'Walk-in Customer', '', '', '', 'Cash on Hand', 'Accounts Receivable'),
('ebisx_demo', 'Juan Dela Cruz', 'Makati City', '09171234567', 'juan@mail.example', 'Cash on Hand', 'Accounts Receivable');

INSERT INTO tendertypes (db_name, tender_name, payment_type, account, tendergroup) VALUES
('ebisx_demo', 'CASH', 'PAYMENT', 'Cash on Hand', 'CASH'),
('ebisx_demo', 'CHARGE', 'PAYMENT', 'Accounts Receivable', 'CHARGE');
