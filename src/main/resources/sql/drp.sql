-- Link table of the conversion from a market cost apply (source) to a reimbursement (target).
CREATE TABLE t_mem_market_cost_reimbur_tc (
    fid BIGINT PRIMARY KEY,
    fsbillid BIGINT NOT NULL,
    ftbillid BIGINT NOT NULL
);
