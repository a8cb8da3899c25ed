CREATE TABLE evidence (
    evidence_id BIGINT PRIMARY KEY,
    evidence_type_id INT NOT NULL REFERENCES evidence_type (evidence_type_id),
    evidence_path VARCHAR(1024) NOT NULL,
    evidence_sha256 VARCHAR(64) NOT NULL,
    evidence_created BIGINT NOT NULL
);
