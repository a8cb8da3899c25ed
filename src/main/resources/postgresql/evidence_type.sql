CREATE TABLE evidence_type (
    evidence_type_id INT PRIMARY KEY,
    evidence_type VARCHAR(64) NOT NULL UNIQUE
);
INSERT INTO evidence_type VALUES (1, 'artifact'), (2, 'release-bundle'), (3, 'release-bundle-promotion'),
    (4, 'release-bundle-properties');
