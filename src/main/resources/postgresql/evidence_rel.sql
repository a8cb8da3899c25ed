CREATE TABLE evidence_rel (
    evidence_id BIGINT NOT NULL REFERENCES evidence (evidence_id),
    evidence_target_id BIGINT NOT NULL REFERENCES evidence (evidence_id),
    evidence_rel_type_id INT NOT NULL REFERENCES evidence_rel_type (evidence_rel_type_id)
);
