-- Chat: messages between users by userid (android_getchatusers.php, android_getmessages.php,
-- android_sendmessage.php). Userid 0 is the assistant "Ask LIA": a user's conversation with it is
-- kept here too (sender_id or receiver_id 0).
CREATE TABLE chat_messages (
    id INT AUTO_INCREMENT PRIMARY KEY,
    sender_id INT NOT NULL,
    receiver_id INT NOT NULL,
    message VARCHAR(2000) NOT NULL,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

-- Seed: admin (1) and employee (6) have talked; standard (2) wrote to admin.
INSERT INTO chat_messages (sender_id, receiver_id, message, created_at) VALUES
(6, 1, 'Good morning, is the stock count today?', TIMESTAMP '2024-03-01 08:05:00'),
(1, 6, 'Yes, after lunch. Please bring the count sheets.', TIMESTAMP '2024-03-01 08:07:00'),
(2, 1, 'Invoice batch is ready', TIMESTAMP '2024-03-02 09:30:00');
