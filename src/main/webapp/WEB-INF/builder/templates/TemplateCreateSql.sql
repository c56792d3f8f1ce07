-- <DWS getEntityLabel>: made by EntityBuilder <DWS getVersion> from TemplateCreateSql.sql
create table <DWS getTableName>
(
    <DWS getIdColName> numeric(18) not null primary key
    <DWS getColumns>
);
create unique index <DWS getKeyNames> on <DWS getTableName> (<DWS getKeyColumns>);
--<DWS putSavedCode>
