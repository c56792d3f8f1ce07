alter table <DWS getTableName> add <DWS getColumn>;
