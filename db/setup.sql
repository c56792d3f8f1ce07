-- The program's database (obrerio), the tests' database (obrerio_test) and their user.
CREATE DATABASE IF NOT EXISTS obrerio CHARACTER SET utf8;
CREATE USER IF NOT EXISTS 'obrerio'@'localhost' IDENTIFIED BY 'obrerio';
CREATE USER IF NOT EXISTS 'obrerio'@'127.0.0.1' IDENTIFIED BY 'obrerio';
GRANT ALL ON obrerio.* TO 'obrerio'@'localhost';
GRANT ALL ON obrerio.* TO 'obrerio'@'127.0.0.1';
GRANT ALL ON obrerio_test.* TO 'obrerio'@'localhost';
GRANT ALL ON obrerio_test.* TO 'obrerio'@'127.0.0.1';
