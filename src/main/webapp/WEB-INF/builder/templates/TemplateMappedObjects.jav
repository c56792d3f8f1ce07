    /**
     * The <DWS getMappingClass> records that map this <DWS getEntityName> to others
     */
    public Vector get<DWS getFieldNameCaps>()
        throws EntityException
    {
        return (new <DWS getMappingClass>()).find(
            new Criteria("<DWS getEntityName>Id", Long.valueOf(id)), null);
    }

