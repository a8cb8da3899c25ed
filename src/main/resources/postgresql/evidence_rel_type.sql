CREATE TABLE evidence_rel_type (
    evidence_rel_type_id INT PRIMARY KEY,
    evidence_rel_type VARCHAR(64) NOT NULL UNIQUE
);
INSERT INTO evidence_rel_type VALUES (1, 'includes'), (2, 'extends');
